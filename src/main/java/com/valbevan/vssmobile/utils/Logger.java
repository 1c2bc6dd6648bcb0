package com.valbevan.vssmobile.utils;

import com.valbevan.vssmobile.logging.LogUtil;

/**
 * The app's logger: LogUtil under the name the stores and screens use, with i as the short form
 * of info.
 */
public class Logger extends LogUtil {
	public static void i(String tag, String message) {
		info(tag, message);
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, message);
	}

	public static void error(String tag, String message) {
		e(tag, message);
	}
}
