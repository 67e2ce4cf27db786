/*
 * Opens the app's SQLite database through one shared helper. The first time the database is
 * opened, it creates three tables: search keywords, bookcase entries and not-remind ids. Callers
 * get the helper from getInstance, and the framework calls onCreate when the database has no
 * schema yet.
 */
package com.velreria.hongdou.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Built from the first context passed to getInstance; contexts passed later are ignored.
     */
    private static DataBaseHelper mDBOpenHelper;
    private static final String DB_NAME = "hongdou.db";
    private String mTag = "DBHelper................>>>";

    //表名
    public static String search_history = "search_history";

    /**
     * The CREATE strings read the table-name fields once, at class initialisation. Assigning those
     * public fields later changes the names callers use but not the schema that gets created.
     */
    private static String CREATE_SEARCH_HISTORY_TABLE = "create table " + search_history
            + " (id integer primary key autoincrement, key_word varchar(20) )";

    public static String book_case = "book_case";

    private static String CREATE_SEARCH_BOOK_CASE = "create table " + book_case
            + " (id integer primary key autoincrement, book_id  varchar(10), book_name  varchar(20), " +
            "book_path  varchar(100), book_cover_path  varchar(100), book_type  int, book_size  int" + ")";

    public static String not_remind = "not_remind";

    private static String CREATE_NOT_REMIND_TABLE = "create table " + not_remind
            + " (id integer primary key autoincrement, b_id varchar(50) )";

    private DataBaseHelper(Context context) {
        // Schema version 1. Because onUpgrade does nothing, existing databases keep the tables
        // from their first creation.
        super(context, DB_NAME, null, 1);
    }

    /**
     * Synchronized so that two threads calling it at the same time cannot each create a helper.
     */
    public static synchronized DataBaseHelper getInstance(Context context) {
        if (mDBOpenHelper == null) {
            mDBOpenHelper = new DataBaseHelper(context);
        }
        return mDBOpenHelper;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three tables are created in one transaction. If any statement throws,
        // setTransactionSuccessful is skipped and endTransaction rolls everything back. The
        // exception is logged and thrown on, so the database is not marked created and the next
        // open tries again.
        db.beginTransaction();
        try {
            db.execSQL(CREATE_SEARCH_HISTORY_TABLE);
            db.execSQL(CREATE_SEARCH_BOOK_CASE);
            db.execSQL(CREATE_NOT_REMIND_TABLE);
            db.setTransactionSuccessful();
            LogUtils.d("数据库创建成功");
        } catch (Exception e) {
            LogUtils.d("数据库创建失败");
            e.printStackTrace();
            throw e;
        }finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
