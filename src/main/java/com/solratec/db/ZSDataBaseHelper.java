/*
 * Creates and migrates the local SQLite file zs_data.db through Android's SQLiteOpenHelper, whose
 * framework calls onCreate for a fresh file and onUpgrade when the stored version is below
 * DB_VERSION. onCreate builds the log, user_info and app_preference_info tables and seeds one
 * preference row, while onUpgrade reads the stored CREATE statement of user_info through
 * getTableSql and adds the two account-binding columns only when that text lacks them.
 */
package com.solratec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ZSDataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "zs_data.db";
    /**
     * Raising this number makes the framework call onUpgrade on existing installs the next time
     * they open the file; a file still at version 1 gets onUpgrade(db, 1, 2).
     */
    private static final int DB_VERSION = 2;

    public ZSDataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String create_log_sql = "create table if not exists log(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "tag TEXT NOT NULL," +
                "log TEXT NOT NULL," +
                "level int NOT NULL," +
                "record_time INTEGER NOT NULL," +
                "batch_id varchar(100) NOT NULL" +
                ");";
        db.execSQL(create_log_sql);

        // open_id is the primary key, so a second row with the same open_id violates the key
        // instead of being stored beside the first.
        String create_user_sql = "create table if not exists user_info(" +
                "token_type varchar(100) not null," +
                "token text not null," +
                "refresh_token text not null," +
                "password varchar(50)," +
                "login_type int," +
                "expires_in INTEGER not null," +
                "expires_end INTEGER not null," +
                "login_sdk_str text," +
                "account varchar(100)," +
                "open_id varchar(200) PRIMARY KEY not null," +
                "nick_name varchar(100)," +
                "mobile varchar(50)," +
                "player_id varchar(50)," +
                "picture varchar(500)," +
                "is_formal int not null," +
                "is_bind_wechat int not null," +
                "real_name_state int not null," +
                "is_bind_facebook int not null," +
                "is_bind_google int not null" +
                ");";
        db.execSQL(create_user_sql);

        String create_singe_sql = "CREATE TABLE IF NOT EXISTS app_preference_info(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "opened_flag INT NOT NULL DEFAULT 0," +
                "package_no varchar(100)," +
                "annotation text" +
                ");";
        db.execSQL(create_singe_sql);
        // Inserts a row with opened_flag 0 only when the table is empty, so running this again
        // leaves a single row rather than adding more.
        String init_preference = "INSERT INTO app_preference_info(opened_flag) SELECT 0 WHERE NOT EXISTS (SELECT * FROM app_preference_info);";
        db.execSQL(init_preference);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both checks run for any upgrade, whatever the old version, and each ALTER is skipped
        // when its column name already appears in the stored SQL, so running the upgrade twice
        // does not try to add a column that exists.
        if (oldVersion < newVersion) {
            String user_sql = getTableSql(db, "user_info");
            if (!user_sql.contains("is_bind_facebook")) {
                // SQLite refuses ADD COLUMN with NOT NULL unless a non-null default is given, so
                // DEFAULT 0 both permits the change and fills every existing row with 0.
                db.execSQL("ALTER TABLE user_info ADD COLUMN is_bind_facebook int not null DEFAULT 0;");
            }
            if (!user_sql.contains("is_bind_google")) {
                db.execSQL("ALTER TABLE user_info ADD COLUMN is_bind_google int not null DEFAULT 0;");
            }
        }
    }


    /**
     * Returns the CREATE statement that sqlite_master stores for the named table, or an empty
     * string when no row matches; the loop keeps the last row it reads.
     */
    private String getTableSql(SQLiteDatabase sqLiteDatabase, String tableName) {
        String tableSql = "";
        Cursor cursor = sqLiteDatabase.query(
                "sqlite_master",
                new String[]{"sql"},
                "type=? and name=?",
                new String[]{"table", tableName},
                null,
                null,
                null
        );
        while (cursor.moveToNext()) {
            tableSql = cursor.getString(0);
        }
        cursor.close();
        return tableSql;
    }

}
