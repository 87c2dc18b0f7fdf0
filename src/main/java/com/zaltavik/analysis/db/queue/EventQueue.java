/*
 * Moves stored events from the SQLite table to the upload queue. resolveRequest queues a
 * TimedRequest and, if no run is active or posted, posts processRunnable on mHandler. That
 * runnable waits for a user ID, then drains the queue and sends one database order per request to
 * processDatabase. processDatabase trims the table, marks a batch of up to 200 rows and passes
 * them to RequestQueue. Upload results return through handleSendResult, which deletes rows that
 * were sent, stamps a failure time on the others and may start the next round.
 */
package com.zaltavik.analysis.db.queue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltavik.analysis.dispatch.DbSessionCallback;
import com.zaltavik.analysis.dispatch.QueueControl;
import com.zaltavik.analysis.dispatch.queue.BaseQueue;
import com.zaltavik.analysis.database.impl.DbResultSet;
import com.zaltavik.analysis.database.order.DbOrder;
import com.zaltavik.analysis.database.order.DbOrderCallback;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.upload.queue.RequestQueue;
import com.zaltavik.analysis.upload.queue.ResultCallback;
import com.zaltavik.analysis.upload.queue.UploadRequest;
import com.zaltavik.analysis.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

// 事件查询队列：从数据库取出待发送事件并交给上传队列
public class EventQueue extends BaseQueue<TimedRequest> implements ResultCallback, QueueControl {

    /**
     * Required before any database work. isNetworkAvailable and the canSend check in
     * processDatabase call it without a null check.
     */
    private DbSessionCallback dbCallback;
    /**
     * Counts processDatabase calls and starts at 0, so the first call runs both maintenance steps.
     */
    private int checkCount;
    private RequestQueue requestQueue;
    /**
     * Once true it stays true, so hasUserId is not asked again.
     */
    private boolean userIdReady;
    private boolean waitingUserId;                 // 是否等待用户ID
    /**
     * Set when rows matching the query were left after the last batch. handleSendResult reads it
     * to decide whether to poll again.
     */
    private boolean hasPendingRequest;
    private long lastRequestTime;            // 上次调用时间戳（用于时间间隔控制）

    /**
     * Registers itself with the upload queue, so upload outcomes arrive at handleSendResult.
     */
    public EventQueue() {
        super();
        requestQueue = new RequestQueue();
        requestQueue.setCallback(this);
    }

    @Override
    public void resolveRequest() {

        // Drops the trigger when the upload queue's syncedSize is above 16, so the queue is not
        // flooded while uploads lag.
        if (requestQueue != null && requestQueue.syncedSize() > 16) {
            return;
        }
        trimQueue();
        // 入队，空闲且无延迟任务时触发处理
        lock();
        queue.add(TimedRequest.create());

        boolean isCurrentBusy = busy;
        boolean isCurrentDelay = delayScheduled;
        unlock();
        notifyChanged();
        // Uses the flags read under the lock, so a request added while a run is active or posted
        // is picked up by that run and does not post a second one.
        if (!isCurrentBusy && !isCurrentDelay) {
            delayScheduled = true;
            mHandler.postDelayed(processRunnable, 10);
        }
    }

    void processDatabase(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        // 每10次查询执行1次数据库维护
        boolean periodicCheck = (checkCount % 10 == 0);

        // 每5次删除extra_int大于16的记录
        if (checkCount % 5 == 0) {
            String mainSql = ParamKeys.SQL_DELETE_PREFIX + ParamKeys.TABLE_NAME + " WHERE extra_int > 16";
            db.execSQL(mainSql);
        }
        int remained = 0;
        long nowtime = System.currentTimeMillis();
        // The condition ends with now minus failtime greater than 20000 ms, which skips rows that
        // failed in the last 20 seconds.
        String partsql = ParamKeys.SQL_FAIL_WHERE + nowtime + "-failtime>20*1000)";
        String sqlExe = ParamKeys.SQL_SELECT_COUNT + ParamKeys.TABLE_NAME + partsql;
        DbResultSet resultSet = new DbResultSet();
        Cursor cursor = db.rawQuery(sqlExe, null);
        resultSet.setCursor(cursor);
        if (resultSet.hasNext()) {
            resultSet.moveToFirst();
            remained = resultSet.getIntOrDefault(0, 0);
        }
        resultSet.close();
        checkCount++;

        // 超过6000条时删除多余数据
        if (periodicCheck && remained > 6000) {
            // For example, 6250 matching rows delete 250, lowest level and oldest date first, and
            // then the whole table is counted again.
            int delCount = remained - 6000;
            String optStr = partsql + " ORDER  BY level ASC, date ASC LIMIT " + delCount + " OFFSET 0 ";
            String idSql = "SELECT id FROM " + ParamKeys.TABLE_NAME + optStr;
            String deleteSql = ParamKeys.SQL_DELETE_PREFIX + ParamKeys.TABLE_NAME + " WHERE ID in (" + idSql + ")";
            db.execSQL(deleteSql);
            sqlExe = ParamKeys.SQL_SELECT_COUNT + ParamKeys.TABLE_NAME;
            resultSet = new DbResultSet();
            cursor = db.rawQuery(sqlExe, null);
            resultSet.setCursor(cursor);
            if (resultSet.hasNext()) {
                resultSet.moveToFirst();
                remained = resultSet.getIntOrDefault(0, 0);
                resultSet.close();
            }
        }
        // 取出一批待发送数据，标记为发送中并交给上传队列
        if (remained > 0) {
            // Fetches at most 200 rows per call; larger backlogs are drained by the re-trigger
            // further down.
            String optStr = partsql + ParamKeys.SQL_LIMIT + "200  OFFSET 0 ";
            String idSql = "SELECT ID,key,value FROM " + ParamKeys.TABLE_NAME + optStr;
            resultSet = new DbResultSet();
            cursor = db.rawQuery(idSql, null);
            resultSet.setCursor(cursor);
            if (resultSet.hasNext()) {
                resultSet.moveToFirst();
                ArrayList queryContainer = new ArrayList<>();
                resultSet.moveToFirst();
                StringBuilder wherestr = new StringBuilder();
                wherestr.append(" ( ");
                // Builds the row maps and an id list such as " ( 3,4,5," at the same time; the
                // trailing comma is removed below.
                while (resultSet.hasNext()) {
                    HashMap<String, Object> row = new HashMap<>();
                    row.put(ParamKeys.COLUMN_ID, resultSet.getIntByName(ParamKeys.COLUMN_ID));
                    row.put(ParamKeys.COLUMN_KEY, resultSet.getStringByName(ParamKeys.COLUMN_KEY));
                    row.put(ParamKeys.COLUMN_VALUE, resultSet.getStringByName(ParamKeys.COLUMN_VALUE));
                    queryContainer.add(row);

                    wherestr.append(resultSet.getIntByName(ParamKeys.COLUMN_ID)).append(",");
                    resultSet.moveToNext();
                }
                resultSet.close();
                if (queryContainer.size() > 0) {
                    wherestr.deleteCharAt(wherestr.length() - 1);
                    wherestr.append(" ) ");
                    // Rows are marked with sendState 2 before the batch is handed to the upload
                    // queue.
                    String updateSql = "UPDATE " + ParamKeys.TABLE_NAME + " set sendState='2' WHERE ID IN " + wherestr.toString();
                    db.execSQL(updateSql);
                    // For example, 450 remaining minus a batch of 200 leaves 250, so another poll
                    // is scheduled.
                    remained -= queryContainer.size();
                    requestQueue.enqueue(queryContainer);
                } else if (ALYSDKConstant.sDebugLog) {
                    LogUtil.debug("doQueryEventInDBGcd, " + "当前表中没有符合条件的数据: ");
                }
                if (remained > 0) {
                    hasPendingRequest = true;
                    if (!requestQueue.isBacklogged()) {
                        // When canSend is false, polling stops until something else calls
                        // resolveRequest.
                        if (dbCallback.canSend()) {
                            // 延迟10毫秒继续查询
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventQueue.this.resolveRequest();
                                }
                            }, 10);
                        }  else {
                            if (ALYSDKConstant.sDebugLog) {
                                LogUtil.debug("网络未连接，放弃本次数据库轮循");
                            }
                        }
                    }
                } else {
                    hasPendingRequest = false;
                }
            }
        }
    }

    private Runnable processRunnable = new Runnable() {
        @Override
        public void run() {
            // Starts true; it is cleared when the queue is empty or the user ID is missing.
            boolean hasMore = true;
            EventQueue.this.lock();
            // Clears the posted flag and sets busy in one locked step, so resolveRequest sees a
            // run in progress instead of posting another.
            EventQueue.this.delayScheduled = false;
            EventQueue.this.busy = true;
            EventQueue.this.unlock();
            // 检查用户ID是否就绪
            if (EventQueue.this.dbCallback != null && !EventQueue.this.userIdReady) {
                // While waiting, hasUserId is not polled again; only onUserIdReady clears
                // waitingUserId and restarts.
                if (!EventQueue.this.waitingUserId) {
                    // Only asked when not already waiting; a false result leaves the queued
                    // requests unprocessed.
                    userIdReady = EventQueue.this.dbCallback.hasUserId();
                }
                if (!userIdReady) {
                    // 等待userID
                    EventQueue.this.waitingUserId = true;
                    if (ALYSDKConstant.sDebugLog) {
                        LogUtil.debug("tryExeQueryRequest, userid，未获取");
                    }
                    // Queued requests stay in queue until the user ID is ready.
                    hasMore = false;
                }
            }
            while (hasMore) {
                TimedRequest request = null;
                EventQueue.this.lock();
                if (EventQueue.this.queue.size() > 0) {
                    // Takes requests in FIFO order; each one that passes the time check below
                    // causes one database order.
                    request = EventQueue.this.queue.remove(0);
                } else {
                    hasMore = false;
                    // Cleared under the lock, so a request added after this check posts a new run.
                    EventQueue.this.busy = false;
                }
                EventQueue.this.unlock();
                if (request != null) {
                    // 时间戳检查
                    if (EventQueue.this.lastRequestTime > 0 && request.timestamp > 0) {
                        long elapsed = request.timestamp - EventQueue.this.lastRequestTime;
                        // For example, a request created 15 ms after the last dispatch is dropped
                        // without a query.
                        if (Math.abs(elapsed) < 20) {
                            continue; // 冷却
                        }
                    }
                    if (EventQueue.this.dbCallback != null) {

                        // Set before the order is posted, so requests created in the next 20 ms
                        // are skipped.
                        EventQueue.this.lastRequestTime = System.currentTimeMillis();
                        EventQueue.this.dbCallback.sendCallback(new DbOrderCallback() {

                            @Override
                            public void execute(DbOrder dbOrder, SQLiteDatabase db) {
                                // Catches any Throwable, so a failing SQL statement does not break
                                // the database order that runs it.
                                try {
                                    processDatabase(db);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onQuery(DbOrder dbOrder, DbResultSet resultSet) {}

                            @Override
                            public void onComplete(DbOrder dbOrder, boolean success) {}
                        }, null);
                    } else {
                        if (ALYSDKConstant.sDebugLog) {
                            LogUtil.debug("tryExeQueryRequest, 未设置_dbSessionCallback，无法查询发送数据");
                        }
                    }
                }
            }

            EventQueue.this.lock();
            EventQueue.this.busy = false;
            EventQueue.this.unlock();
        }
    };

    @Override
    public void onUserIdReady() {
        // Restarts processing only if a run stopped to wait for the user ID.
        if (waitingUserId) {
            waitingUserId = false;
            resolveRequest();

        }
    }

    @Override
    public void setDbCallback(DbSessionCallback callback) {
        dbCallback = callback;
    }

    @Override
    public void handleSendResult(UploadRequest request, final boolean success) {
        // 通过db队列执行，按发送结果更新或删除记录
        if (dbCallback != null) {
            // The order's obj is request.getIdString(), read back in execute as the list of ids
            // that were sent.
            dbCallback.sendCallback(new DbOrderCallback() {

                @Override
                public void execute(DbOrder dbOrder, SQLiteDatabase db) {
                    String requestedList = (String) dbOrder.obj;
                    if (request != null && requestedList != null) {
                        // On success the id string carried by the order is used; on failure the
                        // request rebuilds it with buildIdList.
                        String idList = success ? requestedList : request.buildIdList();
                        // A trailing comma is cut off so that the IN list stays valid SQL.
                        if (idList.endsWith(",")) {
                            idList = idList.substring(0, idList.length() - 1);
                        }
                        String whereIds = " WHERE ID IN (" + idList + ")";

                        if (!success) {
                            markFailed(db, whereIds);
                        } else {
                            deleteRecords(db, whereIds);
                        }
                    }
                    // Polls again when matching rows are left and the upload queue is not
                    // backlogged, or when the upload queue is empty.
                    if ((hasPendingRequest && !requestQueue.isBacklogged()) || requestQueue.size() == 0) {
                        resolveRequest();
                    }
                }

                @Override
                public void onQuery(DbOrder dbOrder, DbResultSet resultSet) {}

                @Override
                public void onComplete(DbOrder dbOrder, boolean boolVal) {}
            }, request.getIdString());
        }

    }

    private void markFailed(SQLiteDatabase db, String wherestr) {
        // Skips null or very short clauses, fewer than 3 characters, so no update runs without a
        // real id list.
        if (wherestr == null) {
            return;
        } else if (wherestr.length() < 3) {
            return;
        }
        long nowtime = System.currentTimeMillis();
        // Stamps the current time as failtime, so the 20-second condition in processDatabase
        // leaves these rows out of the next queries.
        String updateSql = "UPDATE  " + ParamKeys.TABLE_NAME + ParamKeys.SQL_SET_FAILTIME + nowtime + wherestr;
        db.execSQL(updateSql);
    }

    private void deleteRecords(SQLiteDatabase db, String wherestr) {
        String deleteSql = ParamKeys.SQL_DELETE_PREFIX + ParamKeys.TABLE_NAME + wherestr;
        db.execSQL(deleteSql);
    }

    @Override
    public boolean isNetworkAvailable() {
        // Delegates to canSend and needs setDbCallback to have been called first.
        return dbCallback.canSend();
    }
}
