// Stand-in for the platform grid of Mob's OnekeyShare classic theme (cn.sharesdk.onekeyshare.themes.classic.g
// in this app's build of the SDK, served by no registry). b() sizes the cells and e() puts the platforms
// into the rows of dm; this portrait grid has four a row, the landscape one is themes.classic.a.c.
package cn.sharesdk.onekeyshare.themes.classic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mob.tools.utils.R;

import java.util.ArrayList;

public class g {
	/** Cells a row, divider width, icon size, label size, row stride, cell size and top padding. */
	protected int ds, du, dv, dp, dq, dr, paddingTop;
	protected Object[][] dm;
	private final f ui;

	public g(f ui, ArrayList<Object> platforms) {
		this.ui = ui;
		b(ui.activity, platforms);
		e(platforms);
	}

	protected void b(Context context, ArrayList<Object> platforms) {
		int width = R.getScreenWidth(context);
		ds = 4;
		du = 1;
		dr = (width - du * (ds - 1)) / ds;
		dv = dr / 2;
		dp = dr / 3;
		paddingTop = dr / 8;
	}

	protected void e(ArrayList<Object> platforms) {
		dm = new Object[Math.max(1, (platforms.size() + ds - 1) / ds)][ds];
		for (int i = 0; i < platforms.size(); i++) {
			dm[i / ds][i % ds] = platforms.get(i);
		}
	}

	/** The rows of dm: each platform's icon over its name, a tap shares to it. */
	View getView() {
		Context context = ui.activity;
		PackageManager pm = context.getPackageManager();
		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setBackgroundColor(Color.rgb(0xf2, 0xf2, 0xf2));
		page.setPadding(0, paddingTop, 0, 0);
		for (Object[] row : dm) {
			LinearLayout line = new LinearLayout(context);
			for (final Object platform : row) {
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				if (platform != null) {
					ResolveInfo info = (ResolveInfo) platform;
					Drawable icon = info.loadIcon(pm);
					icon.setBounds(0, 0, dv, dv);
					cell.setCompoundDrawables(null, icon, null, null);
					cell.setText(info.loadLabel(pm));
					cell.setTextColor(Color.DKGRAY);
					cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp / 2f);
					cell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ui.onPlatformClick(platform);
						}
					});
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dr, 1);
				lp.rightMargin = du;
				line.addView(cell, lp);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = du;
			page.addView(line, lp);
		}
		return page;
	}
}
