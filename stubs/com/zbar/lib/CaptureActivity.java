// Stand-in for ZBar's camera scanner activity (com.zbar.lib.CaptureActivity), a device that
// can't be had here. Instead of the camera it reads the picture file named by the system property
// "standin.picture" (default: <files dir>/qr.png). It decodes the picture with ZXing and finishes
// with RESULT_OK and the text under "result", or with RESULT_CANCELED when no code is found.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = System.getProperty("standin.picture", new File(getFilesDir(), "qr.png").getPath());
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			try {
				String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(w, h, pixels)))).getText();
				setResult(RESULT_OK, new Intent().putExtra("result", text));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
