/*
 * Reads and writes single columns of the app_preference_info table through the ZSSQLiteHelper
 * singleton: a first-opened flag, a package number and an annotation. Every setter updates with no
 * where-clause, so it changes every row. A setter returns true only if at least one row exists,
 * and since none inserts, an empty table makes each setter return false. Each getter passes "1" as
 * the last query argument and falls back to 0/false or null when no row comes back.
 */
package com.solratec.zscommon;

import android.content.ContentValues;
import android.database.Cursor;

import com.solratec.db.ZSSQLiteHelper;
import com.solratec.model.ZSAppPreferenceModel;

public class ZSAppPreference {

    private static final String sTableName = "app_preference_info";

    /**
     * 为第一次启动APP设置标记
     */
    public static boolean setAppFirstOpenedFlag() {
        ZSSQLiteHelper sqLiteHelper = ZSSQLiteHelper.getInstance();

        ContentValues values = new ContentValues();
        values.put("opened_flag", 1);

        // Null selection and arguments update all rows; the result is false when the table holds
        // no rows.
        return sqLiteHelper.update(sTableName, values, null, null) > 0;
    }

    /**
     * 检查是否已设置第一次启动APP的标记
     */
    public static boolean getAppFirstOpenedFlag() {
        ZSSQLiteHelper sqLiteHelper = ZSSQLiteHelper.getInstance();
        // The loop keeps the value of the last row read, so with no rows flag stays 0.
        Cursor cursor = sqLiteHelper.query(sTableName, new String[]{"opened_flag"},
                null, null, null, "1");

        int flag = 0;
        while (cursor.moveToNext()) {
            flag = cursor.getInt(0);
        }
        cursor.close();

        // Any positive stored value counts as opened; 0, a NULL column read as 0, or no row gives
        // false.
        return flag > 0;
    }


    public static boolean setPackageNo(String packageNo) {
        ZSSQLiteHelper sqLiteHelper = ZSSQLiteHelper.getInstance();

        ContentValues values = new ContentValues();
        values.put("package_no", packageNo);

        return sqLiteHelper.update(sTableName, values, null, null) > 0;
    }

    public static String getPackageNo() {
        ZSSQLiteHelper sqLiteHelper = ZSSQLiteHelper.getInstance();
        Cursor cursor = sqLiteHelper.query(sTableName, new String[]{"package_no"},
                null, null, null, "1");

        String packageNo = null;
        while (cursor.moveToNext()) {
            packageNo = cursor.getString(0);
        }
        cursor.close();
        // Null when no row exists or when the column holds NULL.
        return packageNo;
    }

    public static boolean setAnnotation(String annotation) {
        ZSSQLiteHelper sqLiteHelper = ZSSQLiteHelper.getInstance();

        ContentValues values = new ContentValues();
        values.put("annotation", annotation);

        return sqLiteHelper.update(sTableName, values, null, null) > 0;
    }

    public static String getAnnotation() {
        ZSSQLiteHelper sqLiteHelper = ZSSQLiteHelper.getInstance();
        Cursor cursor = sqLiteHelper.query(sTableName, new String[]{"annotation"},
                null, null, null, "1");

        String annotation = null;
        while (cursor.moveToNext()) {
            annotation = cursor.getString(0);
        }
        cursor.close();
        return annotation;
    }

    /**
     * Reads every column of the first row returned, looking each one up by name.
     */
    public static ZSAppPreferenceModel getAppPreferenceInfo() {
        ZSSQLiteHelper sqLiteHelper = ZSSQLiteHelper.getInstance();
        Cursor cursor = sqLiteHelper.query(sTableName, null,
                null, null, null, "1");

        // Stays null when the query returns no rows, so callers must handle a null model.
        ZSAppPreferenceModel preferenceInfo = null;
        while (cursor.moveToNext()) {
            preferenceInfo = new ZSAppPreferenceModel();
            // opened_flag is mapped to a boolean the same way as in getAppFirstOpenedFlag.
            preferenceInfo.setOpenedFlag(cursor.getInt(cursor.getColumnIndex("opened_flag")) > 0);
            preferenceInfo.setPackageNo(cursor.getString(cursor.getColumnIndex("package_no")));
            preferenceInfo.setAnnotation(cursor.getString(cursor.getColumnIndex("annotation")));
        }
        cursor.close();
        return preferenceInfo;
    }

}
