package com.valbevan.vssmobile.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plays a clip of the local album, given in "videoPath" with its thumbnail in "imgPath". Deleting
 * the clip returns result 1 with the thumbnail in "img"; a clip that is gone returns result 2 so
 * that the album reloads; back keeps the clip.
 */
public class MediaPlayer extends BaseActivity {

	private String videoPath;
	private String imgPath;
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mediaplayer);
		videoPath = getIntent().getStringExtra("videoPath");
		imgPath = getIntent().getStringExtra("imgPath");

		DeviceUINavigationBar navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_mediaplayer);
		navigationBar.getBtn_left().setOnClickListener(new NavBarClickListener());
		navigationBar.getBtn_right().setOnClickListener(new NavBarClickListener());
		videoView = (VideoView) findViewById(R.id.mediaplayer_videoview);

		if (videoPath == null || !new File(videoPath).exists()) {
			ToastUtils.show(this, R.string.alertMsg47);
			setResult(2);
			finish();
			return;
		}
		MediaController controller = new MediaController(this);
		videoView.setVideoPath(videoPath);
		videoView.setMediaController(controller);
		videoView.requestFocus();
		videoView.start();
	}

	private class NavBarClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Tag 1 is the back button, tag 2 the delete button.
			switch (HandlerUtils.getInt(v.getTag(), -1)) {
			case 1:
				finish();
				break;
			case 2:
				new AlertDialog.Builder(MediaPlayer.this).setTitle(R.string.alertTitle).setMessage(R.string.alertMsg45)
						.setPositiveButton(R.string.alertOK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								videoView.stopPlayback();
								setResult(1, new Intent().putExtra("img", imgPath));
								finish();
							}
						}).setNegativeButton(R.string.alertCancel, null).show();
				break;
			}
		}
	}

	/** Copies an album file into the system camera folder and has the media scanner list it. */
	public static void saveToGallery(Context context, String path) throws IOException {
		File source = new File(path);
		File target = new File(AppContext.getInstance().getCameraDir(), source.getName());
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		}
		MediaScannerConnection.scanFile(context, new String[] { target.getPath() }, null, null);
		Toast.makeText(context, R.string.toast_save_success, Toast.LENGTH_SHORT).show();
	}
}
