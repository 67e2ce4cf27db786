/*
 * Reads and writes two SQLite tables, search history and not-remind book ids, and offers generic
 * update, delete and select helpers, all through the DataBaseHelper singleton. Every method opens
 * its own database, does its work inside a transaction, ends the transaction in finally and then
 * closes the database, so no connection is kept between calls. isExist is shared by the history
 * and not-remind methods to prevent duplicate rows. refreshHistory chains delete, add and select
 * to move a search word to the front of the list.
 */
package com.velreria.hongdou.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velreria.hongdou.MainApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SQLUtils {
    /**
     * Returns null if the delete or the add reports false. Example: rows a, b, c and word "a": the
     * delete leaves b, c, the add gives b, c, a, and the select reverses this to a, c, b.
     */
    public static List<String> refreshHistory(String string) {
        if (deleteHistory(string)) {
            if (addIntoHistory(string)) {
                return selectHistory();
            }
        }
        return null;
    }


    public static List<String> selectHistory() {
        List<String> historys = new ArrayList<>();
        SQLiteDatabase db_read = DataBaseHelper.getInstance(MainApplication.getContext()).getReadableDatabase();
        db_read.beginTransaction();
        try {
            // The query has no ORDER BY, and the list is reversed afterwards so the last row
            // returned comes first.
            Cursor cursor = db_read.rawQuery("select * from " + DataBaseHelper.search_history, null);
            while (cursor.moveToNext()) {
                historys.add(cursor.getString(cursor.getColumnIndex("key_word")));
            }
            cursor.close();
            db_read.setTransactionSuccessful();
        } finally {
            db_read.endTransaction();
        }
        db_read.close();
        Collections.reverse(historys);
        return historys;
    }

    /**
     * The result comes from the check after the delete, not from the number of rows removed. It is
     * true when the word is absent afterwards, including when it was never stored.
     */
    public static boolean deleteHistory(String string) {
        SQLiteDatabase db_writ = DataBaseHelper.getInstance(MainApplication.getContext()).getWritableDatabase();
        db_writ.beginTransaction();
        try {
            db_writ.delete(DataBaseHelper.search_history, "key_word" + " = ?", new String[]{string});
            db_writ.setTransactionSuccessful();
        } finally {
            db_writ.endTransaction();
        }
        db_writ.close();
        Log.i("search_history sql", "delete success");
        // This branch runs when the word is no longer found in the table.
        if (!isExist(DataBaseHelper.search_history, string)) {
            Log.i("sql utils", "object is exist in table");
            return true;
        }
        return false;
    }

    public static boolean addIntoHistory(String word) {
        // The existence check keeps each word at most once; a duplicate returns false without
        // opening a writable database.
        if (!isExist(DataBaseHelper.search_history, word)) {
            SQLiteDatabase db_writ = DataBaseHelper.getInstance(MainApplication.getContext()).getWritableDatabase();
            db_writ.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("key_word", word);
                db_writ.insert(DataBaseHelper.search_history, null, values);
                db_writ.setTransactionSuccessful();
            } finally {
                db_writ.endTransaction();
            }
            db_writ.close();
            Log.i("search_history sql", "add success");
            return true;
        } else {
            Log.i("sql utils", "object is exist in table");
        }
        return false;
    }

    /**
     * Same read pattern as selectHistory, returning b_id values with the last row returned first.
     */
    public static List<String> selectNotRemind() {
        List<String> not_remind_l = new ArrayList<>();
        SQLiteDatabase db_read = DataBaseHelper.getInstance(MainApplication.getContext()).getReadableDatabase();
        db_read.beginTransaction();
        try {
            Cursor cursor = db_read.rawQuery("select * from " + DataBaseHelper.not_remind, null);
            while (cursor.moveToNext()) {
                not_remind_l.add(cursor.getString(cursor.getColumnIndex("b_id")));
            }
            cursor.close();
            db_read.setTransactionSuccessful();
        } finally {
            db_read.endTransaction();
        }
        db_read.close();
        Collections.reverse(not_remind_l);
        return not_remind_l;
    }

    public static boolean addIntoNotRemind(String b_id) {
        LogUtils.e("addIntoNotRemind");
        // Each book id is inserted at most once; the method returns true only when a new row was
        // written.
        if (!isExist(DataBaseHelper.not_remind, b_id)) {
            SQLiteDatabase db_writ = DataBaseHelper.getInstance(MainApplication.getContext()).getWritableDatabase();
            db_writ.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("b_id", b_id);
                db_writ.insert(DataBaseHelper.not_remind, null, values);
                db_writ.setTransactionSuccessful();
            } finally {
                db_writ.endTransaction();
            }
            db_writ.close();
            Log.i("not_remind sql", "add success");
            return true;
        } else {
            Log.i("sql utils", "object is exist in table");
        }
        return false;
    }


    /**
     * 根据条件更新SQLTable中某一列的值
     *
     * @param pTable_name  表格名称
     * @param pColumn_name 表格中 列的名
     * @param pObj         修改值
     * @param fieldId      条件栏位名
     * @param objId        条件栏位值， 需满足fieldId=objId
     */
    public static void updateColumnByWhere(String pTable_name, String pColumn_name, String pObj, String fieldId, int objId) {
        SQLiteDatabase db_writ = DataBaseHelper.getInstance(MainApplication.getContext()).getWritableDatabase();
        db_writ.beginTransaction();

        try {
            // Table and column names are joined into the SQL, while both values are bound.
            // Example: ("book", "name", "x", "bid", 7) gives "UPDATE book SET name = ? WHERE bid=
            // ?" with the arguments x and 7.
            String sql = "UPDATE " + pTable_name + " SET " + pColumn_name + " = ? WHERE " + fieldId + "= ?";
            Log.e("sql:", sql);
            Log.e("sql:", pObj + "|" + objId);
            db_writ.execSQL(sql, new Object[]{pObj, objId});
            db_writ.setTransactionSuccessful();
        } finally {
            db_writ.endTransaction();
        }
        db_writ.close();
    }

    /**
     * 判断指定的对象是否存在于对应的表格中
     *
     * @param tableName     表格名称
     * @param object        内容对象
     * @return boolean 返回存在与否
     */
    public static boolean isExist(String tableName, Object object) {
        boolean flag;
        SQLiteDatabase db_read = DataBaseHelper.getInstance(MainApplication.getContext()).getReadableDatabase();
        db_read.beginTransaction();

        try {
            String sql = null;
            // Only the two known tables get a query: key_word is matched for search history and
            // b_id for not-remind, with object compared as String.valueOf(object).
            if (tableName.equals(DataBaseHelper.search_history)) {
                sql = "select * from " + tableName + " where " + "key_word" + "=?";
            } else if (tableName.equals(DataBaseHelper.not_remind)) {
                sql = "select * from " + tableName + " where " + "b_id" + "=?";
            }

            Cursor cursor = db_read.rawQuery(sql, new String[]{String.valueOf(object)});

            // Any matching row makes the result true.
            flag = cursor.getCount() != 0;
            cursor.close();
            db_read.setTransactionSuccessful();
        } finally {
            db_read.endTransaction();
        }
        db_read.close();
        return flag;
    }

    /**
     * 清除搜索历史
     */
    public static void clearHistory() {
        SQLiteDatabase db_writ = DataBaseHelper.getInstance(MainApplication.getContext()).getWritableDatabase();
        db_writ.beginTransaction();
        try {
            // Deletes every row in search history but keeps the table.
            String sql = "DELETE FROM " + DataBaseHelper.search_history;
            db_writ.execSQL(sql);
            db_writ.setTransactionSuccessful();
        } finally {
            db_writ.endTransaction();
        }
        db_writ.close();
    }

    /**
     * 根据id删除数据
     *
     * @param pTableName 表名
     * @param refId      栏位id
     */
    public static void deleteSQLData(String pTableName, int refId) {
        SQLiteDatabase db_writ = DataBaseHelper.getInstance(MainApplication.getContext()).getWritableDatabase();
        db_writ.beginTransaction();
        try {
            // refId is an int, so it is joined into the SQL directly, and rows are matched on the
            // id column.
            String sql = "delete from " + pTableName + " where id=" + refId;
            db_writ.execSQL(sql);
            db_writ.setTransactionSuccessful();
        } finally {
            db_writ.endTransaction();
        }
        db_writ.close();
    }


    /**
     * 按条件查询数据
     *
     * @param pTableName sql表名
     * @param pWhere     查询条件，栏位名与栏位值
     */
    public static List<Object> selecteByValue(String pTableName, Map pWhere) throws IllegalAccessException, InstantiationException {
        List lObjects = new ArrayList();
        SQLiteDatabase db_read = DataBaseHelper.getInstance(MainApplication.getContext()).getReadableDatabase();
        db_read.beginTransaction();
        try {
            String sql = "select * from " + pTableName + " where ";
            StringBuilder stringBuilder = new StringBuilder(sql);
            List<String> lArgs = new ArrayList<>();
            // Conditions are joined with " and ": {aid=3, type=1} gives "select * from t where
            // aid=? and type=?" with the arguments "3" and "1", in map iteration order. The map
            // must be non-empty, or the query ends with "where ".
            for (Object s : pWhere.keySet()) {
                if (!lArgs.isEmpty()) {
                    stringBuilder.append(" and ");
                }
                stringBuilder.append((String) s).append("=?");
                lArgs.add(String.valueOf(pWhere.get(s)));
            }

            Cursor cursor = db_read.rawQuery(stringBuilder.toString(), lArgs.toArray(new String[0]));
            Log.i("cursor.getCount=", cursor.getCount() + "");
            Log.i("lObjects.size=", lObjects.size() + "");

            cursor.close();
            db_read.setTransactionSuccessful();
        } finally {
            db_read.endTransaction();
        }
        db_read.close();
        if (lObjects.isEmpty()) {
            return new ArrayList<>();
        }
        return lObjects;
    }


    public static void changeTableColumn(String pTableName, String pField, Object pObject) {
        SQLiteDatabase db_writ = DataBaseHelper.getInstance(MainApplication.getContext()).getWritableDatabase();
        db_writ.beginTransaction();
        try {
            // There is no WHERE clause, so the column is set to pObject in every row of the table.
            String sql = "UPDATE " + pTableName + " SET " + pField + "= ?";
            Log.e("sql:", sql);
            db_writ.execSQL(sql, new Object[]{pObject});
            db_writ.setTransactionSuccessful();
        } finally {
            db_writ.endTransaction();
        }
        db_writ.close();
    }

    public static void updateColumnByID(String pTableName, int refId, String pField, Object pObject) {
        SQLiteDatabase db_writ = DataBaseHelper.getInstance(MainApplication.getContext()).getWritableDatabase();
        db_writ.beginTransaction();
        try {
            // The same update, limited to the row whose id equals refId.
            String sql = "UPDATE " + pTableName + " SET " + pField + "= ? WHERE id= ?";
            Log.e("sql:", sql);
            db_writ.execSQL(sql, new Object[]{pObject, refId});
            db_writ.setTransactionSuccessful();
        } finally {
            db_writ.endTransaction();
        }
        db_writ.close();
    }

}
