/*
 * Queue hooks for a database callback, a ready user ID, requests and network state.
 */
package com.zaltavik.analysis.dispatch;

public interface QueueControl {
    void setDbCallback(DbSessionCallback callback);

    void onUserIdReady();

    void resolveRequest();

    boolean isNetworkAvailable();
}
