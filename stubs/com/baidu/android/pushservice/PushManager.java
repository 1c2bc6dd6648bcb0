// Stand-in for Baidu push (com.baidu.android.pushservice, an outside service served by no registry):
// starting push does nothing here, as no Baidu server can be reached.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void startWork(Context context, int loginType, String key) {
	}
}
