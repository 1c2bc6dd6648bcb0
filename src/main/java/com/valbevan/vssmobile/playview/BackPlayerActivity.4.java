package com.valbevan.vssmobile.playview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.adapter.PlaybackPagerAdapter;
import com.valbevan.vssmobile.common.RoundProgressBar;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.media.AlbumManager;
import com.valbevan.vssmobile.media.MediaStorage;
import com.valbevan.vssmobile.model.ActionType;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.Analytics;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.WindowSlidePager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener,
		LogicPlayBackListener {

	private static final int MSG_STOP = 0;

	private long lastProgressTime;
	ImageView pauseIcon;
	TextView pauseText;
	LinearLayout captureLayout;
	ImageView playIconRight;
	private LinearLayout controlBar;
	private LinearLayout bottomRowOne;
	private LinearLayout bottomRowTwo;
	private FrameLayout frameSlotOne;
	private FrameLayout frameSlotTwo;
	private FrameLayout frameSlotThree;
	TextView recordText;
	LinearLayout speedLayout;
	LinearLayout rateLayout2;
	boolean isPlaying;
	int currentSpeedIndex;
	private LinearLayout clipLayout;
	private FrameLayout cutFrame;
	private LinearLayout controlPanel;
	private RoundProgressBar loadingProgress;
	private ImageView cutCloseImage;
	private boolean isClipping;
	private ScaleScrollView timeScroller;
	private VideoDecoder deviceInfo;
	private TextView dateText;
	private FrameLayout gridCellOne;
	private FrameLayout gridCellTwo;
	private FrameLayout gridCellThree;
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	private int selectedHour;
	private int selectedMinute;
	private int selectedSecond;
	private WindowSlidePager slidePager;
	private PlaybackPagerAdapter pagerAdapter;
	private FrameLayout cellFrameFour;
	private ImageView gridIconOne;
	private ImageView gridIconTwo;
	private ImageView gridIconThree;
	private ImageView gridIconFour;
	private ImageView addImage01;
	private ImageView addImage02;
	private ImageView addImage03;
	private ImageView addImage04;
	private RelativeLayout cellLayoutOne;
	private RelativeLayout cellLayoutTwo;
	private RelativeLayout cellLayoutThree;
	private RelativeLayout cellLayoutFour;
	private TextView cellTextOne;
	private TextView cellTextTwo;
	private TextView cellTextThree;
	private TextView cellTextFour;
	private ProgressBar cellProgressOne;
	private ProgressBar cellProgressTwo;
	private ProgressBar cellProgressThree;
	private ProgressBar cellProgressFour;
	private FrameLayout gridFrameFive;
	private FrameLayout overlayFrame;
	private FrameLayout dialogFrame;
	private TextView dialogText;
	private RelativeLayout footerLayout;
	private LinearLayout bottomBar;
	private LinearLayout middleView;
	private LinearLayout landToolbar;
	private ImageView controlIconOne;
	private ImageView controlIconTwo;
	private ImageView controlIconThree;
	private ImageView controlIconFour;
	private ImageView controlIconFive;
	private ImageView controlIconSix;
	private Context context;
	Logic logic;
	private DeviceUINavigationBar navBar;
	TextView channelNameView;
	TextView messageText;
	LinearLayout controlLayoutRL;
	LinearLayout controlLayoutRO;
	LinearLayout controlLayoutRR;
	LinearLayout toolLayoutTwo;
	LinearLayout toolLayoutOne;
	boolean isBusy;
	boolean exiting;
	Bitmap currentFrame;
	AudioTrack audioTrack;
	private float playSpeed;
	private boolean hasKeyFrame;
	private int defaultStreamType;
	private LOGIC_TIME currentTime;
	private ArrayList<TextView> loadingTexts;
	private ArrayList<ProgressBar> progressBars;
	private ArrayList<RelativeLayout> cellLayouts;
	private ArrayList<FrameLayout> windowFrames;
	private ArrayList<FrameLayout> frameLayouts;
	private ArrayList<ChannelInfo> channelList;
	private ArrayList<PlayWindow> playerList;
	private PlayWindow currentWindow;
	private int currentDid;
	private int currentStreamType;
	private ArrayList<View> pageViewList;
	private int initialDeviceIndex;
	private String currentPath;
	private ArrayList<HashMap<String, Object>> cachedRecords;
	private String labelFive;
	private Handler uiHandler;

	// Passes the surface's measured size to its play window once it is laid out.
	private class SurfaceSizeListener implements ViewTreeObserver.OnPreDrawListener {
		PlayWindow window = null;
		SurfaceView surfaceView = null;

		SurfaceSizeListener(PlayWindow window, SurfaceView view) {
			this.window = window;
			surfaceView = view;
		}

		@Override
		public boolean onPreDraw() {
			int measuredWidth = surfaceView.getMeasuredWidth();
			int measuredHeight = surfaceView.getMeasuredHeight();
			// The rect starts at the surface's own origin and spans its measured size, e.g. a
			// 640x360 surface gives (0, 0, 640, 360).
			window.setDisplayRect(new Rect(0, 0, measuredWidth, measuredHeight));
			// Runs only once: the listener removes itself after the first pre-draw, so later size
			// changes of the surface are not passed to the window.
			surfaceView.getViewTreeObserver().removeOnPreDrawListener(this);
			return true;
		}
	}

	private class ModeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// A view without a usable tag maps to -1 and is ignored; tag 1 leaves the screen and
			// tag 2 goes to the right navigation action.
			switch (HandlerUtils.toInt(view.getTag(), -1)) {
				case 1:
					stopAndFinish();
					break;
				case 2:
					onNavigationRightClicked();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The lists filled here (windowFrames, frameLayouts, loadingTexts, progressBars, cellLayouts)
	 * and pageViewList must already exist. The view fields in the control-listener block must also
	 * already be set.
	 */
	private void initViews() {
		navBar = (DeviceUINavigationBar) findViewById(R.id.navigation_backplayer);

		overlayFrame = (FrameLayout) findViewById(R.id.backplay_window);

		bottomRowOne = (LinearLayout) findViewById(R.id.backplayer_playview_ll01);
		bottomRowTwo = (LinearLayout) findViewById(R.id.backplayer_playview_ll02);
		frameSlotOne = (FrameLayout) findViewById(R.id.backplayer_window01);
		frameSlotTwo = (FrameLayout) findViewById(R.id.backplayer_window02);
		frameSlotThree = (FrameLayout) findViewById(R.id.backplayer_window03);
		cellFrameFour = (FrameLayout) findViewById(R.id.backplayer_window04);
		// windowFrames, loadingTexts, progressBars and cellLayouts are parallel lists: index i
		// refers to the same cell in each, so keep the add order aligned.
		windowFrames.add(frameSlotOne);
		windowFrames.add(frameSlotTwo);
		windowFrames.add(frameSlotThree);
		windowFrames.add(cellFrameFour);

		gridFrameFive = (FrameLayout) findViewById(R.id.backplayer_playview01);
		gridCellOne = (FrameLayout) findViewById(R.id.backplayer_playview02);
		gridCellTwo = (FrameLayout) findViewById(R.id.backplayer_playview03);
		gridCellThree = (FrameLayout) findViewById(R.id.backplayer_playview04);
		gridFrameFive.setOnTouchListener(new PageTouchListener());
		gridCellOne.setOnTouchListener(new PageTouchListener());
		gridCellTwo.setOnTouchListener(new PageTouchListener());
		gridCellThree.setOnTouchListener(new PageTouchListener());
		frameLayouts.add(gridFrameFive);
		frameLayouts.add(gridCellOne);
		frameLayouts.add(gridCellTwo);
		frameLayouts.add(gridCellThree);
		addGlView(R.id.backplayer_glsurfaceview01);
		addGlView(R.id.backplayer_glsurfaceview02);
		addGlView(R.id.backplayer_glsurfaceview03);
		addGlView(R.id.backplayer_glsurfaceview04);

		gridIconOne = (ImageView) findViewById(R.id.backplayer_rec_image01);
		gridIconTwo = (ImageView) findViewById(R.id.backplayer_rec_image02);
		gridIconThree = (ImageView) findViewById(R.id.backplayer_rec_image03);
		gridIconFour = (ImageView) findViewById(R.id.backplayer_rec_image04);

		addImage01 = (ImageView) findViewById(R.id.backplayer_add01);
		addImage01.setOnClickListener(this);
		addImage02 = (ImageView) findViewById(R.id.backplayer_add02);
		addImage02.setOnClickListener(this);
		addImage03 = (ImageView) findViewById(R.id.backplayer_add03);
		addImage03.setOnClickListener(this);
		addImage04 = (ImageView) findViewById(R.id.backplayer_add04);
		addImage04.setOnClickListener(this);

		cellLayoutOne = (RelativeLayout) findViewById(R.id.backplayer_onload01);
		cellLayoutTwo = (RelativeLayout) findViewById(R.id.backplayer_onload02);
		cellLayoutThree = (RelativeLayout) findViewById(R.id.backplayer_onload03);
		cellLayoutFour = (RelativeLayout) findViewById(R.id.backplayer_onload04);

		cellProgressOne = (ProgressBar) findViewById(R.id.backplayer_progress01);
		cellProgressTwo = (ProgressBar) findViewById(R.id.backplayer_progress02);
		cellProgressThree = (ProgressBar) findViewById(R.id.backplayer_progress03);
		cellProgressFour = (ProgressBar) findViewById(R.id.backplayer_progress04);

		cellTextOne = (TextView) findViewById(R.id.backplayer_onload_text01);
		cellTextTwo = (TextView) findViewById(R.id.backplayer_onload_text02);
		cellTextThree = (TextView) findViewById(R.id.backplayer_onload_text03);
		cellTextFour = (TextView) findViewById(R.id.backplayer_onload_text04);

		loadingTexts.add(cellTextOne);
		loadingTexts.add(cellTextTwo);
		loadingTexts.add(cellTextThree);
		loadingTexts.add(cellTextFour);

		progressBars.add(cellProgressOne);
		progressBars.add(cellProgressTwo);
		progressBars.add(cellProgressThree);
		progressBars.add(cellProgressFour);

		cellLayouts.add(cellLayoutOne);
		cellLayouts.add(cellLayoutTwo);
		cellLayouts.add(cellLayoutThree);
		cellLayouts.add(cellLayoutFour);

		footerLayout = (RelativeLayout) findViewById(R.id.backplayer_title_text);
		channelNameView = (TextView) findViewById(R.id.backplayer_deviceinfo_txt);
		messageText = (TextView) findViewById(R.id.backplayer_player_speed);

		bottomBar = (LinearLayout) findViewById(R.id.backplayer_bottom_view);
		middleView = (LinearLayout) findViewById(R.id.backplayer_middle_view);

		timeScroller = (ScaleScrollView) findViewById(R.id.time_horizontal_activity_backplayer);
		timeScroller.setCalendar(Calendar.getInstance());
		timeScroller.setDateChangedListener(new ScaleScrollView.DateChangedListener() {

			@Override
			public void onDateChanged(String datetime, int year, int month, int day) {
				Log.i("onValueChangeEnd()", "datetime: " + datetime);
				dateText.setText(datetime);
				
				// The datetime string is read by fixed positions: date in characters 0-9, hour at
				// 11-12, minute at 14-15, second at 17-18. A shorter string throws
				// StringIndexOutOfBoundsException.
				currentPath = datetime.substring(0, 10);
				
				// Nothing happens until a device is set. Picking a time on the current playback
				// date just seeks. A different date stops the query and playback, rewrites the
				// cached start time and queries that day again.
				if(currentDid>0){
					String oldPath = currentTime.format().substring(0, 10);
					if(!currentPath.equals(oldPath)){
						if(channelList.size()>0){
							stopQueryRecords2(initialDeviceIndex);
							stopBackPlay(true);
							isPlaying = false;
							uiHandler.sendEmptyMessage(12);
							selectedYear = year; selectedMonth = month; selectedDay = day;
							selectedHour = HandlerUtils.parseInt(datetime.substring(11, 13), 0);
							selectedMinute = HandlerUtils.parseInt(datetime.substring(14, 16), 0);
							selectedSecond = HandlerUtils.parseInt(datetime.substring(17, 19), 0);
							showStoppedState();
							LOGIC_TIME cacheTime = new LOGIC_TIME();
							cacheTime.year = selectedYear;
							cacheTime.month = selectedMonth;
							cacheTime.day = selectedDay;
							cacheTime.hour = selectedHour;
							cacheTime.minute = selectedMinute;
							cacheTime.second = selectedSecond;
							// Every cached record takes the new start time and is stamped as
							// stopped now.
							for(HashMap<String, Object> cacheData : cachedRecords) {
								cacheData.put("time", cacheTime);
								cacheData.put("stopTime", System.currentTimeMillis());
							}
							saveCacheData(defaultStreamType, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute, selectedSecond);
							setQueryDate(year, month, day, selectedHour, selectedMinute, selectedSecond, true);
						}
					} else {
						seekToTime(datetime);
					}
				}
				
			}
		});
		timeScroller.setValueChangeListener(new ScaleScrollView.ValueChangeListener() {

			@Override
			public void onValueChanged(String datetime, float value) {
				// While dragging, only the label and date path follow the scroller; the actual
				// seek waits for onCalendarChanged.
				dateText.setText(datetime);
				currentPath = datetime.substring(0, 10);
			}

			@Override
			public void onCalendarChanged(String datetime, Calendar calendar) {
				seekToTime(datetime);
				lastProgressTime = System.currentTimeMillis();
				Log.i("onValueChangeEnd()", "time: " + datetime);
			}
		});
		dateText = (TextView) findViewById(R.id.backplayer_date_tv);
		cutFrame = (FrameLayout) findViewById(R.id.framelayout_cut_activity_backplayer);
		controlPanel = (LinearLayout) findViewById(R.id.linearlayout_cut_activity_backplayer);
		controlPanel.getBackground().setAlpha(95);
		cutCloseImage = (ImageView) findViewById(R.id.iv_playback_cut_close);
		loadingProgress = (RoundProgressBar) findViewById(R.id.round_progressbar);
        navBar.getBtn_left().setOnClickListener(new ModeClickListener());
        navBar.getBtn_right().setOnClickListener(new ModeClickListener());
        // The time scroller starts disabled.
        timeScroller.setEnabled(false);
        
        // Control Buttons.
        ControlClickListener listener = new ControlClickListener();
        
    	toolLayoutOne.setOnClickListener(listener);
    	toolLayoutTwo.setOnClickListener(listener);
    	controlLayoutRL.setOnClickListener(listener);
    	controlLayoutRO.setOnClickListener(listener);
    	controlLayoutRR.setOnClickListener(listener);
    	controlBar.setOnClickListener(listener);
		speedLayout.setOnClickListener(listener);
		rateLayout2.setOnClickListener(listener);
		captureLayout.setOnClickListener(listener);
		clipLayout.setOnClickListener(listener);
		landToolbar = (LinearLayout) findViewById(R.id.backplayer_land_toolbar);
		controlIconOne = (ImageView) findViewById(R.id.backplayer_land_record);
		controlIconOne.setOnClickListener(listener);
		controlIconTwo = (ImageView) findViewById(R.id.backplayer_land_photo);
		controlIconTwo.setOnClickListener(listener);
		controlIconThree = (ImageView) findViewById(R.id.backplayer_land_fast);
		controlIconThree.setOnClickListener(listener);
		controlIconFour = (ImageView) findViewById(R.id.backplayer_land_slow);
		controlIconFour.setOnClickListener(listener);
		controlIconFive = (ImageView) findViewById(R.id.backplayer_land_play);
		controlIconFive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Play and pause only act when the current window reports status 1; any other
				// status ignores the tap.
				if (currentWindow.getStatus() == 1) {
					if (isClipping) {
						ToastUtils.showToast(context, R.string.playback_clipping); 
					} else {
						isPlaying = true;
						messageText.setText(R.string.playerview_realplayer_tool_play);
						// dialogText is assigned at the end of initViews; this runs only on a
						// click, after that assignment.
						dialogText.setText("");
						Analytics.report(ActionType.PLAYBACK_START_PLAY);
						pauseIcon.setImageResource(R.drawable.suspend);
						pauseText.setText(R.string.playerview_realplayer_tool_stop);
						pauseText.setTextColor(getResources().getColor(R.color.play_text_color));
						startPlayback();
					}
				}
			}
		});
		controlIconSix = (ImageView) findViewById(R.id.backplayer_land_pause);
		controlIconSix.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentWindow.getStatus() == 1) {
					if (isClipping) {
						ToastUtils.showToast(context, R.string.playback_clipping);
					} else {
						isPlaying = false;
						messageText.setText(R.string.playerview_realplayer_tool_stop);
						dialogText.setText(R.string.playerview_realplayer_tool_stop);
						Analytics.report(ActionType.PLAYBACK_STOP_PLAY);
						pauseIcon.setImageResource(R.drawable.play_blue);
						pauseText.setText(R.string.playerview_realplayer_tool_play);
						pauseText.setTextColor(getResources().getColor(R.color.fun_headcolor));
						stopPlayback();
						// Pausing resets the speed to normal, so the next startPlayback sends only
						// the resume command.
						playSpeed = 1;
						uiHandler.sendEmptyMessage(MSG_STOP);
					}
				}
			}
		});
		
        // The handle icon follows the drawer state: one image while open, the other while closed.
        final ImageView handleIcon = (ImageView) findViewById(R.id.handle);
        SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.sd_activity_backplayer);
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                handleIcon.setImageResource(R.drawable.extend_icon_rotate);
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                handleIcon.setImageResource(R.drawable.extend_expand);
            }
        });
        cutCloseImage.setOnClickListener(listener);
        
        //View pager
        slidePager = (WindowSlidePager) findViewById(R.id.slide_viewpager);
        slidePager.setLastValue(-1);
        pagerAdapter = new PlaybackPagerAdapter(pageViewList, context);

        slidePager.setAdapter(pagerAdapter);
        slidePager.setChangeViewCallback(new PageChangeCallback());
        slidePager.setOnTouchListener(new PlayerTouchListener());
        // createSlideViews fills pageViewList, which the adapter above was built on, so the
        // adapter is notified afterwards to pick up the pages.
        createSlideViews();
        pagerAdapter.notifyDataSetChanged();
        
        dialogFrame = (FrameLayout)findViewById(R.id.land_play_rate_layout);
        dialogText =  (TextView) findViewById(R.id.land_play_rate);
	}
	
    private void enableControls() {
		controlLayoutRL.setEnabled(true);
		controlLayoutRO.setEnabled(true);
		controlLayoutRR.setEnabled(true);
		speedLayout.setEnabled(true);
		rateLayout2.setEnabled(true);
		
    	toolLayoutTwo.setEnabled(true);
    	toolLayoutOne.setEnabled(true);
		clipLayout.setEnabled(true);
    	captureLayout.setEnabled(true);
	}

	private void disableControls() {
		controlLayoutRL.setEnabled(false);
		controlLayoutRO.setEnabled(false);
		controlLayoutRR.setEnabled(false);
		
		toolLayoutTwo.setEnabled(false);
    	toolLayoutOne.setEnabled(false);
    	captureLayout.setEnabled(false);
		clipLayout.setEnabled(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here and never passed to super; the screen closes only through
		// stopAndFinish.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			stopAndFinish();
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	public void stopAndFinish() {
		// isBusy is true while a recording is running, so leaving is refused until toggleRecord
		// stops it.
		if (isBusy) {
			ToastUtils.showToast(BackPlayerActivity.this, R.string.alertMsg39);
		} else {			
			// The decoder is released and cleared first so it is not released twice.
			if(deviceInfo!=null) {
				deviceInfo.release();
				deviceInfo = null;
			}
			
			// The listener is cleared before playback is stopped, so callbacks fired during
			// teardown are not delivered to this screen.
			exiting = true;
			
			logic.setPlayBackListener(null);
			stopBackPlay(true);
			if (audioTrack != null) {
	            // stop() is called only on a track that is not already stopped; release() is
	            // always called to free the native resources.
	            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
	            	audioTrack.stop();
	            }
	            audioTrack.release();
	        }
			finish();
			System.gc();
		}
	}
	
	/**
	 * Sends code 1 to every window in playerList and marks playback as not playing.
	 */
	public void stopPlayback(){
		for (PlayWindow window : playerList) {
			int channelId = window.getChannelId();
			int deviceId = window.getDeviceId();
			int streamType = window.getStreamType();
			logic.controlPlayBack(channelId, deviceId, streamType, 1);
		}
		isPlaying = false;
	}
	
	public void startPlayback() {
		for (PlayWindow window : playerList) {
			int channelId = window.getChannelId();
			int deviceId = window.getDeviceId();
			int streamType = window.getStreamType();
			logic.controlPlayBack(channelId, deviceId, streamType, 0);
			// After resuming with code 0, a non-normal speed is sent again as its own command so
			// each window keeps the chosen rate.
			if(playSpeed!=1){
				int speedValue = speedToCode(playSpeed);
				logic.controlPlayBack(channelId, deviceId, streamType, speedValue);
			}
		}
		isPlaying = true;
	}
	
	public void fastForward(){
		for (PlayWindow window : playerList) {
			int channelId = window.getChannelId();
			int deviceId = window.getDeviceId();
			int streamType = window.getStreamType();
			logic.controlPlayBack(channelId, deviceId, streamType, 2);
		}
		
	}
	
	public void slowPlayback(){
		for (PlayWindow window : playerList) {
			int channelId = window.getChannelId();
			int deviceId = window.getDeviceId();
			int streamType = window.getStreamType();
			logic.controlPlayBack(channelId, deviceId, streamType, 3);
		}
				
	}

	public void takePhoto() {
		// currentFrame holds the last decoded frame; with no frame yet, the snapshot fails with a
		// toast.
		if (currentFrame == null) {
			Toast.makeText(BackPlayerActivity.this, R.string.playerview_HUDMsg_photoFail,
					Toast.LENGTH_SHORT).show();
		} else {
			MediaStorage.saveSnapshot(currentFrame);
			// Only when currentSpeedIndex is 1 is the snapshot also inserted into the system
			// gallery. insertImage returns null on failure, in which case the media scan is
			// skipped.
			if (currentSpeedIndex == 1) {
				String url = MediaStore.Images.Media.insertImage(getContentResolver(), currentFrame, "", "");
				if (url != null) {
					HandlerUtils.scanFile(HandlerUtils.getFilePath(context, Uri.parse(url)), context);
				}
			}
			Toast.makeText(BackPlayerActivity.this, R.string.playerview_HUDMsg_photoSuccess,
					Toast.LENGTH_SHORT).show();
			AlbumManager.getInstance(context).setRecordState(1);
		}
	}

	/**
	 * isBusy doubles as the recording flag. The timeline cannot be scrolled while recording, so
	 * the recording does not jump to another time.
	 */
	public void toggleRecord() {
		if (!isBusy) {
			timeScroller.setScroll(false);
			// labelFive keeps the path returned by startRecording so an empty recording can be
			// deleted when it stops.
			labelFive = MediaStorage.startRecording(defaultStreamType);
			isBusy = true;
			playIconRight.setImageResource(R.drawable.video_c);
			recordText.setTextColor(getResources().getColor(R.color.fun_headcolor));
			controlIconOne.setImageResource(R.drawable.playback_monitor_recording);
			showIcon(currentStreamType);
		} else {
			timeScroller.setScroll(true);
			isBusy = false;
			MediaStorage.stopRecording();
			playIconRight.setImageResource(R.drawable.video);
			recordText.setTextColor(getResources().getColor(R.color.play_text_color));
			controlIconOne.setImageResource(R.drawable.playback_monitor_record);
			hideIcon(currentStreamType);

			// hasKeyFrame decides whether the recording counts as saved. It is reset below so each
			// recording starts without a key frame.
			if (hasKeyFrame) {
				Toast.makeText(BackPlayerActivity.this,
						R.string.playerview_HUDMsg_videoSuccess, Toast.LENGTH_SHORT).show();
			} else {
				// 当路径无效或名称无效时，禁止相机读取媒体信息显示到相册中
				if (labelFive != null && !labelFive.equals(""))
					MediaStorage.deleteTempFile(labelFive);

				Toast.makeText(BackPlayerActivity.this, R.string.playback_record_nodata,
						Toast.LENGTH_SHORT).show();
			}
			hasKeyFrame = false;
			// The album state is set to 0 after any stop, saved or not, and to 1 after a snapshot.
			AlbumManager.getInstance(context).setRecordState(0);
		}
	}
}
