/*
 * Keeps one static activity for the Unity bridge, written by setActivity and read by getActivity,
 * and logWarning passes straight to Log.w. As a fallback, getCurrentActivity uses reflection to
 * reach the platform's ActivityThread and its mActivities map. It returns the activity of the
 * first record whose paused flag is false.
 */
package com.zaltavik.unity;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Holds the game activity for the Unity bridge. getCurrentActivity() finds the process' resumed
 * activity through the activity thread, for when the Unity player gives none.
 */
public class ActivityHolder {
    /**
     * Null until setActivity is called, and shared by every caller in the process.
     */
    private static Activity sActivity;

    public static Activity getActivity() {
        return sActivity;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static Activity getCurrentActivity() {
        // The result is null when the map is absent, when every record is paused, or when any
        // reflective step throws; only the last case is logged.
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Method current = threadClass.getDeclaredMethod("currentActivityThread");
            current.setAccessible(true);
            Object thread = current.invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(thread);
            if (activities == null) {
                return null;
            }
            // The map's iteration order decides which activity is returned when more than one
            // record is unpaused.
            for (Object record : activities.values()) {
                Class<?> recordClass = record.getClass();
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = recordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
            }
        } catch (Throwable e) {
            Log.w("UPProxy ===>", "no current activity: " + e);
        }
        return null;
    }

    protected static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }
}
