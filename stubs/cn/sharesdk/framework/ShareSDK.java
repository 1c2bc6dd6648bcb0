// Stand-in for Mob's ShareSDK (cn.sharesdk.framework.ShareSDK, served by no registry). It signs in to no
// network: its platforms are the apps on the device that take a picture sent to them, and a share hands
// the picture to the chosen app.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class ShareSDK {
	private static Context context;

	public static void initSDK(Context context) {
		ShareSDK.context = context.getApplicationContext();
	}

	/** The platforms, as the ResolveInfo of each app that takes an ACTION_SEND of a picture. */
	public static ArrayList<Object> getPlatformList() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
		return new ArrayList<Object>(context.getPackageManager().queryIntentActivities(send, 0));
	}
}
