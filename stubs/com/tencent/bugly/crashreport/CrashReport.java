// Stand-in for Bugly's crash reporter (com.tencent.bugly, an outside reporting service): it is
// started by the application and reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static void initCrashReport(Context context, String id, boolean debug) {
	}
}
