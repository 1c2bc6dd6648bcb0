/*
 * Stores favorite channel entries in two tables of one SQLite file: channellist for local
 * favorites (nType 1) and channellist_cloud for cloud favorites (nType 0). Each public method
 * takes the class lock, calls selectTable to point the static tableName at one of the two tables,
 * opens the file from getDbPath, runs its statement and closes the database again. No connection
 * is kept between calls. Write methods swallow exceptions and report the outcome as a boolean, and
 * query methods return the rows read before any failure. checkTables hands both table layouts and
 * their CREATE statements to HandlerUtils.checkTable.
 */
package com.valbevan.vssmobile.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.model.ChannelInfo2;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class FavoriteChannelDbManager
{
    /**
     * Table the next statement runs against. selectTable sets it and every method reads it
     * afterwards, so it only has a defined value inside the lock.
     */
    private static String                 tableName = "channellist";                // 当前操作的表
    private static String                 channelTable = "channellist";           // 表名
    /**
     * Evaluates to channellist_cloud. It must stay after channelTable because static fields
     * initialise in textual order; placed earlier it would read channelTable as null.
     */
    private static String                 cloudChannelTable = channelTable + "_cloud";           // 表名
    // 建表语句
    private static String                 createChannelTableSql = "CREATE TABLE " + channelTable + " (djLsh integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
                                                                        + "dev_id integer," 
                                                                        +"chn_num integer,"
                                                                        + "scj_id integer,"
                                                                        + "dev_chn varchar,"                // 设备.通道
                                                                        + "uuid varchar"                    // uuid:设备序列号
                                                                        + ");";
    // 建表语句
    private static String                 createCloudChannelTableSql = "CREATE TABLE " + cloudChannelTable + " (djLsh integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
                                                                        + "dev_id integer," 
                                                                        +"chn_num integer,"
                                                                        + "scj_id integer,"
                                                                        + "dev_chn varchar,"                // 设备.通道
                                                                        + "uuid varchar"                    // uuid:设备序列号
                                                                        + ");";

    // 线程锁对象
    private static String lock = new String();

    /**
     * 获取数据库路径
     * 
     * @return
     */
    private static String getDbPath()
    {
        // Same file name as FavoriteDbManager uses, so the channellist tables and the chn_list
        // tables live in one SQLite file under the app database directory.
        String result = AppContext.getInstance().getDatabaseDir() + "/zeno_favorites_1_0.sqlite";
        Logger.i("zyx_20170114","数据库路径"+result);
        return result;
    }
   
   
    /**
     * 添加收藏（先删除原有覆盖添加）
     * 
     * @param nType
     *            0：云视通收藏夹；1：本地收藏夹
     * @param channelRecord
     *            通道记录
     * @param devId
     *            分组编号（scj_id）
     */
    public static boolean replaceChannel(int nType, ChannelInfo2 channelRecord, int devId)
    {
        // Every method synchronizes on this one lock because tableName is a shared static that
        // selectTable overwrites. Without the lock, one call could switch the table between
        // another call's selectTable and its statement.
        synchronized (lock)
        {
            SQLiteDatabase db = null;
            try
            {
                // Runs before the null check, so tableName switches even when the call then
                // returns false.
                selectTable(nType);
                if (channelRecord == null)
                {
                    return false;
                }
                // openOrCreateDatabase makes the file if needed but not the table. If the table is
                // missing, execSQL throws and the catch turns that into false.
                db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // 组织dev_chn
                String devChn = channelRecord.getDevId() + "." + channelRecord.getChnNum();
                String uuid = channelRecord.getUuid();
                int selectChnNum = channelRecord.getChnNum();
                
                // Delete-then-insert keeps one row per key. The local key is dev_chn plus group;
                // the cloud key is uuid, group and channel number.
                String sql = "delete from  " + tableName;                           // 先删除原有
                Object[] deleteArgs = new Object[0];
                // nType 1 matches on dev_chn, built above as devId + "." + chnNum; for example,
                // device 12 channel 3 gives "12.3". Any other nType takes the uuid branch.
                if (nType == 1)
                {
                    sql += " where dev_chn = '" + devChn + "'" + " and scj_id = " + devId;
                }
                else
                {
                    sql += " where uuid = ?" + " and scj_id = " + devId + " and chn_num = " + selectChnNum;      // 云视通收藏夹
                    deleteArgs = new Object[]{uuid};
                }
                db.execSQL(sql, deleteArgs);
                // The delete matches scj_id against the devId argument, but the inserted row takes
                // scj_id from channelRecord.getScjId(). When the two differ, the old row is looked
                // up under one group and the new row stored under the other.
                sql = "insert into " + tableName + " (dev_id,chn_num,scj_id,dev_chn,uuid)";             // 再增加
                String sql2 = sql + " VALUES (" + channelRecord.getDevId() + "," 
                                                + channelRecord.getChnNum() + "," 
                                                + channelRecord.getScjId() + ",'" 
                                                + devChn + "',?)";
                // uuid goes in as a bind argument while the numbers are concatenated into the
                // text. A null uuid stores SQL NULL.
                db.execSQL(sql2, new Object[]{channelRecord.getUuid()});
                    
                db.close();
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // db is still null when the failure happened before openOrCreateDatabase, hence
                // the null check before closing.
                if (db != null && db.isOpen()) db.close();
            }
            return false;
        }
    }

    /**
     * 添加收藏
     * 
     * @param nType
     *            0：云视通收藏夹；1：本地收藏夹
     * @param channelRecord
     *            对象
     */
    public static boolean insertChannel(int nType, ChannelInfo2 channelRecord)
    {
        synchronized (lock)
        {
            SQLiteDatabase db = null;
            try
            {
                // Table choice and null handling match replaceChannel: tableName switches first,
                // then a null record returns false.
                selectTable(nType);
                if (channelRecord == null)
                {
                    return false;
                }
                db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                
                // 组织dev_chn
                String devChn = channelRecord.getDevId() + "." + channelRecord.getChnNum();
                // Nothing is deleted first, unlike in replaceChannel. Inserting the same record
                // twice leaves two rows that differ only in the autoincrement djLsh.
                String sql = "insert into " + tableName + " (dev_id,chn_num,scj_id,dev_chn,uuid)";
                String sql2 = sql + " VALUES (" + channelRecord.getDevId() + "," 
                                                + channelRecord.getChnNum() + "," 
                                                + channelRecord.getScjId() + ",'" 
                                                + devChn + "',?)";
                db.execSQL(sql2, new Object[]{channelRecord.getUuid()});
                    
                db.close();
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (db != null && db.isOpen()) db.close();
            }
            return false;
        }
    }

    /**
     * 查询
     * 
     * @return
     */
    public static List<ChannelInfo2> queryChannels(int nType, int nGroup)
    {
        synchronized (lock)
        {
            // Filled row by row. If an exception stops the loop, the rows read so far are still
            // returned.
            List<ChannelInfo2> channelRecordList = new ArrayList<ChannelInfo2>();
            SQLiteDatabase db = null;
            try
            {
                selectTable(nType);
                db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // nGroup -1 selects every row. Any other value filters on scj_id; for example,
                // nGroup 4 builds the selection "scj_id=4".
                Cursor cursor = db.query(tableName, null, nGroup == -1 ? null : "scj_id" + "=" + nGroup, null, null, null, null, null);
                while (cursor != null && cursor.moveToNext())
                {
                    ChannelInfo2 channelRecord = new ChannelInfo2();
                    // Indexes 0 to 3 rely on the CREATE order djLsh, dev_id, chn_num, scj_id.
                    // dev_chn is not read back, and uuid is looked up by name.
                    channelRecord.setDjLsh(cursor.getInt(0));
                    channelRecord.setDevId(cursor.getInt(1));
                    channelRecord.setChnNum(cursor.getInt(2));
                    channelRecord.setScjId(cursor.getInt(3));
                    channelRecord.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    channelRecordList.add(channelRecord);
                }
                cursor.close();
                db.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (db != null && db.isOpen()) db.close();
            }
            return channelRecordList;
        }
    }

    /**
     * 查询所有通道
     * 
     * @return
     */
    public static List<ChannelInfo2> queryAllChannels(int nType)
    {
        synchronized (lock)
        {
            List<ChannelInfo2> channelRecordList = new ArrayList<ChannelInfo2>();
            SQLiteDatabase db = null;
            try
            {
                selectTable(nType);
                db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // Same row mapping as queryChannels, with no scj_id filter, so every group of the
                // selected type comes back.
                Cursor cursor = db.query(tableName, null, null, null, null, null, null, null);
                while (cursor != null && cursor.moveToNext())
                {
                    ChannelInfo2 channelRecord = new ChannelInfo2();
                    channelRecord.setDjLsh(cursor.getInt(0));         // 自增ID：djLsh
                    channelRecord.setDevId(cursor.getInt(1));         // 设备ID：dev_id
                    channelRecord.setChnNum(cursor.getInt(2));         // 通道号：chn_num
                    channelRecord.setScjId(cursor.getInt(3));         // 分组ID：scj_id
                    channelRecord.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));                      // 设备唯一ID
                    channelRecordList.add(channelRecord);
                }
                cursor.close();
                db.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (db != null && db.isOpen()) db.close();
            }
            return channelRecordList;
        }
    }
    /**
     * 删除一条收藏
     * 
     * @param nType
     *            0：云视通收藏夹；1：本地收藏夹
     * @param devId
     *            设备编号
     */
    public static boolean deleteChannel(int nType, int devId, String uuid)
    {
        synchronized (lock)
        {
            SQLiteDatabase db = null;
            try
            {
                selectTable(nType);
                // devId -1 is refused for both types, even though the cloud branch below never
                // uses devId.
                if (devId == -1)
                {
                    return false;
                }
                db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                String sql = "delete from " + tableName;
                Object[] args = new Object[0];

                // nType 0 removes every row for the uuid, across all groups and channels. Any
                // other value deletes by dev_id in whichever table selectTable left current.
                if (nType == 0)
                {
                    sql += " where uuid = ?";      // 云视通收藏夹
                    args = new Object[]{uuid};
                }
                else
                {
                    sql += " where dev_id = " + devId;          // 本地收藏夹
                }
                db.execSQL(sql, args);

                db.close();
                return true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                if (db != null && db.isOpen()) db.close();
            }
            return false;
        }
    }
    /**
     * Deletes the rows for one channel in one group: by dev_id for nType 1 and by uuid for nType
     * 0, each combined with chn_num and scj_id. For any other nType no where clause is added and
     * selectTable keeps the previous table, so every row of that table is deleted. Returns false
     * only when an exception was thrown.
     */
    public static boolean deleteChannelByFilter(int nType, int devId, String uuid, int chnId, int scjId)
    {
        synchronized (lock)
        {
            // Starts true; only the catch flips it, so a delete that matches no rows still reports
            // true.
            boolean result = true;
            SQLiteDatabase db = null;
            try
            {
                selectTable(nType);
                db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                String sql = "delete from " + tableName;
                Object[] args = new Object[0];
                if (nType == 1)
                {
                    sql += " where dev_id = " + devId + " and chn_num= " + chnId + " and scj_id = " + scjId;
                }
                else if (nType == 0)
                {
                    sql += " where uuid = ? and chn_num= " + chnId + " and scj_id = " + scjId;      // 云视通收藏夹
                    args = new Object[]{uuid};
                }
                db.execSQL(sql, args);
                db.close();
            }
            catch (Exception e)
            {
                result = false;
                e.printStackTrace();
                if (db != null && db.isOpen()) db.close();
            }
            return result;
        }
    }

    /**
     * 删除通道分组之下的所有收藏
     * 
     * @param nType
     *            0：云视通收藏夹；1：本地收藏夹
     * @param devId
     *            分组编号（scj_id）
     */
    public static boolean deleteChannelsByScjId(int nType, int devId)
    {
        synchronized (lock)
        {
            SQLiteDatabase db = null;
            try
            {
                selectTable(nType);
                // Group 0 is refused. Every other value, negatives included, reaches the delete.
                if (devId == 0)
                {
                    return false;
                }
                db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                String sql = "delete from " + tableName;

                // Removes every favorite of the selected type in that group, whatever device or
                // channel.
                sql += " where scj_id = " + devId;
                db.execSQL(sql);

                db.close();
                return true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                if (db != null && db.isOpen()) db.close();
            }
            return false;
        }
    }

    /**
     * 获取字段索引
     * 
     * @return
     */
    public static int getColumnIndex(int nType, String fieldName)
    {
        synchronized (lock)
        {
            int result = -1;
            SQLiteDatabase db = null;
            try
            {
                selectTable(nType);
                db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // Queries the whole table only to read its column layout from the cursor. The
                // result is -1 when the column is absent or the query failed.
                Cursor cursor = db.query(tableName, null, null, null, null, null, null, null);
                result = cursor.getColumnIndex(fieldName);
                cursor.close();
                db.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (db != null && db.isOpen()) db.close();
            }
            return result;
        }
    }


    /**
     * 清空
     * @param nType
     */
    public static boolean clearChannels(int nType)
    {
        synchronized (lock)
        {
            SQLiteDatabase db = null;
            try
            {
                selectTable(nType);
                db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // No where clause, so every favorite of the selected type goes, across all groups.
                String sql = "delete from " + tableName;
                db.execSQL(sql);
                db.close();
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (db != null && db.isOpen()) db.close();
                return false;
            }
        }
    }
    

    /**
     * 增加字段
     * 
     * @param fieldName
     */
    public static boolean addColumn(int nType, String fieldName)
    {
        synchronized (lock)
        {
            SQLiteDatabase db = null;
            try
            {
                selectTable(nType);             // 选择要操作得的表
                db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // The column name is wrapped in single quotes and typed varchar. Adding a name
                // that already exists makes SQLite throw, which the catch reports as false.
                String alertSql = "ALTER TABLE " + tableName + " ADD '" + fieldName + "' varchar";
                db.execSQL(alertSql);
                db.close();
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (db != null && db.isOpen()) db.close();
            }
            return false;
        }
    }

    /**
     * 选择一个表
     * 
     * @param nType
     *            0：云视通收藏夹；1：本地收藏夹
     */
    private static void selectTable(int nType)
    {
        // Any nType other than 0 or 1 leaves tableName as the last call set it.
        if (nType == 1)
        {
            tableName = channelTable;
        }
        else if (nType == 0)
        {
            tableName = cloudChannelTable;
        }
    }


    /**
     * 检测数据库所有表、字段
     */
    public static void checkTables()
    {
        synchronized (lock)
        {
            try
            {
                String dbPath = getDbPath();
                // The third argument lists the expected columns as name:type pairs separated by
                // semicolons, matching createChannelTableSql. The fourth is the statement for
                // building the table.
                HandlerUtils.checkTable(dbPath, channelTable, "djLsh:integer;dev_id:integer;chn_num:integer;scj_id:integer;dev_chn:varchar;uuid:varchar", createChannelTableSql);
                HandlerUtils.checkTable(dbPath, cloudChannelTable, "djLsh:integer;dev_id:integer;chn_num:integer;scj_id:integer;dev_chn:varchar;uuid:varchar", createCloudChannelTableSql);
            }
            catch (Exception e)
            {
                Logger.i("zyx", "打开数据库出现异常" + " " + " FavoriteChannelInfoDBManager upVersion:" +e.toString());
                e.printStackTrace();
            }
            // Logged whether or not either checkTable call threw.
            Logger.i("zyx", "FavoriteChannelInfoDBManager" + "数据库检测字段");
        }
    }
}
