// Stand-in for the edit page of Mob's OnekeyShare classic theme (cn.sharesdk.onekeyshare.themes.classic.d in
// this app's build of the SDK, served by no registry): the text and picture to share with a title bar; its
// share button hands them to the chosen app. The landscape edit page is themes.classic.a.b.
package cn.sharesdk.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.e;

import com.mob.tools.utils.R;

import java.io.File;

public class d {
	protected final e params;
	protected Activity activity;

	public d(e params) {
		this.params = params;
	}

	/** The page's scale against its 720-pixel-wide design. */
	protected float ag() {
		return R.getScreenWidth(activity) / 720f;
	}

	/** The title bar's height in design pixels. */
	protected int ah() {
		return 96;
	}

	public void show(Activity activity, final ResolveInfo platform, DialogInterface.OnDismissListener onClose) {
		this.activity = activity;
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(activity);
		bar.setBackgroundColor(Color.rgb(0x3e, 0x9b, 0xfe));
		page.addView(bar, LinearLayout.LayoutParams.MATCH_PARENT, (int) (ah() * ag()));
		Button cancel = new Button(activity);
		cancel.setText(R.getStringRes(activity, "ssdk_oks_cancel"));
		bar.addView(cancel);
		TextView title = new TextView(activity);
		title.setText(platform.loadLabel(activity.getPackageManager()));
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		Button share = new Button(activity);
		share.setText(R.getStringRes(activity, "ssdk_oks_share"));
		bar.addView(share);
		final EditText text = new EditText(activity);
		text.setText(params.text);
		page.addView(text);
		if (params.imagePath != null) {
			ImageView image = new ImageView(activity);
			image.setImageBitmap(BitmapFactory.decodeFile(params.imagePath));
			page.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND).setClassName(platform.activityInfo.packageName, platform.activityInfo.name)
						.putExtra(Intent.EXTRA_SUBJECT, params.title).putExtra(Intent.EXTRA_TEXT, text.getText().toString());
				if (params.imagePath != null) {
					send.setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.imagePath)));
				} else {
					send.setType("text/plain");
				}
				d.this.activity.startActivity(send);
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(onClose);
		dialog.setContentView(page);
		dialog.show();
	}
}
