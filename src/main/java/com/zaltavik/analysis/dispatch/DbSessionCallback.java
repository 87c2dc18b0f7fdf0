/*
 * sendCallback takes a database callback with a value, while canSend and hasUserId each answer a
 * yes-or-no check.
 */
package com.zaltavik.analysis.dispatch;

import com.zaltavik.analysis.database.order.DbOrderCallback;

/**
 * Runs queue work on the database thread and tells the queue whether it may send.
 */
public interface DbSessionCallback {
    void sendCallback(DbOrderCallback callback, Object value);

    boolean canSend();

    boolean hasUserId();
}
