/*
 * Stores a history of device/channel/time records in a SQLite file under the app's database
 * directory, split by the integer type kept in ntype. ensureTable creates the table or adds
 * missing columns through HandlerUtils.upgradeTable; until the table exists, inserts return false
 * and queries return an empty list. insertRecord adds a row, then deletes the oldest rows of that
 * type until only the 20 most recent distinct times are left. The delete methods remove rows by
 * composite key, uuid, device id or type, and queryListByType returns rows newest first. Every
 * method holds the same static lock and opens and closes the database on each call.
 */
package com.valbevan.vssmobile.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.model.HistoryRecord;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class HistoryDbManager {

    /**
     * Table name used by every statement in this class, including the create statement in
     * ensureTable.
     */
    private static String tableName = "historynew";
    /**
     * Held across each whole open, modify and close sequence, so calls in this class never overlap
     * on the database file.
     */
    private static String lock = new String();

    private static String getDbPath() {
        // The path is rebuilt and logged on every call, using the directory that AppContext
        // reports.
        String path = AppContext.getInstance().getDbDir() + "/zeno_history_1_0.db";
        Logger.i("jhk_20170114", "数据库路径" + path);
        return path;
    }

    public static boolean insertRecord(final int type, final HistoryRecord hr) {
        synchronized (lock) {
            if (hr == null) {
                return false;
            }
            try {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                String devChnStr;
                String uuidChnStr;
                // For type 0 the dev_chn key is the uuid plus the channel, the same as uuid_chn.
                // Other types use the numeric device id instead: device 7 on channel 2 gives
                // "7.2", while uuid_chn stays "<uuid>.2".
                if (type == 0) {
                    uuidChnStr = hr.getUuid() + "." + hr.getChnNum();
                    devChnStr = uuidChnStr;
                } else {
                    devChnStr = hr.getDevId() + "." + hr.getChnNum();
                    uuidChnStr = hr.getUuid() + "." + hr.getChnNum();
                }
                String sql = "insert into " + tableName + " (dev_id,chn_num,time,dev_chn,uuid,uuid_chn,ntype)";
                sql += " VALUES (?,?,?,?,?,?,?)";
                // Values are bound in the same order as the column list above.
                db.execSQL(sql, new Object[]{hr.getDevId(), hr.getChnNum(), hr.getTime(), devChnStr, hr.getUuid(), uuidChnStr, type});
                List<HistoryRecord> allList = new ArrayList<>();
                String orderByClause = "time desc";
                // Reloads every row of this type, newest first. Because "time desc" sorts the
                // stored text, the text format of the time column decides the order.
                Cursor cursor = db.query(tableName, null, "ntype=" + type, null, null, null, orderByClause, null);
                HistoryRecord tmpRecord = null;
                while (cursor != null && cursor.moveToNext()) {
                    tmpRecord = new HistoryRecord();
                    // Each column is read as text and then parsed. -1 is the fallback for ids and
                    // channel, and 0 for ntype.
                    int djLsh = HandlerUtils.parseInt(HandlerUtils.getString(cursor, "djLsh"), -1);
                    tmpRecord.setDjLsh(djLsh);
                    int devId = HandlerUtils.parseInt(HandlerUtils.getString(cursor, "dev_id"), -1);
                    tmpRecord.setDevId(devId);
                    int chnNum = HandlerUtils.parseInt(HandlerUtils.getString(cursor, "chn_num"), -1);
                    tmpRecord.setChnNum(chnNum);
                    String time = HandlerUtils.getString(cursor, "time");
                    tmpRecord.setTime(time);
                    String uuid = HandlerUtils.getString(cursor, "uuid");
                    tmpRecord.setUuid(uuid);
                    int ntype = HandlerUtils.parseInt(HandlerUtils.getString(cursor, "ntype"), 0);
                    tmpRecord.setNtype(ntype);
                    allList.add(tmpRecord);
                }
                if (cursor != null) {
                    cursor.close();
                }

                // Collects distinct times in descending order. Rows that share a time count once.
                List<String> timeList = new ArrayList<>();
                for (HistoryRecord record : allList) {
                    String tmptime = record.getTime();
                    if (!timeList.contains(tmptime)) {
                        timeList.add(tmptime);
                    }
                }
                // Example with 23 distinct times: indices 22, 21 and 20 hold the three oldest, and
                // every row with those times is deleted. That keeps 20 times, which can mean more
                // than 20 rows.
                if (timeList.size() > 20) {//只保留最近20个时间的记录，多余的删除
                    for (int i = timeList.size() - 1; i >= 20; i--) {
                        String deleteTime = timeList.get(i);
                        String deleteSql;
                        if (type == 0) {
                            deleteSql = "delete from " + tableName + " where time = ? and ntype=" + type;
                        } else {
                            deleteSql = "delete from " + tableName + " where time = ? and ntype=" + type;
                        }
                        db.execSQL(deleteSql, new Object[]{deleteTime});
                    }
                }
                db.close();
                // Returns true only when both the insert and the trimming succeed. Each statement
                // runs on its own, so if a later step fails the new row may already be stored even
                // though false is returned.
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
    }

    public static boolean deleteByDevChn(final int type, final HistoryRecord hr) {
        synchronized (lock) {
            if (hr == null) {
                return false;
            }
            try {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // Builds the key the same way insertRecord does, so it matches the dev_chn of rows
                // inserted with the same type and record.
                String devChnStr = (type == 0 ? hr.getUuid() : "" + hr.getDevId()) + "." + hr.getChnNum();
                String sql = "delete from " + tableName + " where dev_chn = ? and ntype=" + type;
                db.execSQL(sql, new Object[]{devChnStr});
                db.close();
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
    }

    public static boolean deleteByUuid(int type, String uuid) {
        synchronized (lock) {
            try {
                // An empty uuid is rejected. A null uuid throws inside the try, which also returns
                // false.
                if (uuid.isEmpty()) {
                    return false;
                }
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                String sql = "delete from " + tableName + " where uuid = ? and ntype=" + type;
                db.execSQL(sql, new Object[]{uuid});
                db.close();
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
    }

    public static boolean deleteByDevId(int type, int devId) {
        synchronized (lock) {
            // -1 is the value reads fall back to when dev_id cannot be parsed, so it is refused
            // here.
            if (-1 == devId) {
                return false;
            }
            try {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // The id is written as quoted text. Because the dev_id column has integer
                // affinity, SQLite converts the quoted value to a number before comparing it.
                String sql = "delete from " + tableName + " where dev_id = '" + devId + "' and ntype=" + type;
                db.execSQL(sql);
                db.close();
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
    }

    public static boolean deleteByType(int type) {
        synchronized (lock) {
            try {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                String sql = "delete from " + tableName + " where ntype=" + type;
                db.execSQL(sql);
                db.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
        // A failure inside the lock returns false there, so reaching this line means the delete
        // ran.
        return true;
    }

    /**
     * Returns rows of one type, newest first, mapped the same way as in insertRecord. A failure
     * gives an empty or partial list, never null.
     */
    public static List<HistoryRecord> queryListByType(int type) {
        synchronized (lock) {
            List<HistoryRecord> list = new ArrayList<HistoryRecord>();
            try {
                String DB_PATH = getDbPath();
                Logger.i("jhk_20170121", "HistoryInfoDBManager getHistoryListByTimeDesc   打开  DB_PATH=" + DB_PATH);
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
                String orderByClause = "time desc";
                Cursor cursor = db.query(tableName, null, "ntype=" + type, null, null, null, orderByClause, null);
                HistoryRecord tmpRecord = null;
                while (cursor != null && cursor.moveToNext()) {
                    tmpRecord = new HistoryRecord();
                    int type_djLsh = HandlerUtils.parseInt(HandlerUtils.getString(cursor, "djLsh"), -1);
                    tmpRecord.setDjLsh(type_djLsh);
                    int devId = HandlerUtils.parseInt(HandlerUtils.getString(cursor, "dev_id"), -1);
                    tmpRecord.setDevId(devId);
                    int chnNum = HandlerUtils.parseInt(HandlerUtils.getString(cursor, "chn_num"), -1);
                    tmpRecord.setChnNum(chnNum);
                    String time = HandlerUtils.getString(cursor, "time");
                    tmpRecord.setTime(time);
                    String uuid = HandlerUtils.getString(cursor, "uuid");
                    tmpRecord.setUuid(uuid);
                    int ntype = HandlerUtils.parseInt(HandlerUtils.getString(cursor, "ntype"), 0);
                    tmpRecord.setNtype(ntype);
                    list.add(tmpRecord);
                }
                cursor.close();
                db.close();
                Logger.i("jhk_20170121", "HistoryInfoDBManager getHistoryListByTimeDesc    database.close();");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return list;
        }
    }

    public static void ensureTable() {
        synchronized (lock) {
            try {
                // 检查一下是否有新的字段需要添加
                String dbPath = getDbPath();
                // Column names and types as name:type pairs separated by semicolons. They match
                // the last three columns of the create statement below.
                String addField = "uuid:varchar(32);uuid_chn:varchar(40);ntype:integer";
                // Full definition used when the table does not exist. djLsh is the autoincrement
                // key that is read back as the record's id.
                String tableExtend = "CREATE TABLE if not exists " + tableName + " (" +
                        "djLsh integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "dev_id integer," +
                        "chn_num integer," +
                        "time varchar(20)," +
                        "dev_chn varchar ," +
                        "uuid varchar(32)," +
                        "uuid_chn varchar(40)," +
                        "ntype integer);";
                // Exceptions are logged and not rethrown, so callers cannot tell whether the table
                // is ready.
                HandlerUtils.upgradeTable(dbPath, tableName, addField, tableExtend);
            } catch (Exception e) {
                Logger.i("jhk", "打开数据库出现异常  HistoryInfoDBManager upVersion:" + e.toString());
                e.printStackTrace();
            }
            Logger.i("jhk", "HistoryInfoDBManager数据库检测字段");
        }
    }
}
