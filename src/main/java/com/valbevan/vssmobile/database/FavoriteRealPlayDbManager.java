/*
 * Reads and deletes saved real-play layouts in the fav_realplay table of its own fav_realplay.db,
 * which a SQLiteOpenHelper creates on first open. getInstance builds the single manager, and its
 * constructor stores the helper in a static field. queryRealPlays is static but reads that field,
 * so getInstance must run before it. Every method locks on one object, gets a database from the
 * helper, runs its statement and closes it.
 */
package com.valbevan.vssmobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valbevan.vssmobile.model.FavoriteLayout;

import java.util.ArrayList;
import java.util.List;

public class FavoriteRealPlayDbManager 
{
    private static FavoriteRealPlayDbManager       instance;
    
    private static RealPlayDbHelper               dbHelper;
    
    /**
     * A non-static inner class, so it needs an enclosing manager and is built in the constructor.
     * With version 1 and an empty onUpgrade, the table layout comes only from onCreate.
     */
    private class RealPlayDbHelper extends SQLiteOpenHelper
    {
        public RealPlayDbHelper(Context context)
        {
            super(context, "fav_realplay.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Runs when the helper first creates the database file; "if not exists" keeps it from
            // failing on a table already there.
            String createRealPlayTable = "create table if not exists fav_realplay(" 
                    + "real_id integer," 
                    + "real_name varchar(30)," 
                    + "ntype integer," 
                    + "win_num\tinteger," 
                    + "the_num integer," 
                    + "djlsh integer,"
                    + "uuid varchar(20),"
                    + "channel\tinteger,"
                    + "stream integer"
                    + ")";
            db.execSQL(createRealPlayTable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {

        }
    }
    
    public static FavoriteRealPlayDbManager getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new FavoriteRealPlayDbManager(context);
        }
        return instance;
    }
    
    private FavoriteRealPlayDbManager(Context context)
    {
        super();
        // getInstance only calls this while instance is null, so in that path the static helper is
        // set once.
        dbHelper = new RealPlayDbHelper(context);
    }
    
    /**
     * 线程锁对象
     */
    private static String lock=new String();
    /**
     * @param nType 类型
     * @return List<FavoriteLayout>
     */
    public static List<FavoriteLayout> queryRealPlays(int nType)
    {
        synchronized (lock) 
        {
            List<FavoriteLayout> favoriteLayoutList=new ArrayList<FavoriteLayout>();
            
            try 
            {
                // If getInstance was never called, dbHelper is null. The exception lands in the
                // catch and an empty list comes back.
                SQLiteDatabase db=dbHelper.getReadableDatabase();
                
                // SQLite column names ignore case, so "nType" matches the ntype column; for
                // example, nType 1 gives the selection "nType = 1".
                String query="nType"+" = "+nType;
                Cursor cursor=db.query("fav_realplay",null,query,null,null,null,null,null);
                
                while (cursor!=null&&cursor.moveToNext()) 
                {
                    FavoriteLayout favoriteLayout=new FavoriteLayout();
                    
                    // All nine columns are read by name, so their order in the CREATE statement
                    // does not matter here.
                    favoriteLayout.setRealId(cursor.getInt(cursor.getColumnIndex("real_id")));
                    favoriteLayout.setRealName(cursor.getString(cursor.getColumnIndex("real_name")));
                    favoriteLayout.setNType(cursor.getInt(cursor.getColumnIndex("ntype")));
                    favoriteLayout.setWinNum(cursor.getInt(cursor.getColumnIndex("win_num")));
                    favoriteLayout.setTheNum(cursor.getInt(cursor.getColumnIndex("the_num")));
                    favoriteLayout.setDjlsh(cursor.getInt(cursor.getColumnIndex("djlsh")));
                    favoriteLayout.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    favoriteLayout.setChannel(cursor.getInt(cursor.getColumnIndex("channel")));
                    favoriteLayout.setStream(cursor.getInt(cursor.getColumnIndex("stream")));
                    
                    favoriteLayoutList.add(favoriteLayout);
                }
                cursor.close();
                db.close();
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
            
            return favoriteLayoutList;
        }
    }
    
    /**
     * @param uuid
     * @param nType
     */
    public void deleteByUuidAndType(String uuid, int nType)
    {
        synchronized (lock) 
        {
            try 
            {
                SQLiteDatabase db=dbHelper.getReadableDatabase();
                
                // Both values go in as string bind arguments. Every layout row with that uuid and
                // type is removed.
                db.delete("fav_realplay", "uuid=? and ntype=?", new String[]{uuid,Integer.toString(nType)});
                db.close();
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
    }
    public void deleteByIdAndType(int id, int nType)
    {
        synchronized (lock) 
        {
            try 
            {
                SQLiteDatabase db=dbHelper.getReadableDatabase();
                
                // Matches on the djlsh column together with the type, and removes every row that
                // has both values.
                db.delete("fav_realplay","djlsh=? and ntype=?",new String[]{Integer.toString(id),Integer.toString(nType)});
                db.close();
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
    }
}
