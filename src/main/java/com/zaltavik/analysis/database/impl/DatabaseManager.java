/*
 * Queues database orders and runs them one after another on a single background HandlerThread.
 * enqueue appends an order under the write lock and posts the worker unless a run is already
 * scheduled or in progress. The worker opens the writable database lazily, then keeps taking from
 * the head of the list. Consecutive insert orders run together in one transaction, and any other
 * order runs alone as a query, a void call or plain SQL. Table observers are notified after each
 * committed insert batch. init must run before enqueue, because enqueue uses the lock, list and
 * handler it creates.
 */
package com.zaltavik.analysis.database.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zaltavik.analysis.database.helper.DatabaseHelper;
import com.zaltavik.analysis.database.helper.DbObserver;
import com.zaltavik.analysis.database.order.DbOrder;
import com.zaltavik.analysis.database.order.DbOrderType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 数据库服务
 */
public class DatabaseManager implements DatabaseService {
    private DatabaseHelper helper;
    private SQLiteDatabase database;
    private Handler mHandler;
    /**
     * Set only once getWritableDatabase returns an open database. Until then, every worker run
     * tries to open it again.
     */
    private boolean opened;
    /**
     * True while the worker is draining the list. During that time enqueue only appends, and the
     * running loop picks up the new order.
     */
    private boolean writing;
    /**
     * True from posting the worker until the worker starts. This stops a burst of enqueue calls
     * from posting several runs.
     */
    private boolean scheduled;
    /**
     * FIFO list of orders. Inserts are taken in runs from its head, and each other order is taken
     * alone.
     */
    private List<DbOrder> pendingOrders;
    private ReadWriteLock rwLock;
    private Lock readLock;
    private Lock writeLock;
    /**
     * Created on the first registration. It keeps one observer per table name, so registering
     * again for a table replaces the earlier observer.
     */
    private Map<String, DbObserver> observers;

    @Override
    public void init(Context context, String dbname, int dbversion) {
        this.helper = new DatabaseHelper(context, dbname, null, dbversion);
        // A fair lock, so waiting threads get it in roughly arrival order.
        this.rwLock = new ReentrantReadWriteLock(true);
        this.readLock = this.rwLock.readLock();
        this.writeLock = this.rwLock.writeLock();
        this.pendingOrders = new ArrayList<>();
        // One looper thread makes all orders run serially, never concurrently with each other.
        HandlerThread t = new HandlerThread("channelSDK");
        t.start();
        this.mHandler = new Handler(t.getLooper());
    }

    @Override
    public void enqueue(DbOrder order) {
        this.writeLock.lock();
        // contains uses DbOrder equality, so an order equal to one still pending is not added a
        // second time.
        if (!this.pendingOrders.contains(order)) {
            this.pendingOrders.add(order);
        }
        boolean isWriting = this.writing;
        boolean isScheduled = this.scheduled;
        this.writeLock.unlock();
        // The flags were read under the lock. An order added while the worker drains is taken by
        // the running loop, so nothing new is posted.
        if (isWriting || isScheduled) {
            return;
        }
        this.scheduled = true;
        // The 50 ms delay lets several enqueue calls gather, so their inserts can share one
        // transaction.
        this.mHandler.postDelayed(this.worker, 50);
    }

    @Override
    public void registerObserver(String tablename, DbObserver observer) {
        if (tablename == null || observer == null) {
            return;
        }

        if (this.observers == null) {
            this.observers = new ConcurrentHashMap<>();
        }
        this.observers.put(tablename, observer);
    }

    private Runnable worker = new Runnable() {
        public void run() {
            // Cleared first so that if opening fails below, the next enqueue can post a new
            // attempt.
            DatabaseManager.this.scheduled = false;
            //尝试打开数据库
            if (!DatabaseManager.this.opened) {
                try {
                    DatabaseManager.this.database = DatabaseManager.this.helper.getWritableDatabase();
                    DatabaseManager.this.opened = DatabaseManager.this.database != null && DatabaseManager.this.database.isOpen();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            //数据库打开失败，返回
            if (!DatabaseManager.this.opened) {
                // Orders stay queued and wait until a later enqueue triggers another open attempt.
                return;
            }
            //处理
            ArrayList<DbOrder> insertLists = new ArrayList<>();
            DatabaseManager.this.writing = true;
            boolean work = true;
            while (work) {
                DbOrder single = null;
                insertLists.clear();
                DatabaseManager.this.readLock.lock();
                if (DatabaseManager.this.pendingOrders.size() > 0) {
                    single = DatabaseManager.this.pendingOrders.get(0);
                    // Batching example: for [insert A, insert B, query C, insert D], this pass
                    // takes A and B and stops at C. The next pass takes C alone, and the one after
                    // takes D.
                    while (single.type == DbOrderType.ALYDBOrderTypeInsertData) {
                        insertLists.add(single);
                        DatabaseManager.this.pendingOrders.remove(single);
                        single = null;
                        if (DatabaseManager.this.pendingOrders.size() > 0) {
                            single = DatabaseManager.this.pendingOrders.get(0);
                            continue;
                        }
                        break;
                    }
                    // The head was not an insert, so it is removed and handled alone below.
                    if (insertLists.size() == 0) {
                        DatabaseManager.this.pendingOrders.remove(single);
                    }
                } else {
                    work = false;
                    // Cleared under the lock, so an order enqueued after this check posts a new run.
                    DatabaseManager.this.writing = false;
                }
                DatabaseManager.this.readLock.unlock();
                if (!work)
                    break;
                try {
                    if (insertLists.size() > 0) {
                        boolean success = false;
                        List<String> notifyTables = null;
                        if (DatabaseManager.this.observers != null) {
                            notifyTables = new ArrayList<>();
                        }
                        DatabaseManager.this.database.beginTransaction();
                        try {
                            for (DbOrder so : insertLists) {
                                if (!TextUtils.isEmpty(so.sql)) {
                                    DatabaseManager.this.database.execSQL(so.sql);
                                }
                                if (DatabaseManager.this.observers != null) {
                                    // Table names are collected once each, so an observer is
                                    // called once per batch even when many inserts hit its table.
                                    if (!TextUtils.isEmpty(so.table) && notifyTables != null && !notifyTables.contains(so.table)) {
                                        notifyTables.add(so.table);
                                    }
                                }
                            }
                            // success marks the transaction as already ended, so the catch block
                            // does not end it a second time. If an observer throws after the
                            // commit, the inserts stay committed.
                            DatabaseManager.this.database.setTransactionSuccessful();
                            DatabaseManager.this.database.endTransaction();
                            success = true;
                            if (DatabaseManager.this.observers != null) {
                                if (notifyTables != null && notifyTables.size() > 0) {
                                    for (String t : notifyTables) {
                                        DbObserver o = DatabaseManager.this.observers.get(t);
                                        if (o != null) {
                                            o.onTableChanged(t);
                                        }
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            // Ending without setTransactionSuccessful rolls back the whole batch.
                            // Those orders were already removed from the list, so none of them is
                            // retried.
                            if (!success) {
                                try {
                                    DatabaseManager.this.database.endTransaction();
                                } catch (Throwable e1) {
                                }
                            }
                            e.printStackTrace();
                        } finally {
                            insertLists.clear();
                        }
                    } else if (single != null) {
                        // Ownership of the cursor passes to the callback through DbResultSet, and
                        // the callback must close it. Without a callback, the cursor is closed
                        // here. An order that matches none of these branches, such as a query with
                        // empty sql, was already removed and is dropped.
                        if (!TextUtils.isEmpty(single.sql) && single.type == DbOrderType.ALYDBOrderTypeQueryData) {
                            Cursor cursor = null;
                            try {
                                cursor = DatabaseManager.this.database.rawQuery(single.sql, null);
                                DbResultSet rs = new DbResultSet();
                                rs.setCursor(cursor);
                                if (single.callback != null) {
                                    single.callback.onQuery(single, rs);
                                } else {
                                    if (cursor != null)
                                        cursor.close();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                if (cursor != null) {
                                    cursor.close();
                                }

                            }
                        } else if (single.type == DbOrderType.ALYDBOrderTypeExeVoidCall) {
                            if (single.callback != null) {
                                single.callback.execute(single, DatabaseManager.this.database);
                            }
                        } else if (!TextUtils.isEmpty(single.sql) && (single.type == DbOrderType.ALYDBOrderTypeExeSql
                                || single.type == DbOrderType.ALYDBOrderTypeResetSendState
                                || single.type == DbOrderType.ALYDBOrderTypeDeleteData)) {
                            // A failing execSQL is swallowed. The failure is reported only through
                            // onComplete with ok still false.
                            boolean ok = false;
                            try {
                                DatabaseManager.this.database.execSQL(single.sql);
                                ok = true;
                            } catch (Exception ex) {
                            }
                            if (single.callback != null) {
                                single.callback.onComplete(single, ok);
                            }
                        }
                    }
                } catch (Throwable r) {
                    // Catching per order keeps the loop going, so one failing order does not stop
                    // the rest of the list.
                    r.printStackTrace();
                }
            }
        }
    };
}
