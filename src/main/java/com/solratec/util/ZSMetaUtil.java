/*
 * Reads values from the app manifest's meta-data entries. The three typed getters share sAppInfo,
 * which is loaded on first use and reused afterwards, and they return null, 0 or false when the
 * lookup fails or the key is absent. getAppInfo always queries the PackageManager and never fills
 * the cache.
 */
package com.solratec.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ZSMetaUtil {

    /**
     * Once this is set, later calls ignore their Context argument; setAppInfo is the only way to
     * replace it.
     */
    private static ApplicationInfo sAppInfo;

    public static String getMetaData(Context context, String key) {
        String metaData = null;
        try {
            if (null == sAppInfo) {
                PackageManager packageManager = context.getPackageManager();
                sAppInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            }
            // If the app declares no meta-data, metaData is null, and the resulting
            // NullPointerException is caught, so the method returns the default. A numeric
            // manifest value is stored as a number, so getString returns null for it.
            metaData = sAppInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }

    public static int getMetaInt(Context context, String key) {
        int metaData = 0;
        try {
            if (null == sAppInfo) {
                PackageManager packageManager = context.getPackageManager();
                sAppInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            }
            // A missing key also gives 0, so an absent key and a stored zero look the same.
            metaData = sAppInfo.metaData.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }

    public static Boolean getMetaBoolean(Context context, String key) {
        boolean metaData = false;
        try {
            if (null == sAppInfo) {
                PackageManager packageManager = context.getPackageManager();
                sAppInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            }
            metaData = sAppInfo.metaData.getBoolean(key, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }

    public static ApplicationInfo getAppInfo(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setAppInfo(ApplicationInfo info) {
        sAppInfo = info;
    }
}
