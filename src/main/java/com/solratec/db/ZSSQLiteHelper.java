/*
 * Gives the rest of the SDK one shared handle on zs_data.db: getInstance lazily builds a single
 * ZSSQLiteHelper, whose constructor opens the database through ZSDataBaseHelper and so runs its
 * create or upgrade step on first use. Inserts, updates, deletes and raw SQL pass straight to that
 * SQLiteDatabase, while reads go through a chain of query overloads that ends in one synchronized
 * query. That method looks a table up in sqlite_master before its first read, remembers tables it
 * finds in mTableList, and returns an empty cursor for a missing table instead of letting SQLite
 * throw.
 */
package com.solratec.db;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.solratec.opencore.ZSApplication;

import java.util.ArrayList;
import java.util.List;

public class ZSSQLiteHelper {

    /**
     * volatile makes the fully built instance visible to other threads once the double-checked
     * lock in getInstance publishes it.
     */
    private static volatile ZSSQLiteHelper singleton;
    private ZSDataBaseHelper mDataBaseHelper;
    private SQLiteDatabase mSqLiteDatabase;
    /**
     * Names of tables confirmed to exist; the list only grows and is read and written inside the
     * synchronized query, so each existing table is looked up in sqlite_master at most once for
     * the life of this instance.
     */
    private List<String> mTableList;

    private ZSSQLiteHelper() {
        // The database is opened here, on the first getInstance call, using the Application that
        // ZSApplication returns at that moment.
        Application application = ZSApplication.getApplication();
        mDataBaseHelper = new ZSDataBaseHelper(application);
        // Opening the database runs ZSDataBaseHelper.onCreate or onUpgrade when needed; the same
        // handle is later used for inserts, updates and deletes as well as reads.
        mSqLiteDatabase = mDataBaseHelper.getReadableDatabase();
        mTableList = new ArrayList<>();
    }

    public static ZSSQLiteHelper getInstance() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each building an instance.
        if (singleton == null) {
            synchronized (ZSSQLiteHelper.class){
                if (singleton == null) {
                    singleton = new ZSSQLiteHelper();
                }
            }
        }
        return singleton;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which gives -1 for a failed insert; null
     * or empty values return -2 without touching the database, so callers can tell the two cases
     * apart.
     */
    public long addRecord(String tableName, ContentValues contentValues) {
        if (contentValues != null && contentValues.size() > 0) {
            return mSqLiteDatabase.insert(tableName, null, contentValues);
        }
        return -2;
    }

    /**
     * Runs the statement as written and returns nothing; the overload below binds args to the ?
     * placeholders in order.
     */
    public void execSQL(String sql) {
        mSqLiteDatabase.execSQL(sql);
    }

    public void execSQL(String sql, Object[] args) {
        mSqLiteDatabase.execSQL(sql, args);
    }

    /**
     * Returns the number of rows removed as reported by SQLiteDatabase.delete.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        return mSqLiteDatabase.delete(table, whereClause, whereArgs);
    }

    /**
     * Synchronized so the check-then-add on mTableList cannot interleave between threads; only
     * this query path takes the lock, the write methods do not.
     */
    private synchronized Cursor query(boolean distinct, String table, String[] columns, String selection,
                         String[] selectionArgs, String groupBy, String having,
                         String orderBy, String limit) {
        // A name already in mTableList skips the lookup; names not found are never added, so a
        // table created later is found on a later call.
        if (!mTableList.contains(table)) {
            Cursor cursor = mSqLiteDatabase.query(
                    "sqlite_master",
                    null,
                    "type=? AND name =?",
                    new String[]{"table", table},
                    null,
                    null,
                    null
            );
            // 表不存在时返回空游标
            if (cursor.getCount() <= 0) {
                // The sqlite_master cursor is closed before returning, since the caller only
                // receives the empty cursor.
                cursor.close();
                // Every method of this cursor reports no rows: getCount is 0, each move call
                // returns false, getters give 0, null or an empty array, and close does nothing
                // while isClosed stays false, so a caller's while (cursor.moveToNext()) loop ends
                // at once and calling close on it is harmless.
                return new Cursor() {
                    @Override
                    public int getCount() {
                        return 0;
                    }

                    @Override
                    public int getPosition() {
                        return 0;
                    }

                    @Override
                    public boolean move(int offset) {
                        return false;
                    }

                    @Override
                    public boolean moveToPosition(int position) {
                        return false;
                    }

                    @Override
                    public boolean moveToFirst() {
                        return false;
                    }

                    @Override
                    public boolean moveToLast() {
                        return false;
                    }

                    @Override
                    public boolean moveToNext() {
                        return false;
                    }

                    @Override
                    public boolean moveToPrevious() {
                        return false;
                    }

                    @Override
                    public boolean isFirst() {
                        return false;
                    }

                    @Override
                    public boolean isLast() {
                        return false;
                    }

                    @Override
                    public boolean isBeforeFirst() {
                        return false;
                    }

                    @Override
                    public boolean isAfterLast() {
                        return false;
                    }

                    @Override
                    public int getColumnIndex(String columnName) {
                        return 0;
                    }

                    @Override
                    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
                        return 0;
                    }

                    @Override
                    public String getColumnName(int columnIndex) {
                        return null;
                    }

                    @Override
                    public String[] getColumnNames() {
                        return new String[0];
                    }

                    @Override
                    public int getColumnCount() {
                        return 0;
                    }

                    @Override
                    public byte[] getBlob(int columnIndex) {
                        return new byte[0];
                    }

                    @Override
                    public String getString(int columnIndex) {
                        return null;
                    }

                    @Override
                    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {

                    }

                    @Override
                    public short getShort(int columnIndex) {
                        return 0;
                    }

                    @Override
                    public int getInt(int columnIndex) {
                        return 0;
                    }

                    @Override
                    public long getLong(int columnIndex) {
                        return 0;
                    }

                    @Override
                    public float getFloat(int columnIndex) {
                        return 0;
                    }

                    @Override
                    public double getDouble(int columnIndex) {
                        return 0;
                    }

                    @Override
                    public int getType(int columnIndex) {
                        return 0;
                    }

                    @Override
                    public boolean isNull(int columnIndex) {
                        return false;
                    }

                    @Override
                    public void deactivate() {

                    }

                    @Override
                    public boolean requery() {
                        return false;
                    }

                    @Override
                    public void close() {

                    }

                    @Override
                    public boolean isClosed() {
                        return false;
                    }

                    @Override
                    public void registerContentObserver(ContentObserver observer) {

                    }

                    @Override
                    public void unregisterContentObserver(ContentObserver observer) {

                    }

                    @Override
                    public void registerDataSetObserver(DataSetObserver observer) {

                    }

                    @Override
                    public void unregisterDataSetObserver(DataSetObserver observer) {

                    }

                    @Override
                    public void setNotificationUri(ContentResolver cr, Uri uri) {

                    }

                    @Override
                    public Uri getNotificationUri() {
                        return null;
                    }

                    @Override
                    public boolean getWantsAllOnMoveCalls() {
                        return false;
                    }

                    @Override
                    public Bundle getExtras() {
                        return null;
                    }

                    @Override
                    public Bundle respond(Bundle extras) {
                        return null;
                    }

                    @Override
                    public void setExtras(Bundle extras) {

                    }
                };
            }
            // The table exists, so the lookup cursor is closed and the name cached before the real
            // query runs.
            cursor.close();
            mTableList.add(table);
        }
        // Reached for cached or newly confirmed tables; the caller owns the returned cursor and
        // must close it.
        return mSqLiteDatabase.query(distinct, table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);
    }

    /**
     * Fills distinct with false; both public overloads below reach the synchronized query through
     * this one.
     */
    private Cursor query(String table, String[] columns, String selection,
                         String[] selectionArgs, String groupBy, String having,
                         String orderBy, String limit) {

        return query(false, table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);
    }

    private Cursor query(String table, String[] columns, String selection,
                         String[] selectionArgs, String groupBy,
                         String orderBy, String limit) {
        return query(table, columns, selection, selectionArgs, groupBy, null,
                orderBy, limit);
    }

    /**
     * Passes null for groupBy and having; orderBy and limit take SQL clause text without the
     * keywords, for example orderBy "record_time DESC" and limit "100".
     */
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String orderBy, String limit) {
        return query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    /**
     * Filtered read with no grouping, ordering or limit; a null selection returns every row of the
     * table.
     */
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs) {
        return query(table, columns, selection, selectionArgs, null, null, null, null);

    }

    /**
     * Returns the number of rows changed; a null whereClause updates every row of the table.
     */
    public int update(String table, ContentValues contentValues, String whereClause, String[] whereArgs) {
        return mSqLiteDatabase.update(table, contentValues, whereClause, whereArgs);
    }

}
