// Stand-in for the Facebook SDK's FacebookSdk: its version and the two data-collection switches
// (the getters let a test see what the app set).
package com.facebook;

public class FacebookSdk {
    private static boolean sAdvertiserIdCollection = true;
    private static boolean sAutoLogAppEvents = true;

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        sAdvertiserIdCollection = enabled;
    }

    public static boolean getAdvertiserIDCollectionEnabled() {
        return sAdvertiserIdCollection;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        sAutoLogAppEvents = enabled;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return sAutoLogAppEvents;
    }
}
