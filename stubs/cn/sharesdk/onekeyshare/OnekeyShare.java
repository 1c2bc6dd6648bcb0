// Stand-in for Mob's OnekeyShare (cn.sharesdk.onekeyshare.OnekeyShare, served by no registry): the share
// panel of the classic theme. On a landscape screen it is the landscape platform page themes.classic.a.d.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;

import cn.sharesdk.onekeyshare.themes.classic.f;

public class OnekeyShare {
	private final e params = new e();

	/** Turns off single sign-on when a platform asks to authorise; the stand-in signs in nowhere. */
	public void S() {
	}

	public void setTitle(String title) {
		params.title = title;
	}

	public void setText(String text) {
		params.text = text;
	}

	public void setImagePath(String imagePath) {
		params.imagePath = imagePath;
	}

	public void show(Context context) {
		boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		f page = landscape ? new cn.sharesdk.onekeyshare.themes.classic.a.d(params) : new f(params);
		page.show(context);
	}
}
