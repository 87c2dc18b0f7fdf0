/*
 * A Timer task that, on each run, logs a notice and asks its ZSLogTaskReporter to report stored
 * logs for the action type given at construction.
 */
package com.solratec.zslog;

import android.util.Log;

import java.util.TimerTask;

class ZSLogReportTimerTask extends TimerTask {
    final ZSLogTaskReporter reporter;
    final ZSActionType actionType;
    ZSLogReportTimerTask(ZSLogTaskReporter reporter,ZSActionType actionType) {
        this.reporter = reporter;
        this.actionType =actionType;
    }

    @Override
    public void run() {
        Log.i("ZSLogTaskReporter","定时读取平台日志上报...");
        reporter.reportLog(actionType);
    }
};
