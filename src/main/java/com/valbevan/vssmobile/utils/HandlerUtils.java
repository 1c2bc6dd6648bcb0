package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.valbevan.vssmobile.database.RealPlayInfoDbManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * Small helpers shared by the whole app: number parsing with a fallback, Handler messages that
 * tolerate a null Handler, cursor and response-map reads, and the table checks of the stores.
 */
public class HandlerUtils {

	/**
	 * Parses an Integer, Number or text as an int. null, empty or unparseable values give the
	 * fallback. The screens reach this under several names (parseInt, getInt, toIntOrDefault ...).
	 */
	public static int toInt(Object value, int fallback) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value == null) {
			return fallback;
		}
		try {
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public static int parseInt(Object value, int fallback) {
		return toInt(value, fallback);
	}

	public static int getInt(Object value, int fallback) {
		return toInt(value, fallback);
	}

	public static int toIntOrDefault(Object value, int fallback) {
		return toInt(value, fallback);
	}

	public static int parseIntOrDefault(String value, int fallback) {
		return toInt(value, fallback);
	}

	public static int getIntOrDefault(Object value, int fallback) {
		return toInt(value, fallback);
	}

	public static long toLong(String value, long fallback) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	/** The text of a value, or the fallback when it is null. */
	public static String valueOrDefault(Object value, String fallback) {
		return value == null ? fallback : value.toString();
	}

	public static String getString(Object value, String fallback) {
		return valueOrDefault(value, fallback);
	}

	public static String toStr(Object value, String fallback) {
		return valueOrDefault(value, fallback);
	}

	/** The text without its leading zeros, keeping at least minLength characters: "03" gives "3". */
	public static String limitLength(String text, int minLength) {
		String t = text == null ? "" : text.trim();
		while (t.length() > minLength && t.charAt(0) == '0') {
			t = t.substring(1);
		}
		return t;
	}

	/** The file behind a content or file Uri, such as the one MediaStore.Images.Media.insertImage gives. */
	public static String getFilePath(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path != null ? path : uri.getPath();
	}

	/** Lets the media scanner add the file to the gallery. */
	public static void scanFile(String path, Context context) {
		MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
	}

	/** The text of a column of the current row; "" for a missing column or NULL. */
	public static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		if (index < 0 || cursor.isNull(index)) {
			return "";
		}
		return cursor.getString(index);
	}

	/** An int column of the current row; the fallback for a missing column, NULL or text. */
	public static int getInt(Cursor cursor, String column, int fallback) {
		return toInt(getString(cursor, column), fallback);
	}

	public static int getIntColumn(Cursor cursor, String column, int fallback) {
		return getInt(cursor, column, fallback);
	}

	public static String getStringColumn(Cursor cursor, String column) {
		return getString(cursor, column);
	}

	/** A value of a JsonRequest response map as text; "" when absent. */
	public static String getString(String key, Map<String, Object> map) {
		Object value = map == null ? null : map.get(key);
		return value == null ? "" : value.toString();
	}

	/** A value of a JsonRequest response map as an int; -1 when absent. */
	public static int getInt(String key, Map<String, Object> map) {
		return toInt(map == null ? null : map.get(key), -1);
	}

	/** A member of a JSON object as text; "" when the object or the member is absent. */
	public static String getJsonString(String key, JSONObject object) {
		return object == null ? "" : object.optString(key, "");
	}

	/** The last segment of a path: "/a/b/c.jpg" gives "c.jpg". */
	public static String getFileName(String path) {
		return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
	}

	/** A file name for an image address: its last segment without query, unsafe characters as _. */
	public static String toFileName(String url) {
		String name = getFileName(url == null ? "" : url);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	public static void sendMessage(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	public static void sendMessage(Handler handler, Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	public static void sendEmptyMessage(Handler handler, int what) {
		sendMessage(handler, what);
	}

	public static void sendResult(Handler handler, int what) {
		sendMessage(handler, what);
	}

	public static void send(Handler handler, int what) {
		sendMessage(handler, what);
	}

	public static void send(Handler handler, Message msg) {
		sendMessage(handler, msg);
	}

	/**
	 * Creates a table with createSql when the database file lacks it, then adds each column of the
	 * "name:type;name:type" list that the table lacks (RealPlayInfoDbManager.addMissingColumns).
	 */
	public static void checkTable(String dbPath, String table, String columns, String createSql) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table' and name = ?", new String[]{table});
		if (!cursor.moveToFirst()) {
			db.execSQL(createSql);
		}
		cursor.close();
		db.close();
		RealPlayInfoDbManager.addMissingColumns(dbPath, table, columns);
	}

	public static void checkTableColumns(String dbPath, String table, String columns, String createSql) {
		checkTable(dbPath, table, columns, createSql);
	}

	public static void upgradeTable(String dbPath, String table, String columns, String createSql) {
		checkTable(dbPath, table, columns, createSql);
	}

	public static void createTable(String dbPath, String table, String columns, String createSql) {
		checkTable(dbPath, table, columns, createSql);
	}
}
