/*
 * The database entry point: init opens a database by name and version, enqueue takes orders, and
 * registerObserver watches a named table.
 */
package com.zaltavik.analysis.database.impl;

import android.content.Context;

import com.zaltavik.analysis.database.helper.DbObserver;
import com.zaltavik.analysis.database.order.DbOrder;

public interface DatabaseService {
    void init(Context context, String dbname, int dbversion);

    void enqueue(DbOrder order);

    void registerObserver(String tablename, DbObserver observer);
}
