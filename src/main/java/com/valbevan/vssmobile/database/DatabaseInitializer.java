package com.valbevan.vssmobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.AppContext;

/**
 * Prepares the path-based stores at launch: creates the tables that their managers only
 * upgrade, then runs the managers' own table checks.
 */
public class DatabaseInitializer {

	public static void init(Context context) {
		AppContext.getInstance().setContext(context);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(AppContext.getInstance().getDbDir() + "/zeno_realplayinfo_1_0.sqlite", null);
		db.execSQL("create table if not exists cloud (djLsh integer primary key autoincrement, uuid varchar, channelNum integer, wincount integer, winindex integer)");
		db.execSQL("create table if not exists local (id integer primary key autoincrement, djLsh varchar, channelNum integer, wincount integer, winindex integer)");
		db.close();
		RealPlayInfoDbManager.upgradeDatabase();
		DeviceInfoDbManager.createTables();
		FavoriteDbManager.checkTables();
		FavoriteChannelDbManager.checkTables();
	}
}
