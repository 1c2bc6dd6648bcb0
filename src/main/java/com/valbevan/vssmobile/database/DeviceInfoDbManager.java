/*
 * Stores DeviceConfig records in the DeviceInfo table of zeno_1_2.sqlite under the app run path,
 * and opens and closes the database inside each call. The public insert, update, delete and lookup
 * methods each hold a private class-wide lock, and readDevice turns a cursor row back into a
 * DeviceConfig for the finders. createTables hands the expected columns and a CREATE TABLE
 * statement for DeviceInfo and DeviceInfoCloud to HandlerUtils.checkTableColumns. The other
 * methods expect DeviceInfo to exist. nextDeviceIndex works from DeviceManager's device list
 * rather than from the database, and it takes no lock.
 */
package com.valbevan.vssmobile.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoDbManager {
    /**
     * Scratch maximum for nextDeviceIndex, reset to 0 at the start of each call, so between calls
     * it only holds the last maximum found.
     */
    private static int maxDeviceNo = 0;
    /**
     * Monitor for every public method here except nextDeviceIndex; it is private, so
     * CloudDeviceDbManager synchronizes on its own separate object.
     */
    private static String lock = new String();

    /**
     * Builds the path of zeno_1_2.sqlite under the app run path and logs it on each call;
     * CloudDeviceDbManager builds the same path, so both work on one file.
     */
    private static String getDbPath() {
        String sAppRUnPath = AppContext.getInstance().getAppRunPath();
        String DB_PATH = sAppRUnPath + "/zeno_1_2.sqlite";

        Logger.i("jhk_20170114", "数据库路径" + DB_PATH);

        return DB_PATH;
    }

    /**
     * Inserts one DeviceInfo row built from the device and returns the new row id as text, or null
     * for a null device. If opening or inserting throws, rec stays 0 and "0" is returned;
     * SQLiteDatabase.insert itself returns -1 when it fails, giving "-1".
     */
    public static String insertDevice(DeviceConfig device) {
        synchronized (lock) {
            long rec = 0;
            try {
                if (device != null) {
                    SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                    ContentValues values = new ContentValues();
                    // devName reaches the devname column because SQLite column names ignore case;
                    // djLsh is left out so the table assigns it.
                    values.put("devName", device.getMac());
                    values.put("uuid", device.getUuid());
                    values.put("IP", device.getIp());
                    values.put("domain", device.getDomain());
                    values.put("passwd", device.getPassword());
                    values.put("port", device.getPort());
                    // The firmware is kept in online and the device type in p2p; readDevice reads
                    // them back into the firmware and the type text.
                    values.put("online", device.getFirmware());
                    values.put("userName", device.getUserName());
                    values.put("p2p", device.getDeviceType());
                    // The port is written to both port and chnNum, and readDevice takes the port
                    // from chnNum, so the two columns must stay equal.
                    values.put("chnNum", device.getPort());

                    //将头像和目录存入数据库
                    values.put("photoPath", device.getRemark());
                    // photoPath has just received the remark as well, so both columns hold the
                    // same text.
                    values.put("remark", device.getRemark());
                    // The level goes to viewType and the channel count to p2ptype; readDevice
                    // reads both back as ints with default 0.
                    values.put("viewType", device.getLevel());
                    values.put("p2ptype", device.getChannelCount());
                    rec = database.insert("DeviceInfo", null, values);
                    database.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For example, a new row id of 5 comes back as "5".
            return device == null ? null : rec + "";
        }
    }

    /**
     * Updates the DeviceInfo row whose djLsh matches the device.
     */
    public static boolean updateDevice(DeviceConfig device) {
        synchronized (lock) {
            boolean flag = false;
            try {
                if (device != null) {
                    SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                    // The twelve placeholders are bound in the order of the Object array below:
                    // p2p, devname, uuid, IP, domain, userName, passwd, port, chnNum, online,
                    // photoPath, remark.
                    String sql = "update DeviceInfo set p2p = ?";
                    sql += ",devname = ?";
                    String uuid = device.getUuid();
                    sql += ",uuid = ?";
                    sql += ",IP = ?";
                    sql += ",domain = ?";
                    sql += ",userName = ?";
                    sql += ",passwd = ?";
                    sql += ",port = ?";
                    sql += ",chnNum = ?";
                    sql += ",online = ?";
                    sql += ",photoPath = ?";
                    sql += ",remark = ?";
                    // The channel count, the level and the device id below are concatenated into
                    // the text, not bound, so their text must form valid SQL values.
                    sql += ",p2ptype = " + device.getChannelCount();
                    sql += ",viewType = " + device.getLevel();

                    // If no row has this djLsh, execSQL changes nothing and the method still
                    // returns true.
                    sql += " where djLsh = " + device.getDeviceId();
                    // String.valueOf turns a null getter result into the text "null", and that
                    // text is what gets stored.
                    database.execSQL(sql, new Object[]{
                            String.valueOf(device.getDeviceType()),
                            String.valueOf(device.getMac()),
                            String.valueOf(uuid),
                            String.valueOf(device.getIp()),
                            String.valueOf(device.getDomain()),
                            String.valueOf(device.getUserName()),
                            String.valueOf(device.getPassword()),
                            String.valueOf(device.getPort()),
                            String.valueOf(device.getPort()),
                            String.valueOf(device.getFirmware()),
                            String.valueOf(device.getRemark()),
                            String.valueOf(device.getRemark())});
                    database.close();
                    // Becomes true only after execSQL and close both finish without throwing.
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return flag;
        }
    }

    /**
     * Builds a DeviceConfig from the cursor's current row without moving the cursor. Any exception
     * makes it return null, and getAllDevices and getP2pDevices then skip that row. The remark set
     * from photoPath is replaced by the remark column read right after.
     */
    private static DeviceConfig readDevice(Cursor cursor) {
        DeviceConfig device;
        try {
            device = new DeviceConfig();
            device.setDeviceId(HandlerUtils.getString(cursor, "djLsh"));
            // p2p is read into the type text, and pushType, which insertDevice and updateDevice
            // never write, fills the status.
            device.setDeviceTypeText(HandlerUtils.getString(cursor, "p2p"));
            device.setStatus(HandlerUtils.getString(cursor, "pushType"));
            device.setMac(HandlerUtils.getString(cursor, "devname"));
            device.setUuid(HandlerUtils.getString(cursor, "uuid"));
            device.setIp(HandlerUtils.getString(cursor, "IP"));
            device.setDomain(HandlerUtils.getString(cursor, "domain"));
            device.setUserName(HandlerUtils.getString(cursor, "userName"));
            device.setPassword(HandlerUtils.getString(cursor, "passwd"));
            device.setPort(HandlerUtils.getString(cursor, "port"));
            // Overwrites the port read from the port column, so the value comes from chnNum; after
            // insertDevice or updateDevice both columns hold the port.
            device.setPort(HandlerUtils.getString(cursor, "chnNum"));
            device.setFirmware(HandlerUtils.getString(cursor, "online"));
            //读取头像路径
            device.setRemark(HandlerUtils.getString(cursor, "photoPath"));
            //读取备注信息
            device.setRemark(HandlerUtils.getString(cursor, "remark"));
            //读取P2P类型
            device.setChannelCount(HandlerUtils.getInt(cursor, "p2ptype", 0));
            // Reads viewType back into the level, mirroring insertDevice, which stores the level
            // there.
            device.setLevel(HandlerUtils.getInt(cursor, "viewType", 0));
        } catch (Exception e) {
            device = null;
            e.printStackTrace();
        }
        return device;
    }

    /**
     * Computes the next free number for a "DeviceN" name. It scans DeviceManager's devices, not
     * the database, parses the text after the first "Device" in each mac and returns the largest
     * number plus one. For example, macs "Device3", "My Device 7" and "cam" give 3 and 7, so the
     * result is 8.
     */
    public static int nextDeviceIndex() {
        maxDeviceNo = 0;
        long ls2 = System.currentTimeMillis();
        List<DeviceConfig> list = DeviceManager.getInstance().getDevices2();
        for (DeviceConfig fclass : list) {
            if (fclass.getMac().indexOf("Device") != -1) {
                String DEVICE_STR = "Device";

                // Takes everything after the first "Device", so "Device12" gives "12" and "My
                // Device 7" gives " 7", which trim turns into "7".
                String subDevice = fclass.getMac().substring(fclass.getMac().indexOf("Device") + DEVICE_STR.length());

                int temp = HandlerUtils.parseInt(subDevice.trim(), 0);
                if (temp > maxDeviceNo)
                    maxDeviceNo = temp;
            }
        }

        // Returns 1 when no mac contains "Device" or when no parsed number is above 0.
        return maxDeviceNo + 1;
    }

    /**
     * Deletes the DeviceInfo row whose djLsh equals deviceIndex. An index of 0 returns false
     * without opening the database. True means the statement ran, not that a row existed.
     */
    public static boolean deleteDevice(int deviceIndex) {
        synchronized (lock) {
            boolean rec = false;
            try {
                if (deviceIndex != 0) {
                    SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                    database.execSQL("delete from DeviceInfo where djLsh = " + deviceIndex);
                    database.close();
                    rec = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rec;
        }
    }

    /**
     * Returns the DeviceInfo row whose djLsh equals deviceIndex. It gives null for 0, for no
     * match, and when any step throws.
     */
    public static DeviceConfig findDeviceById(int deviceIndex) {
        synchronized (lock) {
            DeviceConfig device = null;
            try {
                if (deviceIndex == 0)
                    return null;

                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);

                String selection = "djLsh = " + deviceIndex;
                Cursor cursor = database.query("DeviceInfo", null, selection, null, null, null, null, null);
                // The first moveToNext moves to the first row, and one read is enough because
                // djLsh is the table's primary key.
                if (cursor != null && cursor.moveToNext()) {
                    device = readDevice(cursor);
                }
                cursor.close();
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
                device = null;
            }
            return device;
        }
    }

    /**
     * Reads every row with this uuid and keeps the last one the cursor returns, so with duplicate
     * uuids only that row is returned. A null uuid is searched as the text "null".
     */
    public static DeviceConfig findDeviceByUuid(String uuid) {
        synchronized (lock) {
            DeviceConfig device = null;
            try {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);

                String selection = "uuid = ?";
                Cursor cursor = database.query("DeviceInfo", null, selection, new String[]{String.valueOf(uuid)}, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    device = readDevice(cursor);
                }
                cursor.close();
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
                device = null;
            }
            return device;
        }
    }

    /**
     * Reads every DeviceInfo row into a new list and skips rows that readDevice cannot map. It
     * never returns null: after a failure it returns the rows gathered so far, which may be none.
     */
    public static List<DeviceConfig> getAllDevices() {
        synchronized (lock) {
            List<DeviceConfig> deviceList = new ArrayList<DeviceConfig>();
            try {
                String DB_PATH = getDbPath();
                Logger.i("jhk_20170121", "DeviceInfoDBManager getDeivceInfoList   打开  DB_PATH=" + DB_PATH);

                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);

                Cursor cursor = database.query("DeviceInfo", null, null, null, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    DeviceConfig devinfo = readDevice(cursor);
                    if (devinfo != null)
                        deviceList.add(devinfo);
                }
                cursor.close();
                database.close();

                Logger.i("jhk_20170121", "DeviceInfoDBManager getDeivceInfoList   database.close();");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return deviceList;
        }
    }

    /**
     * Works like getAllDevices but keeps only rows whose p2p column equals the text '1';
     * insertDevice and updateDevice store the device type there.
     */
    public static List<DeviceConfig> getP2pDevices() {
        synchronized (lock) {
            List<DeviceConfig> deviceList = new ArrayList<DeviceConfig>();
            try {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                String selection = "p2p = '1'";
                Cursor cursor = database.query("DeviceInfo", null, selection, null, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    DeviceConfig devinfo = readDevice(cursor);
                    if (devinfo != null)
                        deviceList.add(devinfo);
                }
                cursor.close();
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return deviceList;
        }
    }

    /**
     * Under the lock, passes HandlerUtils.checkTableColumns a column list of name:type entries
     * separated by semicolons, plus a CREATE TABLE statement. It does this first for DeviceInfo
     * and then for DeviceInfoCloud. A failure is only printed.
     */
    public static void createTables() {
        synchronized (lock) {
            try {
                final String DATE_PATH = getDbPath();

                // The column list has scj_id, favorname and viewType, which the CREATE TABLE
                // statement lacks, and lacks p2p, which the statement has. Edits to either must
                // keep the columns that readDevice, insertDevice and updateDevice use.
                HandlerUtils.checkTableColumns(DATE_PATH, "DeviceInfo",
                        "scj_id:integer;"
                                + "favorname:varchar(20);"
                                + "pushType:varchar;"
                                + "devname:varchar;"
                                + "uuid:varchar;"
                                + "IP:varchar;"
                                + "domain:varchar;"
                                + "userName:varchar;"
                                + "passwd:varchar;"
                                + "port:varchar;"
                                + "chnNum:varchar;"
                                + "online:varchar;"
                                + "photoPath:varchar;" //存储头像的地址
                                + "remark:varchar;" //存储备注信息
                                + "p2ptype:INT(4);"
                                + "viewType:INT(4)",

                        "CREATE TABLE DeviceInfo (djLsh integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
                                + "p2p varchar,"
                                + "pushType varchar,"
                                + " devname varchar,"
                                + "uuid varchar,"
                                + "IP varchar,"
                                + "domain varchar,"
                                + "userName varchar,"
                                + "passwd varchar,"
                                + "port varchar,"
                                + "chnNum varchar,"
                                + "online varchar,"
                                + "photoPath varchar," //存储头像的地址
                                + "remark varchar," //存储备注信息
                                + "p2ptype integer);");

                // DeviceInfoCloud gets the same column list and schema as DeviceInfo;
                // CloudDeviceDbManager empties it.
                HandlerUtils.checkTableColumns(DATE_PATH, "DeviceInfoCloud",
                        "scj_id:integer;"
                                + "favorname:varchar(20);"
                                + "pushType:varchar;"
                                + "devname:varchar;"
                                + "uuid:varchar;"
                                + "IP:varchar;"
                                + "domain:varchar;"
                                + "userName:varchar;"
                                + "passwd:varchar;"
                                + "port:varchar;"
                                + "chnNum:varchar;"
                                + "online:varchar;"
                                + "photoPath:varchar;" //存储头像的地址
                                + "remark:varchar;" //存储备注信息
                                + "p2ptype:INT(4);"
                                + "viewType:INT(4)",

                        "CREATE TABLE DeviceInfoCloud (djLsh integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
                                + "p2p varchar,"
                                + "pushType varchar,"
                                + " devname varchar,"
                                + "uuid varchar,"
                                + "IP varchar,"
                                + "domain varchar,"
                                + "userName varchar,"
                                + "passwd varchar,"
                                + "port varchar,"
                                + "chnNum varchar,"
                                + "online varchar,"
                                + "photoPath varchar," //存储头像的地址
                                + "remark varchar," //存储备注信息
                                + "p2ptype integer);");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after the try, so it logs even when the check threw.
            Logger.i("jhk", "DeviceInfoDBManager数据库检测字段");
        }
    }
}
