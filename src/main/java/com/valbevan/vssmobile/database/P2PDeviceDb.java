/*
 * Keeps a list of P2P devices in a local SQLite table named p2pdevice, with an in-memory copy and
 * a uuid lookup built over it. Public methods change the cached deviceList first, then call
 * rebuildIndex so uuidIndex positions match again, then write the row through private helpers that
 * each open and close the database. Every path locks on the shared static dbLock. That lock is
 * reentrant, so nested calls such as addDevice to updateDevice to updateDeviceRow do not block
 * themselves. ensureLoaded must run before the uuid-based methods see any stored devices.
 */
package com.valbevan.vssmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class P2PDeviceDb {

	private static int dbVersion =1;

	private P2PDbHelper dbHelper;

	private static P2PDeviceDb instance;
	private static boolean loaded = false;
	private static String dbLock = new String();

	/**
	 * Static scratch value, reset to 0 at the start of each nextDeviceNo call.
	 */
	private static int maxDeviceIndex = 0;
	/**
	 * Scans the mac text of every device from DeviceManager for "Device", parses the text after
	 * those six characters, and returns the highest number plus one. For example, "Device 7" gives
	 * " 7", trimmed to 7, so the result is 8. When no name matches, the result is 1.
	 */
	public static int nextDeviceNo() {
		maxDeviceIndex = 0;
		long start = System.currentTimeMillis();
		for (DeviceConfig config : DeviceManager.getInstance().getDevices2()){
			if(config.getMac().indexOf("Device")!=-1){
				int getNameIndex = HandlerUtils.parseInt(config.getMac().substring(config.getMac().indexOf("Device")+6).trim(),0);
				if(getNameIndex>maxDeviceIndex){
					maxDeviceIndex = getNameIndex;
				}
			}
		}
		long endTime = System.currentTimeMillis();
		Logger.info("jhk_20180302","时间 = "+(endTime-start));
		return maxDeviceIndex +1;
	}

	/**
	 * Path handed to HandlerUtils.createTable in createDatabase; the helper instead opens the
	 * database by the bare name "p2p.db".
	 */
	private static String getDbPath(){
		return AppContext.getInstance().getDbPath()+"/p2p.db";
	}


	private P2PDeviceDb(Context cxt) {
		dbHelper = new P2PDbHelper(cxt);
	}

	/**
	 * Lazy singleton with no locking; the Context is used only by the first call.
	 */
	public static P2PDeviceDb getInstance(Context cxt) {
		if (instance == null) {
			instance = new P2PDeviceDb(cxt);
		}
		return instance;
	}

	/**
	 * Returns null until getInstance has run once.
	 */
	public static P2PDeviceDb getExistingInstance(){
		return instance;
	}

	/**
	 * Stays null until ensureLoaded runs; clearAll empties it but never sets it back to null, so
	 * it is not reloaded later.
	 */
	private List<DeviceConfig> deviceList = null;

	/**
	 * Maps uuid to that device's position in deviceList, stored as a decimal string. Positions
	 * shift whenever deviceList changes, so every insert or removal must be followed by
	 * rebuildIndex.
	 */
	private HashMap<String , String> uuidIndex = new HashMap<>();

	/**
	 * we will need quick access to the list of devices. Also need to search
	 * through the list by uuid.
	 */

	private class P2PDbHelper extends SQLiteOpenHelper {
		public P2PDbHelper(Context context) {
			super(context, "p2p.db", null, dbVersion);
		}

		/**
		 * Column mapping used throughout: devname holds mac, online holds firmware, p2p holds
		 * device type, chnNum holds port, p2ptype holds channel count, photoPath holds remark, and
		 * isower holds the secure flag as 1 or 0. pushType and remark are never written here.
		 */
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists p2pdevice(djLsh integer primary key autoincrement,p2p varchar(1),pushType varchar(1),devname varchar(20),uuid varchar(8),userName varchar(20),passwd varchar(20),chnNum varchar(2),online varchar(1),photoPath varchar(20),remark varchar(20),p2ptype integer,isower integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

		}
	}

	private void deleteAllDevices() {
		synchronized (dbLock) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.delete("p2pdevice", null, null);
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes rows with p2ptype=1, the stored form of the getChannelCount()==1 filter in
	 * removeDirectDevices.
	 */
	private void deleteDirectDevices() {
		synchronized (dbLock) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.delete("p2pdevice",  "p2ptype=1", null);
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Upsert keyed on uuid. A new row returns the id from insert, as a string. An existing row is
	 * updated in place, and its djLsh is then read back through loadDeviceByUuid. The database is
	 * closed before that read, which opens its own connection.
	 */
	private String saveDevice(DeviceConfig device) {
		synchronized (dbLock) {
			long ret = -1;
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				Cursor cursor = db.query("p2pdevice", new String[] { "uuid" },
						"uuid=?", new String[] { device.getUuid() }, null,
						null, null);
				if (cursor != null) {
					if (!cursor.moveToFirst()) {
						ContentValues values = new ContentValues();
						values.put("devname",device.getMac());
						values.put("uuid", device.getUuid());
						values.put("passwd", device.getPassword());
						values.put("online", device.getFirmware());
						values.put("userName", device.getUserName());
						values.put("p2p", device.getDeviceType());
						values.put("chnNum", device.getPort());
						values.put("p2ptype", device.getChannelCount());
						values.put("photoPath", device.getRemark());
						values.put("isower", device.isSecure() ? 1 : 0);
						ret = db.insert("p2pdevice", null, values);
					}else{
						ContentValues values = new ContentValues();

						values.put("devname", device.getMac());
						values.put("passwd", device.getPassword());
						values.put("online", device.getFirmware());
						values.put("userName",device.getUserName());
						values.put("p2p", device.getDeviceType());
						values.put("chnNum", device.getPort());
						values.put("p2ptype", device.getChannelCount());
						values.put("photoPath", device.getRemark());
						values.put("isower",device.isSecure() ? 1 : 0);
						db.update("p2pdevice", values, "uuid=?",new String[]{ device.getUuid()});
						// Marks the update path. A failed insert also yields -1; in that case, if
						// no row exists, the null lookup throws inside the try and "-1" is
						// returned.
						ret = -1;
					}
				}

				cursor.close();
				db.close();
				// an existing row was updated: return its stored id
				if (ret == -1) {
					return loadDeviceByUuid(device.getUuid()).getDeviceId();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "" + ret;
		}
	}

	/**
	 * Writes the same columns as saveDevice but only when a row with this uuid already exists; it
	 * never inserts.
	 */
	private void updateDeviceRow(DeviceConfig device) {
		synchronized (dbLock) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				Cursor cursor = db.query("p2pdevice", new String[] { "uuid" },
						"uuid=?", new String[] { device.getUuid() }, null,
						null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						ContentValues values = new ContentValues();
						values.put("devname", device.getMac());
						values.put("passwd", device.getPassword());
						values.put("online", device.getFirmware());
						values.put("userName", device.getUserName());
						values.put("p2p", device.getDeviceType());
						values.put("chnNum", device.getPort());
						values.put("p2ptype", device.getChannelCount());
						values.put("photoPath", device.getRemark());
						values.put("isower", device.isSecure() ? 1 : 0);
						db.update("p2pdevice", values, "uuid=?",new String[]{ device.getUuid()});
					}
				}

				cursor.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void deleteDeviceById(int deviceID) {
		synchronized (dbLock) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// The int is joined straight into the where clause, so the value 5 gives
				// "djLsh=5".
				db.delete("p2pdevice", "djLsh=" + deviceID, null);
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Reads all rows ordered by devname and maps each column back through the mapping in onCreate.
	 * djLsh becomes the string device id. Rows whose uuid is blank after trimming are skipped. On
	 * an exception, the rows read so far are returned.
	 */
	private List<DeviceConfig> loadDevices() {
		synchronized (dbLock) {
			List<DeviceConfig> list = new ArrayList<DeviceConfig>();
			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Cursor cursor = db.query("p2pdevice", null, null, null, null,
						null, "devname");
				if (cursor != null && cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							DeviceConfig device = new DeviceConfig();
							device.setDeviceId(""
									+ cursor.getInt(cursor
											.getColumnIndex("djLsh")));
							device.setDeviceType(cursor.getInt(cursor
									.getColumnIndex("p2p")));
							device.setMac(cursor.getString(cursor
									.getColumnIndex("devname")));
							device.setUuid(cursor.getString(cursor
									.getColumnIndex("uuid")));
							device.setUserName(cursor.getString(cursor
									.getColumnIndex("userName")));
							device.setPassword(cursor.getString(cursor
									.getColumnIndex("passwd")));
							device.setPort(cursor.getString(cursor
									.getColumnIndex("chnNum")));
							device.setFirmware(cursor.getString(cursor
									.getColumnIndex("online")));
							device.setChannelCount(cursor.getInt(cursor
									.getColumnIndex("p2ptype")));
							device.setRemark(cursor.getString(cursor
									.getColumnIndex("photoPath")));
							device.setSecure((cursor.getInt(cursor
									.getColumnIndex("isower")) == 1));

							if (device.getUuid().trim().length() > 0) {
								list.add(device);
							}
						} while ((cursor != null) && cursor.moveToNext());
					}
				}
				cursor.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
	}

	/**
	 * Returns null when no row matches. If an exception is thrown after the first row is found,
	 * the partly filled object is returned instead.
	 */
	private DeviceConfig loadDeviceByUuid(String uuid) {
		synchronized (dbLock) {
			DeviceConfig device = new DeviceConfig();
			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Cursor cursor = db.query("p2pdevice", null, "uuid=?",
						new String[] { uuid }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					device.setDeviceId("" + cursor.getInt(cursor.getColumnIndex("djLsh")));
					device.setDeviceType(cursor.getInt(cursor.getColumnIndex("p2p")));
					device.setMac(cursor.getString(cursor.getColumnIndex("devname")));
					device.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
					device.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
					device.setPassword(cursor.getString(cursor.getColumnIndex("passwd")));
					device.setPort(cursor.getString(cursor.getColumnIndex("chnNum")));
					device.setFirmware(cursor.getString(cursor.getColumnIndex("online")));
					device.setChannelCount(cursor.getInt(cursor.getColumnIndex("p2ptype")));
					device.setRemark(cursor.getString(cursor.getColumnIndex("photoPath")));
					device.setSecure((cursor.getInt(cursor.getColumnIndex("isower")) == 1));
				} else {
					device = null;
				}
				db.close();cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return device;
		}
	}
	/**
	 * Public and uses no cache: removes the row but leaves deviceList and uuidIndex untouched.
	 */
	public void deleteDeviceByUuid(String uuid) {
		synchronized (dbLock) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.delete("p2pdevice", "uuid=?", new String[] {uuid});
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static, so it can run before any instance exists. The semicolon-separated name:type list and
	 * the create statement passed to createTable both describe the same columns as onCreate, and
	 * all three must be kept in step.
	 */
	public synchronized static void createDatabase(){
		synchronized (dbLock) {
			try {
				String parms = "djLsh:integer;p2p:varchar(1);pushType:varchar(1);devname:varchar(20);uuid:varchar(8);userName:varchar(20);" +
						"passwd:varchar(20);chnNum:varchar(2);online:varchar(1);photoPath:varchar(20);remark:varchar(20);p2ptype:integer;isower:integer";
				HandlerUtils.createTable(getDbPath(),"p2pdevice",parms,"create table if not exists p2pdevice(djLsh integer primary key autoincrement,p2p varchar(1),pushType varchar(1),devname varchar(20),uuid varchar(8),userName varchar(20),passwd varchar(20),chnNum varchar(2),online varchar(1),photoPath varchar(20),remark varchar(20),p2ptype integer,isower integer)");
			} catch (Exception e) {
				Logger.info("jhk", "打开数据库出现异常  P2PDBManger upVersion:"+e.toString());
				e.printStackTrace();
			}
			Logger.info("jhk", "P2PDBManger数据库检测字段");
		}
	}


	/**
	 * Returns the cached list itself, not a copy, so callers who change it also change deviceList.
	 */
	public synchronized List<DeviceConfig> getDevices() {
		ensureLoaded();
		return deviceList;
	}

	/**
	 * Loads from the database only while deviceList is null, then builds the index. Later calls do
	 * nothing.
	 */
	public void ensureLoaded() {
		synchronized (dbLock) {
			try {
				if (deviceList == null) {
					deviceList = new ArrayList<DeviceConfig>();
					deviceList = loadDevices();
					rebuildIndex();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Iterates in list order. If two devices share a uuid, the later position overwrites the
	 * earlier one.
	 */
	private void rebuildIndex() {
		synchronized (dbLock) {
			try {
				uuidIndex.clear();
				int idx = 0;
				for (DeviceConfig config : deviceList) {
					uuidIndex.put(config.getUuid(), idx + "");
					idx++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The in-memory entry is removed only when the index holds a valid position, but the row is
	 * deleted by uuid either way.
	 */
	public void removeDevice(String uuid) {
		synchronized (dbLock) {
			try {
				ensureLoaded();
				if (uuidIndex.containsKey(uuid)) {
					int idx = HandlerUtils.parseInt(uuidIndex.get(uuid), -1);
					if (idx >= 0 && idx < deviceList.size()) {
						deviceList.remove(idx);
					}
				}
				rebuildIndex();
				deleteDeviceByUuid(uuid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Empties the cache and the index and deletes every row. Because deviceList stays non-null,
	 * ensureLoaded will not reload it.
	 */
	public void clearAll() {
		synchronized (dbLock) {
			try {
				if (deviceList != null) {
					deviceList.clear();
				}
				uuidIndex.clear();
				deleteAllDevices();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Matches are collected first and removed in a second loop, because removing from deviceList
	 * while iterating it would throw ConcurrentModificationException.
	 */
	public void removeDirectDevices() {
		synchronized (dbLock) {
			try {
				ensureLoaded();
				List<DeviceConfig> list = new ArrayList<DeviceConfig>();
				for (DeviceConfig config : deviceList) {
					if (config.getChannelCount() == 1) {
						list.add(config);
					}
				}
				for (DeviceConfig config : list) {
					deviceList.remove(config);
				}

				rebuildIndex();
				deleteDirectDevices();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public String addDevice(DeviceConfig device) {
		synchronized (dbLock) {
			String ret = "";
			try {
				// Depends on uuidIndex, so ensureLoaded should have run. If deviceList is still
				// null, the add throws inside the try and "" is returned. When the uuid is already
				// present, that device is updated and its stored id returned.
				if (!uuidIndex.containsKey(device.getUuid())) {
					deviceList.add(device);
					rebuildIndex();
					ret = saveDevice(device);
					device.setDeviceId(ret);
				} else {
					// Refreshes the cached entry and the row, then saveDevice updates the row
					// again and returns the stored id. The caller's object is not added to the
					// list on this path.
					updateDevice(device);
					ret = saveDevice(device);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}
	}

	/**
	 * Copies fields onto the cached object in place, keeping its uuid and deviceId. Status is
	 * copied only in memory, because updateDeviceRow has no column for it. Nothing happens when
	 * the uuid is not in the index.
	 */
	public void updateDevice(DeviceConfig device) {
		synchronized (dbLock) {
			try {
				int idx = -1;
				boolean found = false;
				if (uuidIndex.containsKey(device.getUuid())) {
					idx = HandlerUtils.parseInt(uuidIndex.get(device.getUuid()),
							-1);
					if (idx >= 0 && idx < deviceList.size()) {
						found = true;
					}
				}
				if (found) {
					deviceList.get(idx).setChannelCount(
							device.getChannelCount());
					deviceList.get(idx).setMac(device.getMac());
					deviceList.get(idx).setStatus(device.getStatus());
					deviceList.get(idx).setPassword(device.getPassword());
					deviceList.get(idx).setPort(device.getPort());
					deviceList.get(idx).setFirmware(device.getFirmware());
					deviceList.get(idx).setUserName(device.getUserName());
					deviceList.get(idx).setRemark(device.getRemark());
					deviceList.get(idx).setDeviceType(device.getDeviceType());
					deviceList.get(idx).setSecure(device.isSecure());
					updateDeviceRow(device);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Matches on the string form of the id, so 12 matches "12". Only the first match is removed.
	 * When nothing matches, the row is left in the database too.
	 */
	public void removeDeviceById(int deviceID) {
		synchronized (dbLock) {
			try {
				int idx = 0;
				int deleteIndex = 0;
				boolean success = false;
				for (DeviceConfig config : deviceList) {
					if (config.getDeviceId().equals(deviceID + "")) {
						success = true;
						deleteIndex = idx;
						break;
					}
					idx++;
				}
				if (success) {
					deviceList.remove(deleteIndex);
					rebuildIndex();
					deleteDeviceById(deviceID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Holds both this instance's monitor and dbLock. Each remote device is updated or added by
	 * uuid. Local devices missing from remote are kept.
	 */
	public synchronized void syncDevices(List<DeviceConfig> remote) {
		synchronized (dbLock) {
			try {
				for (DeviceConfig r : remote) {
					String uuid = r.getUuid();
					if (uuidIndex.containsKey(uuid)) {
						updateDevice(r);
					} else {
						addDevice(r);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Returns the cached object itself, or null when the uuid is unknown or deviceList has not
	 * been loaded yet.
	 */
	public DeviceConfig findDevice(String uuid) {
		synchronized (dbLock) {
			try {
				if (!uuidIndex.containsKey(uuid))
					return null;
				int idx = HandlerUtils.parseInt(uuidIndex.get(uuid), -1);
				if (idx == -1)
					return null;
				return deviceList.get(idx);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
