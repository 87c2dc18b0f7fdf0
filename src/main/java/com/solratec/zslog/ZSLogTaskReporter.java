/*
 * Sends stored rows of the SQLite log table to the platform in batches on a repeating timer.
 * schedule replaces any running Timer with one that fires ZSLogReportTimerTask, and each firing
 * starts a new thread running readLogAndReport. That method reads up to 30 rows that carry a
 * batch_id and are at or above the configured level, then sends them through
 * ZSLogReportManager.batchReportPlatform. On success it deletes those rows by id and may read the
 * next page; on failure the rows stay in the table.
 */
package com.solratec.zslog;

import android.database.Cursor;
import android.util.Log;

import com.solratec.db.ZSSQLiteHelper;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.model.ZSReportLogBatchItemDto;
import com.solratec.zscommon.ZSLogReportManager;
import com.solratec.zscommon.ZSLoginConfigCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ZSLogTaskReporter
{
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * volatile lets the unlocked check in getInstance see a fully built instance.
     */
    private static volatile ZSLogTaskReporter singleton = null;

    public  static ZSLogTaskReporter getInstance()
    {
        if (singleton == null) {
                synchronized (ZSLogTaskReporter.class) {
                    if (singleton == null) {
                        singleton = new ZSLogTaskReporter();
                    }
                }
            }
        return singleton;
    }

    /**
     * Cancels any earlier Timer so that one schedule runs at a time. The first run comes after
     * delayTime ms and then repeats every delayTime ms; Timer.schedule throws
     * IllegalArgumentException when delayTime is zero or negative.
     */
    public void schedule(long delayTime,ZSActionType actionType)
    {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new ZSLogReportTimerTask(this, actionType);
        mTimer.schedule(mTimerTask, delayTime, delayTime);
    }

    public void cancel()
    {
        Log.i("ZSLogTaskReporter","平台日志上报定时任务取消");
        // With no timer, including a second call in a row, this only logs.
        if(mTimer == null)
        {
            return;
        }
        mTimer.cancel();
        // Clearing the fields lets the next schedule find no timer to cancel.
        mTimer=null;
        mTimerTask=null;
    }

    public void reportLog(final ZSActionType actionType)
    {
        // A separate thread keeps the Timer thread free while the read and the network report run.
        Thread thread= new Thread(new Runnable() {
            @Override
            public void run() {
                readLogAndReport(actionType);
            }
        });
        thread.start();
        return;
    }

    private void readLogAndReport(ZSActionType actionType)
    {
        // Only rows with a batch_id are read, so rows without one never fill a page.
        final Cursor cursor = ZSSQLiteHelper.getInstance().query("log",null,"level>=? and batch_id<>''", new String[]{String.valueOf(ZSLoginConfigCache.getLogLevel())},null,"30");
        // Ids are collected in step with the DTOs, so a successful report deletes exactly the rows
        // it sent.
        List<Integer> idList = new ArrayList<>();
        List<ZSReportLogBatchItemDto> reportLogBatchDtoList = new ArrayList<>();
        while (cursor.moveToNext())
        {
            String batchId = cursor.getString(cursor.getColumnIndex("batch_id"));

            //没有batch_id的日志不聚合上报
            if( batchId==null || batchId.equals("")) {
                // Rows without a batch_id are never deleted here.
                continue;
            }


            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String tag = cursor.getString(cursor.getColumnIndex("tag"));
            String log = cursor.getString(cursor.getColumnIndex("log"));
            int level = cursor.getInt(cursor.getColumnIndex("level"));
            long recordTime = cursor.getLong(cursor.getColumnIndex("record_time"));
            batchId = cursor.getString(cursor.getColumnIndex("batch_id"));
            //构建日志集合
            ZSReportLogBatchItemDto reportLogBatchDto = new ZSReportLogBatchItemDto(level,log,recordTime,tag,batchId);
            reportLogBatchDtoList.add(reportLogBatchDto);
            idList.add(id);

        }
        cursor.close();

        // With nothing to send there is no network call and no further paging.
        if(reportLogBatchDtoList.size()<=0)
        {
            return;
        }

        ZSLogReportManager.batchReportPlatform(reportLogBatchDtoList, new IZSOpenListenter() {
            @Override
            public void onSuccess(String msg) {

                Log.i("ZSLogTaskReporter",msg);
                // Builds the id list for the delete: ids 4, 7 and 9 give "4,7,9,", and the
                // substring drops the trailing comma, giving "delete from log where id
                // in(4,7,9);". idList cannot be empty here, since ids and DTOs are added together
                // and an empty DTO list returned earlier.
                String idStr="";
                for (int i=0;i<idList.size();i++)
                {
                    idStr+=String.valueOf(idList.get(i))+",";
                }
                idStr=idStr.substring(0,idStr.length()-1);
                String sql="delete from log where id in("+idStr+");";
                ZSSQLiteHelper.getInstance().execSQL(sql);
                Cursor cursor = ZSSQLiteHelper.getInstance().query("log",null,"id in(?)", new String[]{idStr});
                int count=cursor.getCount();
                cursor.close();
                if(count>0)
                {

                    return;

                }
                // Reads the next page when the check above finds none of the sent rows, calling
                // readLogAndReport again from inside this callback.
                readLogAndReport(actionType);

            }

            @Override
            public void onFailed(int errorCode)
            {
                // The sent rows stay in the table, so a later timer run reads and sends them
                // again.
                Log.i("ZSLogTaskReporter","平台日志批量上报失败");
                return;

            }
        },actionType);

        return;

    }

}
