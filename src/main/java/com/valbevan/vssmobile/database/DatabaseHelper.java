package com.valbevan.vssmobile.database;

import android.content.Context;

/**
 * Opens the stores that keep their SQLiteOpenHelper in a static field, so that their static
 * calls find it.
 */
public class DatabaseHelper {

	public static void init(Context context) {
		FavoriteRealPlayDbManager.getInstance(context);
		EventDbManager.getInstance(context);
		PushSettingDb.getInstance(context);
	}
}
