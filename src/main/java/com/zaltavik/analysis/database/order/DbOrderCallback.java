/*
 * Per-order hooks, each given the order together with the open database, a result set, or a
 * success flag.
 */
package com.zaltavik.analysis.database.order;

import android.database.sqlite.SQLiteDatabase;

import com.zaltavik.analysis.database.impl.DbResultSet;

public interface DbOrderCallback {
    void execute(DbOrder order, SQLiteDatabase db);

    void onQuery(DbOrder order, DbResultSet resultSet);

    void onComplete(DbOrder order, boolean success);
}
