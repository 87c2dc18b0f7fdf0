/*
 * Stand-in for Google's Play Install Referrer library: the referrer details the store hands back.
 */
package com.android.installreferrer.api;

import android.os.Bundle;

/**
 * The library's ReferrerDetails also gives the install version, instant-app flag and server-side
 * timestamps.
 */
public class ReferrerDetails {
    static final String KEY_INSTALL_REFERRER = "install_referrer";
    static final String KEY_REFERRER_CLICK_TIMESTAMP = "referrer_click_timestamp_seconds";
    static final String KEY_INSTALL_BEGIN_TIMESTAMP = "install_begin_timestamp_seconds";

    private final Bundle mOriginalBundle;

    public ReferrerDetails(Bundle bundle) {
        mOriginalBundle = bundle;
    }

    public String getInstallReferrer() {
        return mOriginalBundle.getString(KEY_INSTALL_REFERRER);
    }

    public long getReferrerClickTimestampSeconds() {
        return mOriginalBundle.getLong(KEY_REFERRER_CLICK_TIMESTAMP);
    }

    public long getInstallBeginTimestampSeconds() {
        return mOriginalBundle.getLong(KEY_INSTALL_BEGIN_TIMESTAMP);
    }
}
