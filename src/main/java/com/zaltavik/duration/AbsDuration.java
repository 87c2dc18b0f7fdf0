/*
 * Measures session length in whole seconds from a static start time and reports it as an analytics
 * event; subclasses decide when the report runs by scheduling a periodic check between onResume
 * and onPause and calling LogTA02.
 */
package com.zaltavik.duration;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.ALYSDKFacade;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * @desc 计算当前的使用时长
 */
public abstract class AbsDuration {
    protected String severName;
    protected String serverZone;
    protected String uId;
    protected String ggId;
    // 每3秒探测一次 5分钟上传一次
    protected static final long CHECK_INTERTIME_SEC = 3;
    protected static final long MAX_INTERTIME_SEC = 300;
    protected static final int MIN_INTERPAUSE_TIME_SEC = 1;

    /**
     * Static, so shared by all instances and subclasses; 0 means no start has been recorded.
     */
    protected static long resumeTime = 0;

    public abstract void startSchedule(int initialDelay);

    public abstract void cancelSchedule();

    public abstract void onResume();

    public abstract void onPause();

    public void init(String severName , String serverZone , String uId
            , String ggId){
        this.severName = severName;
        this.serverZone = serverZone;
        this.uId = uId;
        this.ggId = ggId;

        resumeTime = SystemClock.elapsedRealtime();
    }

    /**
     * Puts each non-empty identifier, the elapsed seconds and the formatted current time into an
     * insertion-ordered map, then sends it as one event.
     */
    protected void LogTA02(){

        HashMap<String,String> maps = new LinkedHashMap<>();
        if(!TextUtils.isEmpty(severName)){
            maps.put("" , severName);
        }
        if(!TextUtils.isEmpty(serverZone)){
            maps.put("" , serverZone);
        }
        if(!TextUtils.isEmpty(uId)){
            maps.put("" , uId);
        }
        if(!TextUtils.isEmpty(ggId)){
            maps.put("GGID" , ggId);
        }

        maps.put("" , String.valueOf(getIntervalTime()));

        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy:MM:dd HH:mm:ss" );
        Date d1 = new Date(System.currentTimeMillis());
        maps.put("curr" , sdf.format(d1));

        ALYSDKFacade.logEventWithMap("" , maps);
    }

    public int getIntervalTime() {
        if(resumeTime == 0) return 0;
        // elapsedRealtime ignores wall-clock changes; e.g. start 10,000 ms, now 312,500 ms gives
        // 302 seconds, the rest truncated.
        return (int) ((SystemClock.elapsedRealtime() - resumeTime)/1000);
    }
}
