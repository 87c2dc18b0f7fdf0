/*
 * Central store for the SDK's persisted values: one private preferences file with typed get and
 * put helpers and an install-recorded flag. initContext must succeed before anything is kept.
 * DeviceUtils.getDeviceId and recordInstall call it lazily when they are handed a context.
 */
package com.zaltavik.analysis.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the application context and the analysis SDK's one preferences file. Before initContext
 * every getter returns its default and every setter does nothing.
 */
public class ContextUtils {
    private static final String PREFS_NAME = "aly_analysis_prefs";
    private static final String INSTALL_RECORDED = "aly_install_recorded";

    /**
     * Null until initContext receives a non-null context; isReady reports exactly this.
     */
    private static SharedPreferences prefs;

    public static boolean isReady() {
        return prefs != null;
    }

    public static void initContext(Context context) {
        if (context == null) {
            return;
        }
        // The preferences are opened from the application context when there is one. The file
        // belongs to the app, so either context opens the same file.
        Context app = context.getApplicationContext();
        prefs = (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * null when the key was never written.
     */
    public static String getString(String key) {
        return prefs == null ? null : prefs.getString(key, null);
    }

    public static void putString(String key, String value) {
        if (prefs != null) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read straight after sees the new value.
            prefs.edit().putString(key, value).apply();
        }
    }

    public static int getInt(String key) {
        // 0 comes back both for an unset key and for a stored 0.
        return prefs == null ? 0 : prefs.getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public static long getLong(String key) {
        return prefs == null ? 0L : prefs.getLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public static boolean getBoolean(String key) {
        return prefs != null && prefs.getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean isInstallRecorded() {
        return getBoolean(INSTALL_RECORDED);
    }

    public static void recordInstall(Context context) {
        // With a null context the preferences stay unready and the flag is not written, so
        // isInstallRecorded keeps returning false.
        if (!isReady()) {
            initContext(context);
        }
        putBoolean(INSTALL_RECORDED, true);
    }
}
