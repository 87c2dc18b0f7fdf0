// Stand-in for AppLovin MAX's full-screen ads (base of MaxInterstitialAd and MaxRewardedAd). Every
// answer is posted on the main thread: loadAd fills an ad for any non-empty ad unit id (else error
// 204, no fill); showAd shows a loaded ad to its end and hides it (else error -23, not ready).
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class MaxFullscreenAd {
    final String adUnitId;
    MaxAdListener listener;
    private boolean mLoaded;

    MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // With no listener the load is dropped and isReady stays false; AppLovin MAX loads the
            // ad whether or not a listener is set.
            if (listener == null) {
                return;
            }
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(204));
                return;
            }
            mLoaded = true;
            listener.onAdLoaded(new MaxAd(adUnitId));
        });
    }

    public boolean isReady() {
        return mLoaded;
    }

    public void showAd() {
        final boolean ready = mLoaded;
        mLoaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            MaxAd ad = new MaxAd(adUnitId);
            if (!ready) {
                listener.onAdDisplayFailed(ad, new MaxError(-23));
                return;
            }
            listener.onAdDisplayed(ad);
            play(ad);
            listener.onAdHidden(ad);
        });
    }

    /** What happens between display and hide. */
    abstract void play(MaxAd ad);

    public void destroy() {
        listener = null;
        mLoaded = false;
    }
}
