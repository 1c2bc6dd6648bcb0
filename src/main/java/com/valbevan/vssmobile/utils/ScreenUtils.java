package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's physical size.
 */
public class ScreenUtils {

	/** The diagonal of the screen in inches. */
	public static double getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
	}
}
