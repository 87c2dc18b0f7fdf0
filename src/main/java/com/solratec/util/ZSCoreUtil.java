/*
 * Stores and reads single key-value settings in the app's private SharedPreferences file, which is
 * named after the package. It uses the application context captured once when the class loads.
 * Each typed saveParam overload writes one key and commits synchronously, and the matching
 * getParam overload reads it back with a default supplied by the caller. A key must be read with
 * the same type it was written with, because SharedPreferences throws ClassCastException on a
 * mismatch.
 */
package com.solratec.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solratec.opencore.ZSApplication;
import com.solratec.zscommon.ZSCore;

public class ZSCoreUtil extends ZSCore {

    /**
     * This is read during class initialisation, so the application object must already exist when
     * ZSCoreUtil is first touched. If it is null here, every method below throws
     * NullPointerException.
     */
    private static Context context = ZSApplication.getApplication();
    private static String Tag = "ZSCoreUtil";

    private static int SharedPreferencesMode = Context.MODE_PRIVATE;

    /**
     * 存储参数方法
     */
    public static void saveParam(String name, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), SharedPreferencesMode).edit();
        editor.putBoolean(name, value);
        // commit() writes to disk before it returns, so calling these on the main thread blocks
        // that thread. The non-String overloads discard its boolean result.
        editor.commit();
    }

    /**
     * 存储参数方法
     */
    public static void saveParam(String name, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), SharedPreferencesMode).edit();
        editor.putInt(name, value);
        editor.commit();
    }

    /**
     * 存储参数方法
     */
    public static void saveParam(String name, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), SharedPreferencesMode).edit();
        editor.putFloat(name, value);
        editor.commit();
    }

    /**
     * 存储参数方法
     */
    public static boolean saveParam(String name, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), SharedPreferencesMode).edit();
        editor.putString(name, value);
        // Only this overload tells the caller whether the write succeeded.
        return editor.commit();
    }

    /**
     * 获取参数
     */
    public static boolean getParam(String name, boolean defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), SharedPreferencesMode);
        // Returns defValue when the key is absent.
        return sharedPreferences.getBoolean(name, defValue);
    }

    public static int getParam(String name, int defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), SharedPreferencesMode);
        return sharedPreferences.getInt(name, defValue);
    }

    public static float getParam(String name, float defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), SharedPreferencesMode);
        return sharedPreferences.getFloat(name, defValue);
    }

    public static String getParam(String name, String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), SharedPreferencesMode);
        return sharedPreferences.getString(name, defValue);
    }
}
