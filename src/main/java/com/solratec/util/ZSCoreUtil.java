package com.solratec.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solratec.opencore.ZSApplication;
import com.solratec.zscommon.ZSCore;

public class ZSCoreUtil extends ZSCore {

    private static Context context = ZSApplication.getApplication();
    private static String Tag = "ZSCoreUtil";

    private static int SharedPreferencesMode = Context.MODE_PRIVATE;

    /**
     * 存储参数方法
     */
    public static void saveParam(String name, boolean b) {
        SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(context.getPackageName(), SharedPreferencesMode).edit();
        sharedPreferences.putBoolean(name, b);
        sharedPreferences.commit();
    }

    /**
     * 存储参数方法
     */
    public static void saveParam(String name, int b) {
        SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(context.getPackageName(), SharedPreferencesMode).edit();
        sharedPreferences.putInt(name, b);
        sharedPreferences.commit();
    }

    /**
     * 存储参数方法
     */
    public static void saveParam(String name, float b) {
        SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(context.getPackageName(), SharedPreferencesMode).edit();
        sharedPreferences.putFloat(name, b);
        sharedPreferences.commit();
    }

    /**
     * 存储参数方法
     */
    public static boolean saveParam(String name, String b) {
        SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(context.getPackageName(), SharedPreferencesMode).edit();
        sharedPreferences.putString(name, b);
        return sharedPreferences.commit();
    }

    /**
     * 获取参数
     */
    public static boolean getParam(String name, boolean b) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), SharedPreferencesMode);
        return sharedPreferences.getBoolean(name, b);
    }

    public static int getParam(String name, int b) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), SharedPreferencesMode);
        return sharedPreferences.getInt(name, b);
    }

    public static float getParam(String name, float b) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), SharedPreferencesMode);
        return sharedPreferences.getFloat(name, b);
    }

    public static String getParam(String name, String b) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), SharedPreferencesMode);
        return sharedPreferences.getString(name, b);
    }
}
