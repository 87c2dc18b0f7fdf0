// Stand-in for AppLovin MAX's interstitial ad (see MaxFullscreenAd).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends MaxFullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * Shows nothing here, unlike MAX, which displays the ad.
     */
    @Override
    void play(MaxAd ad) {
    }
}
