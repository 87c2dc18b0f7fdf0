/*
 * Stand-in for Google's Play Install Referrer library (com.android.installreferrer:installreferrer),
 * which is not served by Maven Central. Only the members the SDK calls.
 */
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
