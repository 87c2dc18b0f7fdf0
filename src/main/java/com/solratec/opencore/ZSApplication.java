/*
 * onCreate saves this instance in a static field and then calls ZSOpenCore.initApplication, so
 * getApplication returns null until onCreate has run.
 */
package com.solratec.opencore;

import android.app.Application;

/**
 * The game's Application: keeps the running instance and starts the open core.
 */
public class ZSApplication extends Application {

    private static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }

    /** 关闭游戏 **/
    public static void appExit() {
        // Ends the process at once; no activity or service lifecycle callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        ZSOpenCore.getInstance().initApplication(this);
    }
}
