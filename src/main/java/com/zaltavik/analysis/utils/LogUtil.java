/*
 * Thin wrappers over android.util.Log that write every level under one tag.
 */
package com.zaltavik.analysis.utils;

import android.util.Log;

/**
 * The analysis SDK's logger. Callers decide with the ALYSDKConstant flags what to log.
 */
public class LogUtil {
    private static final String TAG = "ALYAnalysis";

    public static void debug(String msg) {
        // String.valueOf makes a null message print as "null", so Log always receives a text.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
