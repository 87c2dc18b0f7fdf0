// Stand-in for the Facebook SDK's FacebookSdk: its version and the two data-collection switches (nothing here
// collects data, so the switches change nothing).
package com.facebook;

public class FacebookSdk {
    public static String getSdkVersion() {
        // Fixed text; Facebook SDK gives its version.
        return "stand-in";
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }
}
