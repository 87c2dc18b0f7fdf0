// Stand-in for AppLovin MAX's MaxError: why an ad did not load or show.
package com.applovin.mediation;

/**
 * In AppLovin MAX, MaxError is an interface that also gives a message.
 */
public class MaxError {
    private final int mCode;

    public MaxError(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
