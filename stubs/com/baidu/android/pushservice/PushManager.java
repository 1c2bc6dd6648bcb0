// Stand-in for Baidu push (com.baidu.android.pushservice, an outside service served by no registry):
// it keeps the key push was started with and binds to no server.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	private static String apiKey;

	public static void startWork(Context context, int loginType, String key) {
		apiKey = key;
	}
}
