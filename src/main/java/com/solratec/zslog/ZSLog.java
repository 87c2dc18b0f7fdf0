/*
 * Writes tagged messages to Android logcat at debug, info, warning, error and exception levels.
 * Each message is prefixed with a dye id that DyeUtil keeps per action type. The three-argument
 * overloads take either a ZSActionType or a String action: they look up the id, create one through
 * createDyeIdIfNull when none exists, log the message, then pass it to logToDB. The two-argument
 * overloads log without an id. The class also removes week-old rows from the SQLite log table on a
 * background thread.
 */
package com.solratec.zslog;

import android.database.Cursor;
import android.util.Log;

import com.solratec.db.ZSSQLiteHelper;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.util.DyeUtil;
import com.solratec.zscommon.ZSLogReportManager;
import com.solratec.zscommon.ZSLoginConfigCache;

import java.io.IOException;

public class ZSLog {
    private static String sCurrentDyeId = "";
    /**
     * Dye key whose messages reportLog does not forward.
     */
    private static String sReportLogDyeId = "reportLog";
    public static void setCurrentDyeId(String dyeId)
    {
        sCurrentDyeId=dyeId;
    };
    //输出错误日志
    public static void error(String TAG, ZSActionType actionType, String log) {
        // A null id means none exists yet for this action type; creating one here makes every line
        // below carry an id, as in "[id][ERROR]: text".
        String dyeId = DyeUtil.getDyeId(actionType);
        if (dyeId == null) {
            dyeId = createDyeIdIfNull(TAG, actionType);

        }

        // The other levels use the same layout and differ only in the label and the Log method.
        Log.e(TAG, "[" + dyeId + "]" + "[ERROR]: " + log);

        // The message ends up only in logcat, since logToDB stores nothing.
        logToDB(TAG, dyeId, log, ZSLogLevel.error);
    }


    /**
     * Same flow as the ZSActionType overload, with the action keyed in DyeUtil by a plain string.
     */
    public static void error(String TAG, String actionType, String log) {
        String dyeId = DyeUtil.getDyeId(actionType);
        if (dyeId == null) {
            dyeId = createDyeIdIfNull(TAG, actionType);
        }
        Log.e(TAG, "[" + dyeId + "]" + "[ERROR]: " + log);

        logToDB(TAG, dyeId, log, ZSLogLevel.error);
    }
    //输出没有染色id的错误日志
    public static void error(String TAG, String log) {

        Log.e(TAG, "[ERROR]: " + log);
    }

    //输出info日志
    public static void info(String TAG, ZSActionType actionType, String log) {
        String dyeId = DyeUtil.getDyeId(actionType);
        if (dyeId == null) {
            dyeId = createDyeIdIfNull(TAG, actionType);

        }

        Log.i(TAG, "[" + dyeId + "]" + "[INFO]: " + log);

        logToDB(TAG, dyeId, log, ZSLogLevel.info);
    }

    //输出info日志
    public static void info(String TAG, String actionType, String log) {
        String dyeId = DyeUtil.getDyeId(actionType);
        if (dyeId == null) {
            dyeId = createDyeIdIfNull(TAG, actionType);

        }

        Log.i(TAG, "[" + dyeId + "]" + "[INFO]: " + log);

        logToDB(TAG, dyeId, log, ZSLogLevel.info);
    }

    //输出没有染色id的info日志
    public static void info(String TAG, String log) {

        Log.i(TAG, "[INFO]: " + log);
    }

    //输出warning日志
    public static void warning(String TAG, ZSActionType actionType, String log) {
        String dyeId = DyeUtil.getDyeId(actionType);
        if (dyeId == null) {
            dyeId = createDyeIdIfNull(TAG, actionType);

        }

        Log.w(TAG, "[" + dyeId + "]" + "[WARNING]: " + log);

        logToDB(TAG, dyeId, log, ZSLogLevel.warning);
    }

    //输出warning日志
    public static void warning(String TAG, String actionType, String log) {
        String dyeId = DyeUtil.getDyeId(actionType);
        if (dyeId == null) {
            dyeId = createDyeIdIfNull(TAG, actionType);

        }

        Log.w(TAG, "[" + dyeId + "]" + "[WARNING]: " + log);

        logToDB(TAG, dyeId, log, ZSLogLevel.warning);


    }

    //输出没有染色id的warning日志
    public static void warning(String TAG, String log) {

        Log.w(TAG, "[WARNING]: " + log);
    }

    //输出debug日志
    public static void debug(String TAG, ZSActionType actionType, String log) {
        String dyeId = DyeUtil.getDyeId(actionType);
        if (dyeId == null) {
            dyeId = createDyeIdIfNull(TAG, actionType);

        }
        Log.d(TAG, "[" + dyeId + "]" + "[DEBUG]: " + log);

        logToDB(TAG, dyeId, log, ZSLogLevel.debug);
    }

    //输出debug日志
    public static void debug(String TAG, String actionType, String log) {
        String dyeId = DyeUtil.getDyeId(actionType);
        if (dyeId == null) {
            dyeId = createDyeIdIfNull(TAG, actionType);

        }
        Log.d(TAG, "[" + dyeId + "]" + "[DEBUG]: " + log);

        logToDB(TAG, dyeId, log, ZSLogLevel.debug);
    }

    //输出没有染色id的debug日志
    public static void debug(String TAG, String log) {
        Log.d(TAG, "[DEBUG]: " + log);
    }

    //输出异常日志
    public static void exception(String TAG, ZSActionType actionType, String log) {
        String dyeId = DyeUtil.getDyeId(actionType);
        if (dyeId == null) {
            dyeId = createDyeIdIfNull(TAG, actionType);

        }

        Log.e(TAG, "[" + dyeId + "]" + "[EXCEPTION]: " + log);

        logToDB(TAG, dyeId, log, ZSLogLevel.exception);
    }

    //输出异常日志
    public static void exception(String TAG, String actionType, String log) {
        String dyeId = DyeUtil.getDyeId(actionType);
        if (dyeId == null) {
            dyeId = createDyeIdIfNull(TAG, actionType);

        }

        Log.e(TAG, "[" + dyeId + "]" + "[EXCEPTION]: " + log);

        logToDB(TAG, dyeId, log, ZSLogLevel.exception);

    }

    /**
     * Logs a notice at error level, asks DyeUtil to create an id, then reads it back, so the
     * result is whatever DyeUtil now holds. actionType.name() throws NullPointerException when
     * actionType is null.
     */
    private static String createDyeIdIfNull(String TAG, ZSActionType actionType) {
        Log.e(TAG, actionType.name() + "'s dyeId is null,create one");
        DyeUtil.createDyeId(actionType);
        return DyeUtil.getDyeId(actionType);
    }

    /**
     * String-keyed twin of the method above; here a null actionType is printed as "null" by string
     * concatenation.
     */
    private static String createDyeIdIfNull(String TAG, String actionType) {
        Log.e(TAG, actionType + "'s dyeId is null,create one");
        DyeUtil.createDyeId(actionType);
        return DyeUtil.getDyeId(actionType);
    }

    //删除过期的日志（七天以前）
    public static void deleteExpiredLogAsync() {
        // Runs on a new thread that is never joined, so the caller does not wait for the delete.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.i("ZSLog", "删除过期日志");
                long current = System.currentTimeMillis();
                // 3600 * 24 * 7 * 1000 = 604,800,000 ms, seven days; this fits in an int, so the
                // product does not overflow before it widens to long.
                long expiredTime = 3600 * 24 * 7 * 1000;
                // The cutoff is in epoch milliseconds, so record_time has to use the same unit for
                // this to mean seven days.
                ZSSQLiteHelper.getInstance().delete("log", "record_time <=?", new String[]{String.valueOf(current - expiredTime)});
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();

    }

    public static void checkAndReportLog() throws IOException {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Cursor cursor = ZSSQLiteHelper.getInstance().query("log", null, "level>=?", new String[]{String.valueOf(ZSLoginConfigCache.getLogLevel())});
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);

                    ZSSQLiteHelper.getInstance().delete("log", "id =?", new String[]{String.valueOf(id)});

                }

                cursor.close();

            }
        };
    }

    //上报日志到平台
    private static void reportLog(final String TAG, final String dyeId, final String log, final ZSLogLevel level, final ZSActionType actionType) {
        if (DyeUtil.getDyeKey(dyeId).equals(sReportLogDyeId)) {
            return;
        }

        if (level.ordinal() >= ZSLoginConfigCache.getLogLevel()) {

            IZSOpenListenter iZSOpenListenter = new IZSOpenListenter() {

                @Override
                public void onSuccess(String msg) {
                    Log.i("ZSLog", "平台日志上报成功");

                }

                @Override
                public void onFailed(int errorCode) {
                    //上报失败 写入本地
                    logToDB(TAG, dyeId, log, level);
                }
            };

            ZSLogReportManager.reportPlatform(0, level.ordinal(), log, iZSOpenListenter, actionType);
        } else {
            logToDB(TAG, dyeId, log, level);
        }
    }

    //日志不写入数据库，固定返回-2
    private static long logToDB(String TAG, String dyeId, String log, ZSLogLevel level) {
        return -2;
    }

}
