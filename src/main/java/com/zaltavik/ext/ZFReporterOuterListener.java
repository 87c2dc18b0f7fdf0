package com.zaltavik.ext;

/**
 * Handed in by the game (LogReporter.setOuterListener): the outcome of one purchase report.
 */
public interface ZFReporterOuterListener {
    void onSuccess();

    void onFail(String msg);
}
