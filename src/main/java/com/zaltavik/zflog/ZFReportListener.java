package com.zaltavik.zflog;

/**
 * Handed in by the game (LogReporter.setReportListener): receives the purchase report's local
 * notes, an event id and its text.
 */
public interface ZFReportListener {
    void onReport(String eid, String msg);
}
