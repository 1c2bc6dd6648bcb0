/*
 * Stores favourite group names as (scj_id, favorname) rows in favorchalist.db, in a local table or
 * a cloud table chosen by login mode. Each public instance method takes the shared lock, calls
 * selectTable to set the static activeTable, and then queries through the helper's database.
 * Exceptions are printed and swallowed, so callers get default results instead. The static
 * upgradeDb first runs migrateDb, which rewrites a legacy table keyed by _id into scj_id rows. It
 * then passes both tables, with their expected columns and create statements, to
 * HandlerUtils.checkTableColumns. getMaxId reads whichever table activeTable last pointed at.
 */
package com.valbevan.vssmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class FavorChaDbManager {
	
	/**
	 * Overwritten by every getInstance call, whether or not the singleton already exists.
	 */
	private static String userId = "";
	/**
	 * Built once by the private constructor from the first caller's context and key.
	 */
	private static FavorChaDbHelper dbHelper;
	private static FavorChaDbManager instance;
	/**
	 * Shared static state written by selectTable and by the helper's onCreate, so its value at
	 * query time depends on the last call made under the lock.
	 */
	private static String activeTable = "favorchalist";// 保存可中的通道信息表
	private static String favorChaTable = "favorchalist";// 保存可中的通道信息表
	private static String cloudChaTable = "favorchalistCloud";// 保存可中的通道信息表
	private static final String createFavorChaSql = "create table if not exists "
            + favorChaTable
            + "(scj_id integer,favorname varchar(20))";
	private static final String createCloudChaSql = "create table if not exists "
            + cloudChaTable
            + "(scj_id integer, favorname varchar(20))";
	/**
	 * A distinct String object created with new, used as the monitor for every database call here
	 * and in the helper's onUpgrade.
	 */
	private static String lock = new String();
	/**
	 * Cached path, which stays null until AppContext reports a database directory.
	 */
	private static String dbPath = null;
	
	/**
	 * Lazily creates the singleton, so only the first call's context and key reach the helper.
	 */
	public static FavorChaDbManager getInstance(Context context,
			String userkey) {
		userId = userkey;
		if (instance == null) {
			instance = new FavorChaDbManager(context,userkey);
		}
		return instance;
	}
	
	/**
	 * Returns the previously cached path when AppContext has no database directory, which is null
	 * on a first call.
	 */
	private static String getDbPath(){
		if(null != AppContext.getInstance().getDatabaseDir()){
			dbPath = AppContext.getInstance().getDatabaseDir() + "/favorchalist.db";
		}
		return dbPath;
	}
	

	private FavorChaDbManager(Context context, String userKey) {
		dbHelper = new FavorChaDbHelper(context, userKey);
	}
	
	/**
	 * 根据id删除可中通道
	 */
	public void deleteByScjId(int loginMode,int scjId) {
		// scjId is an int, so concatenating it into the SQL yields a plain number.
		synchronized (lock) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				selectTable(loginMode);
				db.execSQL("delete from " + activeTable + " where scj_id= "
						+ scjId);
				db.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 添加可中通道，名称已存在时返回-1
	 */
	public int addFavor(int loginMode,int scjId, String favorName,String mode) {
		int result = 1;
		synchronized (lock) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				selectTable(loginMode);
				ContentValues favorValues = new ContentValues();
				Cursor temp = db.query(activeTable, new String[] { "favorname"},
						"favorname=?", new String[] { favorName }, null, null,
						null);
				// This branch runs only when the query returned no cursor and mode is not "down".
				// It stores getMaxId() as the id and the default-name resource identifier as the
				// name.
				if (temp == null && !mode.equals("down")) {
					favorValues.put("scj_id", getMaxId());
					favorValues.put("favorname", R.string.home_favdev_default);
					db.insert(activeTable, null, favorValues);
					temp.close();
					db.close();
					return 1;
				}
				// 判断可中记录中是否已经有该名称
				if (!temp.moveToFirst()) {
					favorValues.put("scj_id", scjId);
					favorValues.put("favorname", favorName);
					db.insert(activeTable, null, favorValues);
				} else {
					result = -1;
				}
				temp.close();
				db.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 根据名称查找可中记录
	 */
	public com.valbevan.vssmobile.model.FavorNameInfo findByName(int loginMode,String favorName) {
		synchronized (lock) {
			com.valbevan.vssmobile.model.FavorNameInfo favorChaInfo = null;
			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				selectTable(loginMode);
				Cursor c = db.rawQuery(
						"select * from " + activeTable
								+ " where favorname=?",
						new String[] { favorName });
				if (c.moveToNext()) {
					String favorname = c.getString(c
							.getColumnIndex("favorname"));
					int routeScjId = c.getInt(c.getColumnIndex("scj_id"));
					favorChaInfo = new com.valbevan.vssmobile.model.FavorNameInfo(
							favorname);
					favorChaInfo.setId(routeScjId);
				}
				c.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return favorChaInfo;
		}
	}
	
	/** 
	 * 查询可中的所有信息，按名称排序
	 */
	public List<com.valbevan.vssmobile.model.FavorNameInfo> listAll(int loginMode) {
		synchronized (lock) {
			List<com.valbevan.vssmobile.model.FavorNameInfo> favorNames = new ArrayList<com.valbevan.vssmobile.model.FavorNameInfo>();
			List<com.valbevan.vssmobile.model.FavorNameInfo> sortList = new ArrayList<com.valbevan.vssmobile.model.FavorNameInfo>();
			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				selectTable(loginMode);
				Cursor c = db.query(activeTable, null, null, null, null, null, "scj_id", null);
				while (c != null && c.moveToNext()) {
					com.valbevan.vssmobile.model.FavorNameInfo favorNameInfo = new com.valbevan.vssmobile.model.FavorNameInfo();
					favorNameInfo.setFavorName(c.getString(c.getColumnIndex("favorname")));
					favorNameInfo.setId(c.getInt(c.getColumnIndex("scj_id")));
					sortList.add(favorNameInfo);
				}
				if (sortList != null) {
					// Each pass j moves the largest remaining name to index size-1-j. mChannelInfo
					// is only the swap temporary, and its value from get(j) is replaced before
					// use.
					for (int j = 0; j < sortList.size() - 1; j++) {
						for (int i = 0; i < sortList.size() - 1 - j; i++) {
							String name = sortList.get(i).getFavorName();
							com.valbevan.vssmobile.model.FavorNameInfo mChannelInfo = sortList.get(j);
							if (name.compareTo(sortList.get(i + 1)
									.getFavorName()) > 0) {
								mChannelInfo = sortList.get(i);
								sortList.set(i, sortList.get(i + 1));
								sortList.set(i + 1, mChannelInfo);
							}
						}
					}
				}
				if (sortList != null) {
					favorNames.clear();
					favorNames.addAll(sortList);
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
	 * 修改名称
	 */
	public boolean updateName(int loginMode,int scjId,String newName) {
		synchronized (lock) {
			boolean result = true;
			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				selectTable(loginMode);
				ContentValues updateValue = new ContentValues();
				updateValue.put("favorname", newName);
				db.update(activeTable, updateValue, "scj_id = ?",
						new String[] { String.valueOf(scjId) });
				db.close();
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			return result;
		}
	}

	/** 
	 * 删除所有可中记录
	 */
	public void clearAll(int loginMode) {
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
			activeTable = favorChaTable;
		} else if (loginMode == 0) {
			activeTable = cloudChaTable;
		}
	}

	/**
	 * 数据库帮助类
	 */
	private class FavorChaDbHelper extends SQLiteOpenHelper {
		public String mKey = "";
		public FavorChaDbHelper(Context context, String userkey) {
			super(context, "favorchalist" + ".db", null, 1);
			mKey = userkey;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			activeTable = favorChaTable;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			synchronized (lock) {
				try {
					// The old table is renamed aside and then dropped. Because onCreate creates
					// nothing, the favorchalist rows do not survive this path.
					db.execSQL("ALTER TABLE favorchalist RENAME TO _favorchalist");
					onCreate(db);
					db.execSQL("drop table if exists _favorchalist");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/** 
	 * 获取当前表最大的scj_id加1
	 */
	public int getMaxId(){
		int maxid = 0;
		synchronized (lock) {
			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Cursor c;
				c = db.rawQuery("select MAX(scj_id) from " + activeTable, null);
				if (c != null) {
					while (c.moveToNext()) {
						maxid = c.getInt(0);
					}
				}
				maxid = maxid + 1;
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return maxid;
	}
	
	/**
	 * Migrates first, then checks the cloud table and the local table in that order. Failures are
	 * logged and swallowed.
	 */
	public static void upgradeDb(){
		synchronized (lock) {
			try {
				String path = getDbPath();
				migrateDb(path);
				HandlerUtils.checkTableColumns(path,cloudChaTable,"scj_id:integer;favorname:varchar(20)",createCloudChaSql);
				HandlerUtils.checkTableColumns(path,favorChaTable,"scj_id:integer;favorname:varchar(20)",createFavorChaSql);
			} catch (Exception e) {
				Logger.i("dbg", "打开数据库出现异常  FavorChaDBManager upVersion:"+e.toString());
				e.printStackTrace();
			}
			Logger.i("dbg", "FavorChaDBManager数据库检测字段");
	    }
	}
	
	/**迁移数据库*/
	public static boolean migrateDb(String  dbPath){
		synchronized (lock) {
			try {
				SQLiteDatabase sldb = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
				Cursor c = null;
				Cursor temp = null;
				try {
					temp = sldb.query(favorChaTable, null, null, null, null, null, null, null);
				} catch (Exception e) {
					temp = null;
				}
				//查询出旧数据库所有设备
				ContentValues favorValues = new ContentValues();
				List<FavorNameInfo> favorChas = new ArrayList<FavorNameInfo>();
				if(null != temp && temp.getColumnIndex("_id") != -1){
					AppConfig.favorChaTableMigrated = true;
					while (temp != null && temp.moveToNext()) {
						FavorNameInfo favorChaInfo = new FavorNameInfo();
						favorChaInfo.setFavorName(temp.getString(temp.getColumnIndex("favorname")));
						favorChaInfo.setId(temp.getInt(temp.getColumnIndex("_id")));
						favorChas.add(favorChaInfo);
					}
					try {
						sldb.execSQL("DROP TABLE " + favorChaTable);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
					try {
						db.execSQL(createFavorChaSql);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						c = db.query(favorChaTable, null, null, null, null, null, null, null);
					} catch (Exception e) {
						c = null;
					}
					//将旧数据库的用户设备放入新的数据库
					if(null != c){
						for (FavorNameInfo favorChaInfo : favorChas) {
							// Inserts only while cursor c, taken from the recreated table, has no
							// first row.
							if(!c.moveToFirst()){
								// Legacy id 1 maps to scj_id 0, and other ids keep their value.
								if(favorChaInfo.getId() == 1){
									favorValues.put("scj_id", 0);
									favorValues.put("favorname", favorChaInfo.getFavorName());
								}else{
									favorValues.put("scj_id", favorChaInfo.getId());
									favorValues.put("favorname", favorChaInfo.getFavorName());
								}
								db.insert(favorChaTable, null, favorValues);
							}
						}
					}
					c.close();
					db.close();
					temp.close();
					sldb.close();
					return true;
				}
				if (null != temp) {
					temp.close();
				}
				sldb.close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		    return false;
		}
	}

}
