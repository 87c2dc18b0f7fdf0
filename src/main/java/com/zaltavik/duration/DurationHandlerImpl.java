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

    @Override
    public void startSchedule(int initialDelay) {

        if (sWorkHandler != null) {
            sWorkHandler.sendEmptyMessage(1);
            return;
        }

        sHandlerThread.start();

        sWorkHandler = new Handler(sHandlerThread.getLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                int intervalTime = getIntervalTime();
                if(intervalTime >= MAX_INTERTIME_SEC){
                    LogTA02();
                    resumeTime = SystemClock.elapsedRealtime();
                }
                sWorkHandler.sendEmptyMessageDelayed(1, CHECK_INTERTIME_SEC * 1000);
                return true;
            }

        });

        sWorkHandler.sendEmptyMessage(1);
    }

    @Override
    public void cancelSchedule() {

        if (sWorkHandler != null) {
            sWorkHandler.removeMessages(1);
            sWorkHandler.removeCallbacks(null);
        }
    }

    @Override
    public void onResume() {
        resumeTime = SystemClock.elapsedRealtime();
        startSchedule(300);
    }

    @Override
    public void onPause() {
        if(getIntervalTime() > MIN_INTERPAUSE_TIME_SEC )
            LogTA02();
        cancelSchedule();
    }
}
