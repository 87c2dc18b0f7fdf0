/*
 * Gives the app's external files directory as a path string.
 */
package com.zaltavik.analysis.utils;

import android.content.Context;

import java.io.File;

public class ALYSDCardUtil {
    /**
     * The app's external files directory, or "" when there is none.
     */
    public static String getExternalSDPath(Context context) {
        try {
            // Null when shared storage is unavailable, for example unmounted.
            File dir = context.getExternalFilesDir(null);
            return dir == null ? "" : dir.getAbsolutePath();
        } catch (Throwable e) {
            return "";
        }
    }
}
