/*
 * Wraps a query Cursor with accessors that tolerate a missing cursor, a closed cursor or an
 * unknown column. In those cases they return 0, null or a caller-given default instead of
 * throwing. A typical read calls moveToFirst, loops on hasNext with moveToNext, then calls close.
 * The worker hands this object to query callbacks, so closing it is the callback's job.
 */
package com.zaltavik.analysis.database.impl;

import android.database.Cursor;

/**
 * 数据集合
 */
public class DbResultSet {
    private Cursor cursor;

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public int getCount() {
        if (this.cursor != null) {
            // A closed cursor reports 0 rows instead of throwing.
            if (this.cursor.isClosed())
                return 0;
            return this.cursor.getCount();
        }
        return 0;
    }

    public int getColumnCount() {
        if (this.cursor != null) {
            return this.cursor.getColumnCount();
        } else {
            return 0;
        }
    }

    public boolean hasNext() {
        try {
            return cursor == null || cursor.isClosed() || !this.cursor.isAfterLast();
        } catch (Throwable e) {
            // On any cursor failure, the cursor is closed and the error is rethrown unchecked.
            close();
            throw new RuntimeException(e);
        }

    }

    public void moveToFirst() {
        if (this.cursor != null) {
            this.cursor.moveToFirst();
        }

    }

    public void moveToNext() {
        if (this.cursor != null) {
            this.cursor.moveToNext();
        }

    }

    public String getString(int column) {
        if (this.cursor != null) {
            // The index is bounds-checked, so for example column 5 on a 3-column result returns
            // null instead of throwing.
            if (column >= 0 && column < this.cursor.getColumnCount()) {
                return cursor.getString(column);
            }
        }
        return null;
    }

    public String getStringByName(String name) {
        if (this.cursor != null && name != null) {
            int i = cursor.getColumnIndex(name);
            if (i >= 0) {
                // A column name unknown to the cursor gives index -1, which is mapped to null.
                return cursor.getString(i);
            } else {
                return null;
            }
        }
        return null;
    }

    public int getIntOrDefault(int column, int defaultvalue) {
        if (this.cursor != null) {
            if (column >= 0 && column < this.cursor.getColumnCount()) {
                return cursor.getInt(column);
            }
        }
        return defaultvalue;
    }

    public int getIntByNameOrDefault(String name, int defaultvalue) {
        if (this.cursor != null && name != null) {
            int i = cursor.getColumnIndex(name);
            if (i >= 0) {
                return cursor.getInt(i);
            } else {
                return defaultvalue;
            }
        }
        return defaultvalue;
    }

    public long getLongOrDefault(String name, long defaultvalue) {
        if (this.cursor != null && name != null) {
            int i = cursor.getColumnIndex(name);
            if (i >= 0) {
                return cursor.getLong(i);
            } else {
                return defaultvalue;
            }
        }
        return defaultvalue;
    }

    public void close() {
        if (this.cursor != null) {
            // Calling this again is harmless. The reference is dropped even if close throws, so
            // the later getters fall back to their defaults.
            try {
                if (cursor.isClosed())
                    return;
                cursor.close();
            } catch (Exception e) {
            } finally {
                this.cursor = null;
            }
        }
    }

    public int getInt(int column) {
        // -1 is the default, so a stored -1 cannot be told apart from a missing column.
        return getIntOrDefault(column, -1);
    }

    public int getIntByName(String name) {
        return getIntByNameOrDefault(name, -1);
    }
}
