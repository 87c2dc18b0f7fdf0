/*
 * Creates the database schema by running the two SQL statements from ParamKeys, both on first
 * creation and when upgrading from a version below 4. Upgrades starting at version 4 or later
 * change nothing.
 */
package com.zaltavik.analysis.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltavik.analysis.strings.ParamKeys;

/**
 * sqlite辅助类
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The same creation path is reused for old databases. For example, 3→5 runs both
        // statements, while 4→5 leaves the schema untouched.
        if (oldVersion < 4) {
            createTables(db);
        }
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL(ParamKeys.SQL_SCHEMA_PRIMARY);
        db.execSQL(ParamKeys.SQL_SCHEMA_SECONDARY);
    }

    @Override
    public void close() {
        super.close();
    }

    private void reserved() {
    }
}
