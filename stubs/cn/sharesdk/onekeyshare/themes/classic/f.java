// Stand-in for the platform page of Mob's OnekeyShare classic theme (cn.sharesdk.onekeyshare.themes.classic.f
// in this app's build of the SDK, served by no registry): the platforms in a grid at the bottom of the screen;
// a tap opens the edit page for that platform, the landscape one (themes.classic.a.b) after a landscape request.
package cn.sharesdk.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.ViewGroup;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.e;

import java.util.ArrayList;

public class f {
	protected final e params;
	protected Activity activity;
	private boolean landscape;
	private int orientation;
	private Dialog dialog;

	public f(e params) {
		this.params = params;
	}

	public void show(Context context) {
		activity = (Activity) context;
		orientation = activity.getRequestedOrientation();
		onCreate();
	}

	public void requestLandscapeOrientation() {
		landscape = true;
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private final DialogInterface.OnDismissListener restoreOrientation = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface d) {
			activity.setRequestedOrientation(orientation);
		}
	};

	public void onCreate() {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(d(ShareSDK.getPlatformList()).getView());
		dialog.setOnDismissListener(restoreOrientation);
		dialog.show();
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** The grid that lays the platforms out. */
	protected g d(ArrayList<Object> platforms) {
		return new g(this, platforms);
	}

	void onPlatformClick(Object platform) {
		dialog.setOnDismissListener(null);
		dialog.dismiss();
		d editPage = landscape ? new cn.sharesdk.onekeyshare.themes.classic.a.b(params) : new d(params);
		editPage.show(activity, (ResolveInfo) platform, restoreOrientation);
	}
}
