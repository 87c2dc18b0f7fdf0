/*
 * Called with the name of a table that changed.
 */
package com.zaltavik.analysis.database.helper;

public interface DbObserver {
    void onTableChanged(String table);
}
