/*
 * Stores one on/off push flag per device serial in a SQLite table named push, opened through a
 * lazily created singleton. setPushOpen inserts or updates a flag, isPushOpen reads it, and
 * deletePushSetting removes it. Each call opens and closes the database under the shared static
 * dbLock.
 */
package com.valbevan.vssmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushSettingDb {

    /**
     * Static, yet assigned in the instance constructor, so it is set only once getInstance has
     * run.
     */
    private static PushDbHelper dbHelper;

    private static PushSettingDb instance;
    private static String dbLock = new String();

    public static PushSettingDb getInstance(Context cxt) {

        if (instance == null) {
            instance = new PushSettingDb(cxt);
        }

        return instance;
    }

    private PushSettingDb(Context cxt) {
        dbHelper = new PushDbHelper(cxt);

    }

    private class PushDbHelper extends SQLiteOpenHelper {

        public PushDbHelper(Context context) {
            super(context, "push.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // devicesn has no unique constraint; setPushOpen keeps it to one row per serial by
            // checking before it inserts.
            db.execSQL("create table if not exists push(_id integer primary key autoincrement,devicesn varchar(10),isopen integer(1))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }


    /**
     * Inserts a row when the serial is absent, otherwise changes only isopen.
     */
    public void setPushOpen(String devicesn, int isopen) {
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Cursor cursor = db.query("push", new String[]{"devicesn"}, "devicesn=?", new String[]{devicesn}, null, null, null);
                if (cursor != null) {
                    if (!cursor.moveToFirst()) {
                        ContentValues values = new ContentValues();
                        values.put("devicesn", devicesn);
                        values.put("isopen", isopen);
                        db.insert("push", null, values);
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("isopen", isopen);
                        db.update("push", values, "devicesn=?", new String[]{devicesn});
                    }
                }
                cursor.close();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the stored isopen value. When no row exists, or the read fails, the starting value
     * is returned instead.
     */
    public int isPushOpen(String deviceSN) {
        synchronized (dbLock) {
            int isPushOpen = 1;// 默认选上
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor cursor = db.query("push", new String[]{"isopen"}, "devicesn=?", new String[]{deviceSN}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        isPushOpen = cursor.getInt(cursor.getColumnIndex("isopen"));
                    }
                }

				cursor.close();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();

            }
            return isPushOpen;
        }

    }

    /**
     * After deletion, isPushOpen falls back to its starting value of 1 for this serial.
     */
    public void deletePushSetting(String deviceSN) {
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("push", "devicesn=?", new String[]{deviceSN});
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
