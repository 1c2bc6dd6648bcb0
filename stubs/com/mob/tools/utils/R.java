// Stand-in for MobTools' com.mob.tools.utils.R (resource and screen helpers of Mob's ShareSDK, served by no
// registry): the members the share pages call.
package com.mob.tools.utils;

import android.content.Context;

public class R {
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The id of the app's string resource of that name, 0 when there is none. */
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
