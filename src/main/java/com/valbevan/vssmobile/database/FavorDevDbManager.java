/*
 * Stores favourite device group entries as (scj_id, favorname) rows in favordevlist.db, in a local
 * table or a cloud table picked by login mode. The helper's onCreate creates both tables and seeds
 * each one with scj_id 0, named with the key passed to the first getInstance. The instance methods
 * take the shared lock and call selectTable before querying. The static upgradeDb migrates a
 * legacy _id table and then passes both tables to HandlerUtils.checkTableColumns.
 */
package com.valbevan.vssmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.model.DeviceGroupEntry;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class FavorDevDbManager {
	
	private static String userId = "";
	private static FavorDevDbHelper dbHelper;
	private static FavorDevDbManager instance;
	/**
	 * An instance field here, written by selectTable and by the helper's onCreate.
	 */
	private String activeTable = "favordevlist";// 保存可中的设备信息表
	private static String devTable = "favordevlist";// 保存可中的设备信息表
	private static String cloudDevTable = "favordevlistCloud";// 保存可中的设备信息表
	private static final String createDevSql = "create table if not exists "
            + devTable
            + "(scj_id integer,favorname varchar(20))";
	private static final String createCloudDevSql = "create table if not exists "
            + cloudDevTable
            + "(scj_id integer,favorname varchar(20))";
	/**
	 * A distinct String object used as the monitor by listAll, clearAll, upgradeDb and onUpgrade.
	 */
	private static String lock = new String();
	
	/**
	 * Only the first call creates the helper; later calls just overwrite userId.
	 */
	public static FavorDevDbManager getInstance(Context context,
			String userkey) {
		userId = userkey;
		if (instance == null) {
			instance = new FavorDevDbManager(context,userkey);
		}
		return instance;
	}
	
	/**
	 * Builds the path from AppContext's database directory without checking it for null.
	 */
	private static String getDbPath(){
		return AppContext.getInstance().getDatabaseDir() + "/favordevlist.db";
	}

	private FavorDevDbManager(Context context, String userkey) {
		dbHelper = new FavorDevDbHelper(context, userkey);
	}

	/** 
	 * 查询可中的所有设备
	 */
	public List<com.valbevan.vssmobile.model.DeviceGroupEntry> listAll(int loginMode) {
		synchronized (lock) {
			List<com.valbevan.vssmobile.model.DeviceGroupEntry> favorNames = new ArrayList<com.valbevan.vssmobile.model.DeviceGroupEntry>();
			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				selectTable(loginMode);
				Cursor c = db.query(activeTable, null, null, null, null, null,
						"scj_id", null);
				while (c != null && c.moveToNext()) {
					com.valbevan.vssmobile.model.DeviceGroupEntry favorNameInfo = new com.valbevan.vssmobile.model.DeviceGroupEntry();
					favorNameInfo.setFavorName(c.getString(c.getColumnIndex("favorname")));
					favorNameInfo.setId(c.getInt(c.getColumnIndex("scj_id")));
					favorNames.add(favorNameInfo);
				}
				c.close();
				db.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return favorNames;
		}
	}

	/** 
	 * 清空数据库
	 */
	public  void clearAll(int loginMode) {
		synchronized (lock) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				selectTable(loginMode);
				db.delete(activeTable, null, null);
				db.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 *登录方式选择表
	 */
	private void selectTable(int loginMode) {
		if (loginMode == 1) {
			activeTable = devTable;
		} else if (loginMode == 0) {
			activeTable =cloudDevTable;
		}
	}

	/**
	 * 数据库帮助类
	 */
	private class FavorDevDbHelper extends SQLiteOpenHelper {
		// 建表时写入的默认收藏名称
		public String ownerKey="";
		
		public FavorDevDbHelper(Context context, String userkey) {
			super(context, "favordevlist" + ".db", null, 1);
			ownerKey = userkey;
		}

		/**
		 * Runs when the database file is first created. One ContentValues is reused, so both
		 * tables receive the identical seed row, for example (0, "user42").
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			//创建设备表
			db.execSQL(createDevSql);
			//创建云设备表
			db.execSQL(createCloudDevSql);
			ContentValues initValues = new ContentValues();
			initValues.put("scj_id", 0);
			initValues.put("favorname", ownerKey);
			db.insert(devTable, null, initValues);
			db.insert(cloudDevTable, null, initValues);
			activeTable = devTable;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Drops only the local table before onCreate recreates any missing table and inserts
			// the seed rows.
			synchronized (lock) {
				try {
					db.execSQL("drop table if exists " + devTable);
					onCreate(db);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Migrates first, then checks the cloud table and the local table; exceptions are only logged.
	 */
	public static void upgradeDb(){
		synchronized (lock) {
			try {
				String path = getDbPath();
				migrateDb(path);
				HandlerUtils.checkTableColumns(path,cloudDevTable,"scj_id:integer;favorname:varchar(20)",createCloudDevSql);
				HandlerUtils.checkTableColumns(path,devTable,"scj_id:integer;favorname:varchar(20)",createDevSql);
			} catch (Exception e) {
				Logger.i("dbg", "打开数据库出现异常  FavorDevDBManager upVersion:"+e.toString());
				e.printStackTrace();
			}
			Logger.i("dbg", "FavorDevDBManager数据库检测字段");
		}
    }
	
	/**迁移数据库*/
	public static boolean migrateDb(String dbPath){
		try {
			SQLiteDatabase sldb = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			Cursor c = null;
			Cursor temp = null;
			try {
				temp = sldb.query(devTable, null, null, null, null, null, null, null);
			} catch (Exception e) {
				temp = null;
			}
			//查询出旧数据库所有设备
			ContentValues favorValues = new ContentValues();
			List<DeviceGroupEntry> favorDevs = new ArrayList<DeviceGroupEntry>();
			if(null != temp && temp.getColumnIndex("_id") != -1){
				AppConfig.favorDevTableMigrated = true;
				while (temp != null && temp.moveToNext()) {
					DeviceGroupEntry devGroupEntryInfo = new DeviceGroupEntry();
					devGroupEntryInfo.setFavorName(temp.getString(temp.getColumnIndex("favorname")));
					devGroupEntryInfo.setId(temp.getInt(temp.getColumnIndex("_id")));
					favorDevs.add(devGroupEntryInfo);
				}
				try {
					sldb.execSQL("DROP TABLE " + devTable);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// The first handle is closed in finally, so it is released before the database
					// is reopened.
					sldb.close();
				}
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
				try {
					db.execSQL(createDevSql);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					c = db.query(devTable, null, null, null, null, null, null, null);
				} catch (Exception e) {
					c = null;
				}
				//将旧数据库的用户设备放入新的数据库
				if(null != c){
					for (DeviceGroupEntry devGroupEntryInfo : favorDevs) {
						if(!c.moveToFirst()){
							// Legacy id 1 becomes scj_id 0, the id onCreate gives the seeded
							// default row.
							if(devGroupEntryInfo.getId() == 1){
								favorValues.put("scj_id", 0);
								favorValues.put("favorname", devGroupEntryInfo.getFavorName());
							}else{
								favorValues.put("scj_id", devGroupEntryInfo.getId());
								favorValues.put("favorname", devGroupEntryInfo.getFavorName());
							}
							db.insert(devTable, null, favorValues);
						}
					}
				}
				c.close();
				db.close();
			} else {
				if (null != temp) {
					temp.close();
				}
				sldb.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

}
