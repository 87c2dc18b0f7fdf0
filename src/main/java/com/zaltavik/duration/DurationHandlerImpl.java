/*
 * Runs the duration check as a repeating message on one background looper thread shared by all
 * instances. onResume records the start time and posts message 1; each check reports once 300
 * seconds have passed, restarts the count and reposts itself 3 seconds later, until onPause
 * reports the remaining time and cancels. The cancel flag and the queue are changed under the
 * class lock.
 */
package com.zaltavik.duration;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

/**
 * @desc handlerThread Impl.
 */
public class DurationHandlerImpl extends AbsDuration {
    private static Handler sWorkHandler;
    private static HandlerThread sHandlerThread = new HandlerThread("druation");
    // set by cancelSchedule; a check that is running meanwhile does not post the next one, nor does it
    // when a restarted check is already queued
    private static boolean sCancelled;

    @Override
    public void startSchedule(int initialDelay) {

        if (sWorkHandler != null) {
            synchronized (DurationHandlerImpl.class) {
                sCancelled = false;
                // a resume without a pause restarts the check rather than adding a second one
                sWorkHandler.removeMessages(1);
                sWorkHandler.sendEmptyMessage(1);
            }
            return;
        }

        // Reached only on the first call, because the handler is static; a HandlerThread can be
        // started only once.
        sHandlerThread.start();

        sWorkHandler = new Handler(sHandlerThread.getLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                int intervalTime = getIntervalTime();
                // E.g. resumed at 0 s, checks run at about 0, 3, ..., 300 s; the one at 300 s
                // reports and restarts the count.
                if(intervalTime >= MAX_INTERTIME_SEC){
                    LogTA02();
                    resumeTime = SystemClock.elapsedRealtime();
                }
                synchronized (DurationHandlerImpl.class) {
                    if (!sCancelled && !sWorkHandler.hasMessages(1))
                        sWorkHandler.sendEmptyMessageDelayed(1, CHECK_INTERTIME_SEC * 1000);
                }
                return true;
            }

        });

        sWorkHandler.sendEmptyMessage(1);
    }

    @Override
    public void cancelSchedule() {

        if (sWorkHandler != null) {
            synchronized (DurationHandlerImpl.class) {
                sCancelled = true;
                sWorkHandler.removeMessages(1);
            }
            sWorkHandler.removeCallbacks(null);
        }
    }

    @Override
    public void onResume() {
        resumeTime = SystemClock.elapsedRealtime();
        startSchedule((int) MAX_INTERTIME_SEC);
    }

    @Override
    public void onPause() {
        // Sessions of 1 second or less are not reported.
        if(getIntervalTime() > MIN_INTERPAUSE_TIME_SEC )
            LogTA02();
        cancelSchedule();
    }
}
