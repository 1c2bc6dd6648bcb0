/*
 * Keeps the assignments of device channels to favorites and groups in chn_list (nType 1, local)
 * and chn_list_cloud (nType 0, cloud), inside the same SQLite file that FavoriteChannelDbManager
 * uses. Each public method takes this class's own lock, points the static tableName at a table
 * through selectTable, opens the file, runs its statement and closes it. saveFavorite clears a
 * device's row within a group before inserting, and the query methods map rows to ChannelRecord by
 * column name. The column probes and addScjIdColumn/addColumn let callers inspect and extend the
 * table layout. Failures are printed and become false, -1 or the rows read so far.
 */
package com.valbevan.vssmobile.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.model.ChannelRecord;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDbManager
{
    /**
     * selectTable sets this before each statement and every method shares it, which is why all of
     * them synchronize on lock.
     */
    private static String                 tableName = "chn_list";                // 当前操作的表
    private static String                 favoriteTable = "chn_list";           // 表名
    /**
     * Evaluates to chn_list_cloud; declared after favoriteTable so the concatenation sees its
     * value.
     */
    private static String                 cloudFavoriteTable = favoriteTable + "_cloud";           // 表名
    // 建表语句
    private static String                 createFavoriteTableSql = "CREATE TABLE " + favoriteTable + " (djlsh integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
                                                                        + "dev_id integer," 
                                                                        +"selectChnNum integer,"
                                                                        + "fav_id integer,"
                                                                        + "scj_id integer"
                                                                        + ");";
    // 建表语句
    private static String                 createCloudFavoriteTableSql = "CREATE TABLE " + cloudFavoriteTable + " (djlsh integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
                                                                                        + "dev_id integer," 
                                                                                        +"selectChnNum integer,"
                                                                                        + "fav_id integer,"
                                                                                        + "scj_id integer"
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
        // Same path as FavoriteChannelDbManager.getDbPath, so these tables sit beside channellist
        // in one database file.
        String result = AppContext.getInstance().getDatabaseDir() + "/zeno_favorites_1_0.sqlite";
        Logger.i("zyx_20170114","数据库路径"+result);
        return result;
    }
   
    
    /**
     * 收藏
     * @param nType 0：云视通；1：本地
     * @param nFavoriteId 收藏夹ID
     * @param nDevId 设备ID
     * @param nChannelNum 通道号
     * @param nScj 分组ID
     */
    public static boolean saveFavorite(int nType, int nFavoriteId, int nDevId, int nChannelNum, int nScj, String uuid) 
    {
        synchronized (lock)
        {
            try 
            {
                selectTable(nType);
                // A channel number or favorite id of 0 or below is rejected before the database is
                // opened. The device id, group and uuid are not checked.
                if(nChannelNum<=0||nFavoriteId<=0){
                    return false;
                }
                
                SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                
                final String delete="delete from "+tableName;
                // The delete ignores fav_id, so after saveFavorite the device has one row in that
                // group whichever favorite it belonged to. For example, saving device 5 in group 1
                // for favorite 2 also removes its group-1 row from favorite 3.
                String sql = delete + " where dev_id = " + nDevId + " and scj_id = " + nScj;        // 默认情况
                Object[] deleteArgs = new Object[0];
                // Cloud favorites key on uuid instead of dev_id, with uuid bound as an argument.
                if (nType == 0)
                {
                    sql = delete + " where uuid = ? and scj_id = " + nScj;
                    deleteArgs = new Object[]{uuid};
                }
                db.execSQL(sql, deleteArgs);
                
                // Inserts into a uuid column that the CREATE statements above do not define; the
                // column lists given to checkTables name uuid.
                String sql2="insert into "+tableName+" (dev_id,selectChnNum,fav_id,scj_id,uuid)";
                // Worked values: nDevId 5, nChannelNum 4, nFavoriteId 2 and nScj 1 give VALUES
                // (5,4,2,1,?), with uuid bound to the placeholder.
                String sql3=sql2+"VALUES ("+nDevId+","+nChannelNum+","+nFavoriteId+","+nScj+",?)";
                db.execSQL(sql3, new Object[]{uuid});
                
                db.close();
                return true;
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
            return false;
        }
    }
    
    /**
     * 删除收藏夹的布局
     * @param nType 0：表chn_list_cloud；1：表chn_list
     * @param id 设备ID
     */
    public static boolean deleteFavorite(int nType, int id, String uuid)
    {
        synchronized (lock)
        {
            try
            {
                selectTable(nType);
                // Local deletes need a positive id and cloud deletes a non-blank uuid. uuid is
                // trimmed unless nType is 1 and id is 0 or below. In every other case a null uuid
                // throws here, and the catch returns false.
                if ((id<=0 && nType == 1) || (uuid.trim().length() == 0 && nType == 0))
                {
                    return false;
                }
                SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                String delete = "delete from "+tableName;
                
                // Removes every row of the device or uuid, across all favorites and groups.
                String sql = delete + " where dev_id = "+ id;       // 本地收藏夹
                Object[] args = new Object[0];
                if (nType == 0)
                {
                    sql = delete + " where uuid = ?";          // 云视通收藏夹
                    args = new Object[]{uuid};
                }

                db.execSQL(sql, args);
                db.close();
                return true;
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
            return false;
        }
    }
    
    /**
     * 根据布局ID获取相应布局的通道信息
     * @param nType 0：表chn_list_cloud；1：表chn_list
     * @param scj_id 收藏ID（fav_id）
     * @return
     */
    public static List<ChannelRecord> queryFavoritesByFavId(int nType, int scj_id)
    {
        synchronized (lock)
        {
            List<ChannelRecord> result = new ArrayList<ChannelRecord>();
            try
            {
                // -1 tells the two-argument query to skip the group filter. Entering the same lock
                // again from this thread is allowed because Java monitors are reentrant.
                result = queryFavoritesByFavIdAndScjId(nType, scj_id, -1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 根据布局ID和分组ID获取相应布局的通道信息
     * @param nType 0：表chn_list_cloud；1：表chn_list
     * @param scj_id 收藏ID（fav_id）
     * @param nScjId 分组ID
     * @return
     */
    public static List<ChannelRecord> queryFavoritesByFavIdAndScjId(int nType, int scj_id, int nScjId)
    {
        synchronized (lock)
        {
            List<ChannelRecord> result = new ArrayList<ChannelRecord>();
            try
            {
                selectTable(nType);
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                Cursor cursor;
                // -1 is the no-filter marker, so a group whose id is -1 cannot be selected on its
                // own.
                if (nScjId == -1)           // 不传分组ID
                {
                    // The parameter scj_id carries a fav_id value; for example, 7 gives the
                    // selection "fav_id = 7".
                    cursor = db.query(tableName, null, "fav_id = " + scj_id, null, null, null, null, null);
                }
                else                        
                {
                    cursor = db.query(tableName, null, "fav_id = " + scj_id + " and scj_id= " + nScjId, null, null, null, null, null);
                }
                
                while (cursor != null && cursor.moveToNext())
                {
                    ChannelRecord tempRecord = new ChannelRecord();
                    // Columns are looked up by name, so ones added later through addScjIdColumn or
                    // addColumn can sit anywhere. A missing column yields index -1, the read
                    // throws, and the rows gathered so far are returned.
                    tempRecord.setDjlsh((cursor.getInt(cursor.getColumnIndex("djlsh"))));
                    tempRecord.setDevId(cursor.getInt(cursor.getColumnIndex("dev_id")));
                    tempRecord.setSelectChnNum(cursor.getInt(cursor.getColumnIndex("selectChnNum")));
                    tempRecord.setFavId(cursor.getInt(cursor.getColumnIndex("fav_id")));
                    tempRecord.setScjId(cursor.getInt(cursor.getColumnIndex("scj_id")));
                    tempRecord.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    result.add(tempRecord);
                }
                cursor.close();
                db.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Returns every row of the selected table as ChannelRecord, with no fav_id or group filter. On
     * an exception, the rows read until then are returned.
     */
    public static List<ChannelRecord> queryAllFavorites(int nType)
    {
        synchronized (lock)
        {
            List<ChannelRecord> result = new ArrayList<ChannelRecord>();
            try
            {
                selectTable(nType);
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                Cursor cursor = db.query(tableName, null, null, null, null, null, null, null);

                while (cursor != null && cursor.moveToNext())
                {
                    ChannelRecord tempRecord = new ChannelRecord();
                    // Columns are read by name, so the stored group id and uuid are kept.
                    tempRecord.setDjlsh(cursor.getInt(cursor.getColumnIndex("djlsh")));
                    tempRecord.setDevId(cursor.getInt(cursor.getColumnIndex("dev_id")));
                    tempRecord.setSelectChnNum(cursor.getInt(cursor.getColumnIndex("selectChnNum")));
                    tempRecord.setFavId(cursor.getInt(cursor.getColumnIndex("fav_id")));
                    tempRecord.setScjId(cursor.getInt(cursor.getColumnIndex("scj_id")));
                    tempRecord.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    result.add(tempRecord);
                }
                cursor.close();
                db.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }
    }
    
    
    /**
     * 获取分组ID字段索引
     * @return 字段的索引号，不存在时为-1
     */
    public static int getScjIdColumnIndex(int nType)
    {
        synchronized (lock)
        {
            int result = -1;
            try
            {
                selectTable(nType);
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                Cursor cursor = db.query(tableName, null, null, null, null, null, null, null);
                // -1 means the table has no scj_id column, which addScjIdColumn can add; it is
                // also -1 when the query itself failed.
                result = cursor.getColumnIndex("scj_id");
                cursor.close();
                db.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 获取字段索引
     * @param nType 0：云视通；1：本地
     * @param fieldName 字段名称
     * @return
     */
    public static int getColumnIndex(int nType, String fieldName)
    {
        synchronized (lock)
        {
            int result = -1;
            try
            {
                selectTable(nType);
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // Same probe as getScjIdColumnIndex for any column name: -1 when absent or on
                // failure.
                Cursor cursor = db.query(tableName, null, null, null, null, null, null, null);
                result = cursor.getColumnIndex(fieldName);
                cursor.close();
                db.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 清空表chn_list或chn_list_cloud
     * @param nType 0：云视通；1：本地
     */
    public static boolean clearFavorites(int nType)
    {
        synchronized (lock)
        {
            try
            {
                selectTable(nType);
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                String delete="delete from "+tableName;
                // No where clause, so every favorite and group of the chosen type is removed.
                db.execSQL(delete);
                db.close();
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            // Reports false when the delete threw.
            return false;
        }
    }
    /**
     * 增加scj_id字段
     * 
     * @return true：成功；false：失败；
     */
    public static boolean addScjIdColumn(int nType)
    {
        synchronized (lock)
        {
            try
            {
                selectTable(nType);
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // SQLite throws when scj_id already exists, so a second call returns false.
                // getScjIdColumnIndex tells the two states apart beforehand.
                String alertSql = "ALTER TABLE " + tableName + " ADD scj_id integer";
                db.execSQL(alertSql);
                db.close();
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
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
            try
            {
                selectTable(nType);
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // Unlike FavoriteChannelDbManager.addColumn, the name is not quoted and the type
                // is varchar(20).
                String alertSql = "ALTER TABLE " + tableName + " ADD " + fieldName + " varchar(20)";
                db.execSQL(alertSql);
                db.close();
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * 选择一个表
     * @param nType 0：云视通；1：本地
     */
    private static void selectTable(int nType)
    {
        // Any nType other than 0 or 1 keeps the previous table.
        if (nType == 1)
        {
            tableName = favoriteTable;
        }
        else if (nType == 0)
        {
            tableName = cloudFavoriteTable;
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
                // The column spec uses name:type pairs split by semicolons. It lists uuid,
                // uuid_chn and ntype rather than the columns of createFavoriteTableSql.
                HandlerUtils.checkTable(dbPath, favoriteTable, "uuid:varchar;uuid_chn;ntype:integer", createFavoriteTableSql);
                HandlerUtils.checkTable(dbPath, cloudFavoriteTable, "uuid:varchar;uuid_chn;ntype:integer", createCloudFavoriteTableSql);
            }
            catch (Exception e)
            {
                Logger.i("zyx", "打开数据库出现异常" + " " + " FavoriteDBManager upVersion:" +e.toString());
                e.printStackTrace();
            }
            Logger.i("zyx", "FavoriteDBManager" + "数据库检测字段");
        }
    }
}
