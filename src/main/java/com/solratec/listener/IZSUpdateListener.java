/*
 * Update callbacks: start length, progress, completion, failure code, check result and SDK init.
 */
package com.solratec.listener;

public interface IZSUpdateListener {
    void onStartUpdating(int maxLength);

    void onUpdateProgress(int progress);

    void onUpdateCompleted();

    void onUpdateFailed(int error);

    void onCheckUpdateResult(boolean isNeedUpdate);

    void onInitSdk();
}
