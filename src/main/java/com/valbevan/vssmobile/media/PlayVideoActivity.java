/*
 * Plays one local video file with the platform VideoView and MediaController, taking the file path
 * from the "Path" intent extra. Playback starts only if the file exists. The navigation bar's left
 * button, tagged 1, closes the screen.
 */
package com.valbevan.vssmobile.media;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.io.File;

public class PlayVideoActivity extends BaseActivity {

	private DeviceUINavigationBar navigationBar = null; 
	private VideoView videoView = null;
	String videoPath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.activity_playvideo);
		// Requires the intent to carry extras containing "Path"; the value is cast directly to
		// String.
		videoPath = (String) this.getIntent().getExtras().get("Path");
		
		navigationBar = (DeviceUINavigationBar)findViewById(R.id.navigation_playvideo);
		videoView = (VideoView)findViewById(R.id.playvideo_videoview);
		
		navigationBar.getBtn_left().setOnClickListener(new BackClickListener());
		
		MediaController mController = new MediaController(this);
		File locFile = new File(videoPath);
		
		// When the file is missing, the screen opens with no playback and no controller attached.
		if (locFile.exists()) {
			videoView.setVideoPath(locFile.getAbsolutePath());
			videoView.setMediaController(mController);
			mController.setMediaPlayer(videoView);
			videoView.requestFocus();
			videoView.start();
			
			int vh = videoView.getHeight();
			int vw = videoView.getWidth();
			int vleft = videoView.getLeft();
			int vright = videoView.getRight();
		}
	}
	
	private class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A missing tag maps to 0, which is ignored; only tag 1 finishes the activity.
			switch (HandlerUtils.getInt(v.getTag(), 0)) {
			case 1:
				PlayVideoActivity.this.finish();
				break;
			}
		}
		
	}
}
