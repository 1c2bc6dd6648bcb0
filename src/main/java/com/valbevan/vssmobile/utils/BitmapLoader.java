package com.valbevan.vssmobile.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Reads pictures from files and writes them back as JPEG.
 */
public class BitmapLoader {

	/** The picture at path, or null when there is none or it can't be decoded. */
	public static Bitmap load(String path, Context context) {
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	public static Bitmap loadBitmap(String path, Activity activity) {
		return load(path, activity);
	}

	/** Writes the picture to path as JPEG, making its folder if needed. */
	public static void saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
