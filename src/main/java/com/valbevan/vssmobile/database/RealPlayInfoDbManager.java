/*
 * Keeps the on-screen window layout of live-play channels in one SQLite file with two tables:
 * "cloud" rows keyed by uuid and channel, and "local" rows keyed by djLsh and channel, each
 * carrying a window count and window index. Every public method takes the class-wide lock, opens
 * the database, does one operation and closes it again. Failures are printed and turned into a
 * false, an empty list or a zero instead of being thrown. This class never creates the two tables;
 * upgradeDatabase only adds the wincount and winindex columns to tables that already exist.
 */
package com.valbevan.vssmobile.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.model.RealPlayInfo;
import com.valbevan.vssmobile.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealPlayInfoDbManager {
    /**
     * Used only as a monitor, so no two database operations of this class overlap. Java monitors
     * are reentrant, so insert calling delete, or upgradeDatabase calling addMissingColumns,
     * re-enters the lock without blocking.
     */
    private static String lock = new String();

    /**
     * Rebuilt and logged on every call, so each operation opens the file under the current
     * database directory of AppContext.
     */
    private static String getDbPath() {
        String path = AppContext.getInstance().getDbDir() + "/zeno_realplayinfo_1_0.sqlite";
        Logger.i("dblog_20170114", "数据库路径" + path);
        return path;
    }

    /**
     * columns: "name:type;name:type", a name without a type becomes varchar
     */
    public static void addMissingColumns(String DB_PATH, String tableName, String columns) {
        synchronized (RealPlayInfoDbManager.lock) {
            try {
                // For example, "wincount:integer;winindex:integer" yields two entries, and "a;;b"
                // yields an empty middle segment that the trim check skips. An empty columns
                // string gives one empty segment, so nothing is added.
                String columArray[] = columns.split(";");
                if (columArray == null || columArray.length == 0) {
                    return;
                }
                Map<String, String> newColumnMap = new HashMap<String, String>();
                for (String column : columArray) {
                    if (column.trim().length() > 0) {
                        String valueArray[] = column.split(":");
                        String columnName = "";
                        String columnType = "";
                        if (valueArray != null && valueArray.length > 0) {
                            // A bare name such as "note" maps to note → varchar. If a name is
                            // repeated, the later type replaces the earlier one in the map.
                            if (valueArray.length == 1) {
                                columnName = valueArray[0];
                                columnType = "varchar";
                            } else {
                                columnName = valueArray[0];
                                columnType = valueArray[1];
                            }
                        }
                        newColumnMap.put(columnName, columnType);
                    }
                }
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);

                Cursor cursor = null;
                try {
                    // Querying with no projection returns a cursor whose column names come from
                    // the table schema, even when the table has no rows. That is what makes the
                    // getColumnIndex check below work. If the table does not exist, this throws
                    // and the outer catch prints it.
                    cursor = db.query(tableName, null, null, null, null, null, null, null);
                    for (Map.Entry<String, String> entry : newColumnMap.entrySet()) {
                        // An index of -1 means the column is absent. With the upgrade spec, the
                        // result is "ALTER TABLE cloud ADD 'wincount' integer".
                        if (cursor.getColumnIndex(entry.getKey()) == -1) {
                            //没有此字段，就动态增加此字段
                            db.execSQL("ALTER TABLE " + tableName + " ADD '"
                                    + entry.getKey() + "' " + entry.getValue() + ";\n");
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Closes the database even when a query or ALTER fails, before the exception
                    // reaches the outer catch.
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 插入cloud
     */
    public static boolean insertCloudRecord(int wincount, int winindex, String uuid, int channelNum) {
        synchronized (RealPlayInfoDbManager.lock) {
            try {
                // Removes any earlier row for the same uuid and channel, so inserts made through
                // here leave at most one row per pair. The delete catches its own failures, so its
                // result is ignored and the insert still runs.
                deleteCloudByUuidAndChannel(uuid, channelNum);
                String DB_PATH = RealPlayInfoDbManager.getDbPath();
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
                db.execSQL("insert into cloud (wincount,winindex,uuid,channelNum) VALUES (?,?,?,?)",
                        new Object[]{wincount, winindex, uuid, channelNum});
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Only a failure while opening the database or running the insert gives false.
                return false;
            }
            return true;
        }
    }

    /**
     * 清除cloud
     */
    public static boolean clearCloud() {
        synchronized (RealPlayInfoDbManager.lock) {
            try {
                String DB_PATH = RealPlayInfoDbManager.getDbPath();
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
                db.execSQL("delete from cloud");
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * 按uuid和通道删除cloud
     */
    public static boolean deleteCloudByUuidAndChannel(String uuid, int channelNum) {
        synchronized (RealPlayInfoDbManager.lock) {
            boolean rValue = true;
            try {
                String DB_PATH = RealPlayInfoDbManager.getDbPath();
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
                // The channel number is passed as text because selection arguments are strings.
                // For example, channel 3 binds as "3".
                db.delete("cloud", "uuid=? and channelNum=?", new String[]{uuid, channelNum + ""});
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                rValue = false;
            }
            return rValue;
        }
    }

    /**
     * 按uuid删除cloud
     */
    public static boolean deleteCloudByUuid(String uuid) {
        synchronized (RealPlayInfoDbManager.lock) {
            try {
                String DB_PATH = RealPlayInfoDbManager.getDbPath();
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
                db.delete("cloud", "uuid=?", new String[]{uuid});
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true even when the delete threw, because the catch does not change the
            // result.
            return true;
        }
    }

    /**
     * 查询全部cloud
     */
    public static List<RealPlayInfo> getCloudList() {
        synchronized (RealPlayInfoDbManager.lock) {
            List<RealPlayInfo> entitys = new ArrayList<RealPlayInfo>();
            try {
                String DB_PATH = RealPlayInfoDbManager.getDbPath();
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
                Cursor cursor = null;
                try {
                    // Rows come back sorted by winindex ascending, so list position follows window
                    // position. If reading fails partway, the rows built so far are still
                    // returned.
                    cursor = db.query("cloud", null, null, null, null, null, "winindex", null);
                    while (cursor != null && cursor.moveToNext()) {
                        RealPlayInfo realPlayInfo = new RealPlayInfo();
                        realPlayInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                        realPlayInfo.setChannelNum(cursor.getInt(cursor.getColumnIndex("channelNum")));
                        realPlayInfo.setWinIndex(cursor.getInt(cursor.getColumnIndex("winindex")));
                        realPlayInfo.setWinCount(cursor.getInt(cursor.getColumnIndex("wincount")));
                        entitys.add(realPlayInfo);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entitys;
        }
    }

    public static int getCloudCount() {
        synchronized (RealPlayInfoDbManager.lock) {

            String TAG = "dblog_20170121";
            int count = 0;
            try {
                String DB_PATH = RealPlayInfoDbManager.getDbPath();
                Logger.i(TAG, "RealPlayInfoDBManager getCursorCloud   打开  DB_PATH=" + DB_PATH);

                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
                Cursor cursor = db.query("cloud", null, null, null, null, null, null, null);
                // The count covers all rows. It stays 0 if opening or querying the database
                // throws.
                count = cursor.getCount();
                cursor.close();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.i(TAG, "RealPlayInfoDBManager getCursorCloud   打开   database.close()");

            return count;
        }
    }

    /**
     * 插入local
     */
    public static boolean insertLocalRecord(int wincount, int winindex, String djLsh, int channelNum) {
        synchronized (RealPlayInfoDbManager.lock) {
            try {
                // Same replace-then-insert order as the cloud table, keyed by djLsh and channel.
                deleteLocalByDjLshAndChannel(djLsh, channelNum);

                String dbPATH = RealPlayInfoDbManager.getDbPath();
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPATH, null);
                db.execSQL("insert into local (djLsh,channelNum,wincount,winindex) VALUES (?,?,?,?)",
                        new Object[]{djLsh, channelNum, wincount, winindex});
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * 清除local
     */
    public static boolean clearLocal() {
        synchronized (RealPlayInfoDbManager.lock) {
            try {
                String dbPATH = RealPlayInfoDbManager.getDbPath();
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPATH, null);
                db.execSQL("delete from local");
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * 按djLsh和通道删除local
     */
    public static boolean deleteLocalByDjLshAndChannel(String djLsh, int channelNum) {
        synchronized (RealPlayInfoDbManager.lock) {
            boolean rValue = true;
            try {
                String DB_PATH = RealPlayInfoDbManager.getDbPath();
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
                // Same key as the delete inside insertLocalRecord. The channel is bound as its
                // decimal text.
                db.delete("local", "djLsh=? and channelNum=?", new String[]{djLsh, Integer.toString(channelNum)});
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                rValue = false;
            }
            return rValue;
        }
    }

    /**
     * 按djLsh删除local
     */
    public static boolean deleteLocalByDjLsh(String djLsh) {
        synchronized (RealPlayInfoDbManager.lock) {
            boolean rValue = true;
            try {
                String DB_PATH = RealPlayInfoDbManager.getDbPath();
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
                db.delete("local", "djLsh=?", new String[]{djLsh});
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                rValue = false;
            }
            return rValue;
        }
    }

    /**
     * 查询全部local
     */
    public static List<RealPlayInfo> getLocalList() {
        synchronized (RealPlayInfoDbManager.lock) {
            List<RealPlayInfo> entitys = new ArrayList<RealPlayInfo>();
            try {
                String dbPATH = RealPlayInfoDbManager.getDbPath();
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPATH, null);
                // Ordered by winindex like getCloudList. Here the cursor and database are closed
                // only on the success path.
                Cursor cursor = db.query("local", null, null, null, null, null, "winindex", null);
                while (cursor != null && cursor.moveToNext()) {
                    RealPlayInfo realPlayInfo = new RealPlayInfo();
                    realPlayInfo.setDjLsh(cursor.getInt(cursor.getColumnIndex("djLsh")));
                    realPlayInfo.setChannelNum(cursor.getInt(cursor.getColumnIndex("channelNum")));
                    realPlayInfo.setWinIndex(cursor.getInt(cursor.getColumnIndex("winindex")));
                    realPlayInfo.setWinCount(cursor.getInt(cursor.getColumnIndex("wincount")));
                    entitys.add(realPlayInfo);
                }
                cursor.close();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entitys;
        }
    }

    /**
     * 查询local数量
     */
    public static int getLocalCount() {
        synchronized (RealPlayInfoDbManager.lock) {
            try {
                String dbPATH = RealPlayInfoDbManager.getDbPath();
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPATH, null);
                Cursor cursor = db.query("local", null, null, null, null, null, null, null);
                // Walks the cursor without reading any values. The result comes from getCount
                // below, and the method returns 0 if anything throws.
                while (cursor != null && cursor.moveToNext()) {

                }
                cursor.close();
                db.close();
                return cursor == null ? 0 : cursor.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /*
     *动态添加字段
     *先判断是否存在．　没有才添加
     */
    public static void upgradeDatabase() {
        synchronized (RealPlayInfoDbManager.lock) {
            try {
                String dbPath = RealPlayInfoDbManager.getDbPath();

                //新增字段
                addMissingColumns(dbPath, "cloud", "wincount:integer;winindex:integer");
                // addMissingColumns catches its own exceptions, so this call still runs when the
                // cloud table is missing or cannot be altered. Each call opens and closes the
                // database on its own.
                addMissingColumns(dbPath, "local", "wincount:integer;winindex:integer");
            } catch (Exception e) {
                Logger.i("dblog", "打开数据库出现异常  RealPlayInfoDBManager upVersion:" + e.toString());
                e.printStackTrace();
            }
            Logger.i("dblog", "RealPlayInfoDBManager数据库检测字段");
        }
    }
}
