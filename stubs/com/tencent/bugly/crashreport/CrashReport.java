package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for Bugly's crash reporter (an outside reporting service): it keeps the app id it was
 * started with and reports nothing.
 */
public class CrashReport {
	private static String appId;

	public static void initCrashReport(Context context, String id, boolean debug) {
		appId = id;
	}
}
