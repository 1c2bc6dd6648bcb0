/*
 * Keeps the device settings in a Setting table that is meant to hold a single row. upgradeDatabase
 * must run first: it creates or widens the table through HandlerUtils.upgradeTable and inserts one
 * row of NULLs when the table is empty. saveSetting then overwrites that row with an UPDATE, and
 * getSetting reads it back, passing a fallback value to HandlerUtils for each integer column. All
 * three methods hold the class's own lock and open and close the database per call.
 */
package com.valbevan.vssmobile.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.model.DeviceSettings;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;

public class SettingDbManager {
    /**
     * This lock is separate from the one in RealPlayInfoDbManager, which uses a different file, so
     * the two classes never block each other.
     */
    private static String lock = new String();

    private static String getDbPath() {
        String dbPath = AppContext.getInstance().getDbDir() + "/zeno_setting_1_0.sqlite";
        Logger.i("dblog_20170114", "数据库路径" + dbPath);
        return dbPath;
    }

    public static boolean saveSetting(DeviceSettings deviceSettings) {
        synchronized (SettingDbManager.lock) {
            boolean rValue = false;
            // A null argument returns false without opening the database.
            if (deviceSettings != null) {
                try {
                    String DB_PATH = SettingDbManager.getDbPath();
                    SQLiteDatabase item = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);

                    // The integer fields are written straight into the SQL text. The two time
                    // strings are bound to the two ? placeholders in order, start then end. With
                    // no WHERE clause every row is updated, and if the table is empty nothing
                    // changes but true is still returned.
                    String sql = "update Setting set monitorAudio = " + (deviceSettings.getMonitorAudio());
                    sql += ",alarmAudio = " + (deviceSettings.getAlarmAudio());
                    sql += ",alarmContent = " + (deviceSettings.getAlarmContent());
                    sql += ",remote = " + (deviceSettings.getRemote());
                    sql += ",stream = " + (deviceSettings.getStream());
                    sql += ",push = " + (deviceSettings.getPush());
                    sql += ",saveAlbum = " + (deviceSettings.getSaveAlbum());
                    sql += ",alarmStartTime = ?";
                    sql += ",alarmEndTime = ?";
                    sql += ",hardDecode = " + (deviceSettings.getHardDecode());
                    sql += ",psdProtection = " + (deviceSettings.getPsdProtection());
                    sql += ",better = " + (deviceSettings.getBetter());
                    item.execSQL(sql, new Object[]{deviceSettings.getAlarmStartTime(),
                            deviceSettings.getAlarmEndTime()});
                    item.close();
                    rValue = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    rValue = false;
                }
            }
            return rValue;
        }
    }

    public static DeviceSettings getSetting() {
        synchronized (SettingDbManager.lock) {
            String TAG = "dblog_20170121";
            // This default instance is returned when the table has no rows or when opening or
            // querying the database throws.
            DeviceSettings deviceSettings = new DeviceSettings();
            try {
                String DB_PATH = SettingDbManager.getDbPath();
                Logger.i(TAG, "SettingDBManager getItem   打开  DB_PATH=" + DB_PATH);

                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
                Cursor cursor = db.query("Setting", null, null, null, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    // A fresh object is built for each row, so if several rows exist, the last one
                    // read wins.
                    deviceSettings = new DeviceSettings();
                    deviceSettings.setMonitorAudio(HandlerUtils.getIntColumn(cursor, "monitorAudio", 0));
                    deviceSettings.setAlarmAudio(HandlerUtils.getIntColumn(cursor, "alarmAudio", 0));
                    deviceSettings.setAlarmContent(HandlerUtils.getIntColumn(cursor, "alarmContent", 0));
                    deviceSettings.setRemote(HandlerUtils.getIntColumn(cursor, "remote", 1));
                    deviceSettings.setStream(HandlerUtils.getIntColumn(cursor, "stream", 1));
                    deviceSettings.setPush(HandlerUtils.getIntColumn(cursor, "push", 1));
                    deviceSettings.setSaveAlbum(HandlerUtils.getIntColumn(cursor, "saveAlbum", 1));
                    deviceSettings.setAlarmStartTime(HandlerUtils.getStringColumn(cursor, "alarmStartTime"));
                    deviceSettings.setAlarmEndTime(HandlerUtils.getStringColumn(cursor, "alarmEndTime"));
                    deviceSettings.setHardDecode(HandlerUtils.getIntColumn(cursor, "hardDecode", 1));
                    deviceSettings.setPsdProtection(HandlerUtils.getIntColumn(cursor, "psdProtection", 0));
                    deviceSettings.setBetter(HandlerUtils.getIntColumn(cursor, "better", 1));
                }
                cursor.close();
                db.close();
                Logger.i(TAG, "SettingDBManager getItem database.close(); ");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return deviceSettings;
        }
    }

    /*
    *动态添加字段
    *先判断是否存在．　没有才添加
    */
    public static void upgradeDatabase() {
        synchronized (SettingDbManager.lock) {
            try {
                String dbPath = SettingDbManager.getDbPath();

                // A name:type list separated by semicolons, the same shape addMissingColumns
                // parses, listing the columns expected to exist. It sits beside the full create
                // statement, so HandlerUtils can either create the table or check its columns.
                String str = "monitorAudio:integer;" +//开启监控音频 开启-关闭
                        "alarmAudio:integer;" +
                        "alarmContent:integer;" +
                        "remote:integer;" +
                        "stream:integer;" +
                        "push:integer;" +
                        "saveAlbum:integer;" +//保存到相册配置 开启-关闭
                        "saveAlbum:integer;" +//保存到相册配置 开启-关闭
                        "alarmStartTime:varchar(8);" +//警告启动时间
                        "alarmEndTime:varchar(8);" +//结束警告时间
                        "hardDecode:integer;" +//启动硬解码
                        "psdProtection:integer;" +
                        "better:integer";
                // Declares the same columns as the spec above, with no DEFAULT clauses.
                String createBuild = "create table if not exists " +
                        "Setting(monitorAudio integer," +
                        "alarmAudio integer," +
                        "alarmContent integer," +
                        "remote integer," +
                        "stream integer," +
                        "push integer," +
                        "saveAlbum integer," +
                        "alarmStartTime varchar(8)," +
                        "alarmEndTime varchar(8)," +
                        "hardDecode integer," +
                        "psdProtection integer," +
                        "better integer)";
                HandlerUtils.upgradeTable(dbPath, "Setting", str, createBuild);
                // saveSetting updates the one settings row, so the table starts with one holding the
                // defaults that getSetting applies to empty columns.
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
                // count(*) always returns one row, so moveToFirst succeeds on a readable table and
                // the insert runs only when the count is 0.
                Cursor cursor = db.rawQuery("select count(*) from Setting", null);
                if (cursor.moveToFirst() && cursor.getInt(0) == 0) {
                    // With no declared defaults, every column of the new row is NULL. getSetting
                    // then passes its per-column fallback for these columns, for example 1 for
                    // remote and 0 for monitorAudio.
                    db.execSQL("insert into Setting default values");
                }
                cursor.close();
                db.close();
            } catch (Exception e) {
                Logger.i("dblog", "打开数据库出现异常  SettingDBManager upVersion:" + e.toString());
                e.printStackTrace();
            }
            Logger.i("dblog", "SettingDBManager数据库检测字段");
        }
    }
}
