/*
 * Every entry point locks the class, so initReport and the pause and resume forwards never run at
 * the same time on the shared counter.
 */
package com.zaltavik.duration;

/**
 * @desc Play-time report: holds one duration counter, started by initReport and driven by the
 * app's pause and resume. Pause and resume do nothing before initReport.
 */
public class DurationReport {
    private static AbsDuration sDuration;

    /**
     * Each call reuses the same counter and reinitialises it with the new server and user identity
     * before the schedule restarts.
     */
    public static synchronized void initReport(String severName, String serverZone, String uId, String ggId) {
        if (sDuration == null) {
            sDuration = new DurationHandlerImpl();
        }
        sDuration.init(severName, serverZone, uId, ggId);
        // a running schedule is cancelled first, so a second initReport does not start a second chain
        sDuration.cancelSchedule();
        sDuration.startSchedule((int) AbsDuration.MAX_INTERTIME_SEC);
    }

    public static synchronized void onAppPause() {
        if (sDuration != null) {
            sDuration.onPause();
        }
    }

    public static synchronized void onAppResume() {
        if (sDuration != null) {
            sDuration.onResume();
        }
    }
}
