// Stand-in for AppLovin MAX's MaxAd: the ad of one ad unit.
package com.applovin.mediation;

/**
 * In AppLovin MAX, MaxAd is an interface with getters such as getAdUnitId.
 */
public class MaxAd {
    final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
