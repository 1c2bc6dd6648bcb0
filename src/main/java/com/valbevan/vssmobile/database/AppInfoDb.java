/*
 * Keeps one row of login credentials, the row with _id 1, in a local SQLite table and reads rows
 * back by id. getInstance builds the single instance on its first call, and that builds the open
 * helper, which creates the table the first time the database is opened. saveCredentials,
 * deleteById and getCredentials all hold one shared static lock, open the database, run their
 * statement and close it again. Each one catches its own exceptions and only prints them.
 */
package com.valbevan.vssmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 在appinfo.db的appinfo表中插入或更新用户登陆信息
 */
public class AppInfoDb {
    /**
     * Shared monitor, so that no two calls to the data methods run against the database at the
     * same time.
     */
    private static String lock = new String();

    private static AppInfoDb instance;

    /**
     * Set only by the constructor. Because getInstance builds the instance once, any Context
     * passed on later calls is ignored.
     */
    private static AppInfoOpenHelper helper;

    private class AppInfoOpenHelper extends SQLiteOpenHelper {

        public AppInfoOpenHelper(Context context) {
            // Database file name and schema version 1. At this version onUpgrade has no work to
            // do.
            super(context, "appinfo.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // Of these columns, only p2pusername and p2ppassword are read or written by this
            // class.
            String sql = "create table if not exists appinfo(_id Integer parmary key,devicename varchar(20)," +
                    "deviceversion varchar(20),devicetype varchar(10),devicetoken text,apsaddress text," +
                    "apsimageurl text,p2ploginstate varchar(1),p2pusername varchar(20)," +
                    "p2ppassword varchar(20),p2papitoken text,p2plogindate varchar(20)," +
                    "p2pcurrentstate varchar(1),p2pisonlinedevices varchar(1))";
            // Because of "if not exists", this statement leaves an existing table untouched.
            sqLiteDatabase.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        }
    }

    private AppInfoDb(Context context) {
        helper = new AppInfoOpenHelper(context);
    }

    public static AppInfoDb getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfoDb(context);
        }
        return instance;
    }

    /**
     * 保存用户登陆信息
     * @param username 用户名
     * @param password 密码
     */
    public void saveCredentials(String username, String password) {
        synchronized (lock) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                // Looks up row 1 to decide between an update and an insert.
                Cursor cursor = db.query("appinfo", new String[]{"p2pusername", "p2ppassword"}, "_id=" + 1, null, null, null, null);
                ContentValues values;
                if (cursor != null) {
                    // The row exists, so only the two credential columns are overwritten and every
                    // other column keeps its value.
                    if (cursor.moveToFirst()) {//存在就更新
                        values = new ContentValues();
                        values.put("p2pusername", username);
                        values.put("p2ppassword", password);
                        db.update("appinfo", values, "_id=" + 1, null);
                    } else {
                        values = new ContentValues();
                        values.put("p2pusername", username);
                        values.put("p2ppassword", password);
                        // The new row is pinned to _id 1, so later saves find it and update it
                        // instead of adding more rows.
                        values.put("_id", 1);
                        db.insert("appinfo", null, values);
                    }
                }
                cursor.close();
                // The database is closed after each save, so every call reopens it.
                db.close();

            } catch (Exception ex) {
                // Failures are printed and then dropped, and the caller gets no result to check.
                ex.printStackTrace();
            }
        }
    }

    public void deleteById(int id) {
        synchronized (lock) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                // Because id is an int, the clause reads like "_id=1". If no row matches, nothing
                // is deleted.
                String sql = "_id=" + id;
                db.delete("appinfo", sql, null);
                db.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 获取用户信息
     * @param id 记录的_id
     * @return 用户名和密码，没有记录或出错时为null
     */
    public String[] getCredentials(int id) {

        synchronized (lock) {
            String[] result = null;
            try {
                SQLiteDatabase db = helper.getReadableDatabase();
                // Same lookup as saveCredentials, so getCredentials(1) returns the pair that was
                // last saved, for example {"user","pass"}.
                Cursor cursor = db.query("appinfo", new String[]{"p2pusername", "p2ppassword"}, "_id=" + id, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex("p2pusername"));
                    String password = cursor.getString(cursor.getColumnIndex("p2ppassword"));
                    result = new String[]{name, password};
                }
                cursor.close();
                db.close();

            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure gives null, which callers cannot tell apart from a missing row.
                result = null;
            }
            return result;
        }
    }
}
