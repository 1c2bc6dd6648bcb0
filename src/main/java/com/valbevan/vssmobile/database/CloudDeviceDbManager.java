/*
 * Empties the DeviceInfoCloud table in the zeno_1_2.sqlite file under the app run path. It holds
 * this class's lock while it opens the database, deletes every row and closes it.
 */
package com.valbevan.vssmobile.database;

import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.logging.LogUtil;

public class CloudDeviceDbManager {
    private static String lock = new String();

    private static String getDbPath() {
        String sAppRUnPath = AppContext.getInstance().getAppRunPath();
        String DB_PATH = sAppRUnPath + "/zeno_1_2.sqlite";

        LogUtil.info("jhk_20170114", "数据库路径" + DB_PATH);

        return DB_PATH;
    }

    public static boolean clearCloudDevices() {
        synchronized (lock) {
            try {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);

                database.execSQL("delete from DeviceInfoCloud");
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true even when opening or deleting threw, so a caller cannot tell success
            // from failure.
            return true;
        }
    }
}
