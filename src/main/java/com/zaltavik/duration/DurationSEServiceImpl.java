/*
 * Reports session duration with a scheduled executor: onResume records the start time and
 * schedules a task that reports and restarts the count every 300 seconds, and onPause reports the
 * remaining time and shuts the executor down.
 */
package com.zaltavik.duration;

import android.os.SystemClock;

import com.zaltavik.analysis.utils.LogUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * @desc ScheduledExecutorService impl
 */
public class DurationSEServiceImpl extends AbsDuration {

    private ScheduledExecutorService sSeService;

    @Override
    public void startSchedule(final int initialDelay) {

        // a running schedule is cancelled first, so a resume without a pause does not add a second task
        if (sSeService != null)
            cancelSchedule();
        // A new pool is made on every start, since a shut-down executor cannot take new tasks.
        sSeService = Executors.newScheduledThreadPool(4);

        // 定义一个任务
        Runnable timeCount = new Runnable() {
            @Override
            public void run() {

                LogTA02();
                resumeTime = SystemClock.elapsedRealtime();
            }
        };

        // 提交一个任务，一个周期后开始
        sSeService.scheduleAtFixedRate(timeCount, initialDelay, initialDelay, TimeUnit.SECONDS);
    }

    @Override
    public void cancelSchedule() {

        try {
            if (sSeService != null) {
                sSeService.shutdownNow();
                sSeService = null;
            }else {
                LogUtil.error("inner error : sSeService  inconrrect,is null");
            }
        }catch (Throwable t){
            LogUtil.error("inner error :cancelSchedule has error: " + t.getMessage());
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
