package com.valbevan.vssmobile.playview;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.adapter.ViewPagerAdapter;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.device.ListenerManager;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.DeviceSettings;
import com.valbevan.vssmobile.model.DirInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.utils.TimeSegment;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener, LogicPlayBackListener {
	LinearLayout speedLayout;
	LinearLayout captureLayout;
	private LinearLayout clipLayout;
	LinearLayout rateLayout;
	LinearLayout rateLayout2;
	private LinearLayout rateLayout02;
	LinearLayout pauseLayout;
	private LinearLayout controlBar;
	private ImageView anchorView;
	LinearLayout rateControlLayout;
	LinearLayout rateControlLayout02;
	LinearLayout bottomRowOne;
	LinearLayout bottomRowTwo;
	ImageView pauseIcon;
	ImageView playIconMiddle;
	ImageView rateDown;
	ImageView rateDown02;
	ImageView playIconRight;
	TextView pauseText;
	TextView playTextMiddle;
	TextView recordText;
	private TextView snapshotText;

	private LOGIC_TIME currentTime;

	private List<View> menuPages;
	private ViewPager menuPager;
	
	private AppSettings helper;
	private SharedPreferences backInfo;
	private SharedPreferences.Editor backInfoEditor;
	private int mVersion;

	private Context context;
	private ArrayList<ChannelInfo> channelList;
	private ArrayList<HashMap<String, Object>> dayRecordCache;
	private ArrayList<HashMap<String, Object>> hourItemMaps;
	private boolean isRangeSet; //是否有定制时间段
	boolean isBusy;

	Logic logic;

	private DeviceSettings deviceInfo2;
	private TextView dateText;
	private Handler uiHandler;
	private Calendar calendar;
	private Calendar selectedCalendar;
	private int currentYear; // 系统当前时间的年
	private int currentMonth; // 系统当前时间的月
	private int connectionState; // 系统当前时间的日
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	private int selectedHour;
	private int selectedMinute;
	private int selectedSecond;
	private String currentPath;
	private ScaleScrollView timeScroller;
	private Handler dateHandler;
	private int screenWidth;
	private boolean isFullScreen;
	private ArrayList<FrameLayout> frameLayouts;
	private ArrayList<HashMap<String, Object>> dayDirCache;

	private int defaultStreamType;

	private Handler timeHandler;
	private float playSpeed;
	private int currentDid;
	private int currentChannel;
	private int currentStreamType;
	private boolean audioEnabled;
	private boolean isClipping;
	private boolean isBuffering;
	private ArrayList<PlayWindow> playerList;
	private ArrayList<HashMap<String, Object>> cachedRecords;
	private int initialDeviceIndex;
	private int rateIconWidth;
	private int endIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_backplayer);
		// 获得logic实例
		logic = Logic.instance();
		logic.setPlayBackListener(this);
		ListenerManager.getInstance().addLogicListener(this);
		context = this;
		helper = AppSettings.getInstance(context);
		mVersion = Build.VERSION.SDK_INT;

		// Decode mode 0 keeps its playback state in a separate preferences file from the other
		// modes.
		if (helper.getDecodeMode() == 0) {
			backInfo = getSharedPreferences("BackPlayerYUVInfo", Context.MODE_PRIVATE);
			backInfoEditor = backInfo.edit();
		} else {
			backInfo = getSharedPreferences("BackPlayerInfo", Context.MODE_PRIVATE);
			backInfoEditor = backInfo.edit();
		}

		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		initComponents();
	}

	/**
	 * initData runs last because it uses dateText and uiHandler, which must already be set up by
	 * the earlier steps.
	 */
	private void initComponents() {
		initViews2();
		initViews();
		setScreenMode(getResources().getConfiguration().orientation);
		createTimers();
		disableControls();
		initData();
	}

	private void initData() {

		deviceInfo2 = SettingDbManager.getSetting();
		if (deviceInfo2 != null) {
			defaultStreamType = deviceInfo2.getDefaultStreamType();
			int release = deviceInfo2.getCustomRangeFlag();
			if (release == 1) { // 定制
				isRangeSet = true;
				audioEnabled = true;
				// A custom range flag of 1 turns on isRangeSet and audio and sends message 14 to
				// uiHandler.
				uiHandler.sendEmptyMessage(14);
			}
		}
		String date = DateUtils.getCurrentDateTime();
		// The first ten characters of the date text are kept as the day path.
		currentPath = date.substring(0, 10);
		dateText.setText(date);
		dateText.setOnClickListener(this);
		if (date.trim().length() >= 10) {
			// Year, month and day are read from characters 0–3, 5–6 and 8–9; the day is stored in
			// connectionState.
			currentYear = HandlerUtils.parseInt(date.substring(0, 4), 1900);
			currentMonth = HandlerUtils.parseInt(date.substring(5, 7), 1);
			connectionState = HandlerUtils.parseInt(date.substring(8, 10), 1);
		}
		resetSlideData();
		restoreFromBundle(getIntent().getExtras());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { // 跳转到选择设备界面
			case R.id.backplayer_add:
			case R.id.backplayer_add01:
			case R.id.backplayer_add02:
			case R.id.backplayer_add03:
			case R.id.backplayer_add04: { // 跳转到选择设备页面界面
				openDeviceChooser();
				break;
			}
			case R.id.backplayer_date_tv: { // 跳转到时间选择页面
				// The date picker is refused while a request is busy or a clip is being recorded.
				if (isBusy) {
					ToastUtils.showToast(this, R.string.alertMsg39);
					break;
				}
				if (isClipping) {
					ToastUtils.showToast(this.context, R.string.playback_clipping);
					break;
				}
				showDatePicker();
				break;
			}
		}
	}

	private void setQueryDate(int year, int month, int date, int hour, int minute, int second, boolean isSelect__time) {
		if (isSelect__time) {
			// This mutates the shared currentTime object in place rather than replacing it.
			final LOGIC_TIME currentTime = this.currentTime;
			currentTime.year = year;
			currentTime.month = month;
			currentTime.day = date;
			currentTime.hour = hour;
			currentTime.minute = minute;
			currentTime.second = second;
		}

		// The query always spans the whole selected day, 00:00:00 to 23:59:59, whatever hour was
		// picked.
		final LOGIC_TIME begin = new LOGIC_TIME(); // 查询录像开始时间
		begin.year = year;
		begin.month = month;
		begin.day = date;
		begin.hour = 0;
		begin.minute = 0;
		begin.second = 0;

		final LOGIC_TIME end = new LOGIC_TIME(); // 查询录像结束时间
		end.year = year;
		end.month = month;
		end.day = date;
		end.hour = 23;
		end.minute = 59;
		end.second = 59;

		speedLayout.setEnabled(true);
		rateLayout2.setEnabled(true);
		// Surfaces are detached from every window first. Any frame holding more than one child
		// then loses its first one, and attachSurfaceView runs before the query so playback finds
		// fresh surfaces.
		for (PlayWindow playWindow : playerList) {
			final SurfaceView surface = playWindow.getSurfaceView();
			if (surface != null) {
				playWindow.setSurfaceView(null);
			}
		}

		for (FrameLayout frameLayout : frameLayouts) {
			if (frameLayout.getChildCount() > 1) {
				frameLayout.getChildAt(0).setVisibility(View.GONE);
				frameLayout.removeViewAt(0);
			}
		}
		attachSurfaceView();

		queryRecords(begin, end); // 查询录像
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case RESULT_OK: {// 返回
				if (data != null) {
					@SuppressWarnings("unchecked") final List<ChannelInfo> addChannelList = (List<ChannelInfo>) data.getSerializableExtra("AddChannelList");
					if (addChannelList != null && addChannelList.size() > 0) {
						showStoppedState();
						// Playback and the running record query are stopped before the lists they
						// rely on are cleared.
						stopBackPlay(true);
						// stopQueryRecords2 is only called when channels were open before.
						if (channelList.size() > 0) {
							stopQueryRecords2(initialDeviceIndex);
						}
						playerList.clear();
						channelList.clear();
						cachedRecords.clear();
						playSpeed = 1.0f;
						uiHandler.sendEmptyMessage(0);
						final int channelCount = addChannelList.size();
						applyWindowLayout(channelCount);
						// More than one selected channel switches to the multi-window layout and
						// shows every frame and its hidden children.
						if (channelCount > 1) {// 窗口数>1，全屏
							isFullScreen = true;
						} else {
							isFullScreen = false;
						}
						if (isFullScreen) { // 显示其他窗口
							for (FrameLayout layout : frameLayouts) {
								final int childViewCount = layout.getChildCount();
								for (int i = 0; i < childViewCount; i++) {
									View view = layout.getChildAt(i);
									if (view != null && view.getVisibility() == View.GONE) {
										view.setVisibility(View.VISIBLE);
									}
								}
								layout.setVisibility(View.VISIBLE);
							}
						}
						// playerList always ends up with four windows, one per frame, whatever
						// number of channels was chosen.
						for (int i = 0; i < 4; i++) {
							PlayWindow playWindow = new PlayWindow();
							if (i < addChannelList.size()) {
								ChannelInfo channel = addChannelList.get(i);
								DeviceConfig device = channel.getDevice();
								if (device != null) {
									channelList.add(channel);
								}
								playWindow.setChannelInfo(channel);
								// Channel numbers are 1-based in ChannelInfo and 0-based in the
								// window: channel 1 becomes 0.
								playWindow.setChannel(channel.getChannelNo() - 1);
								playWindow.setDeviceId(device.getDeviceIndex());
								bindRenderer(playWindow, i);
							}
							// Every window starts with play state -1 and stream type 1.
							playWindow.setPlayState(-1);
							playWindow.setStreamType(1);
							playerList.add(playWindow);
						}
						selectWindow(currentStreamType);
						String date = DateUtils.getCurrentDateTime();
						currentPath = date.substring(0, 10);
						if (date.trim().length() >= 10) {
							currentYear = HandlerUtils.parseInt(date.substring(0, 4), 1900);
							currentMonth = HandlerUtils.parseInt(date.substring(5, 7), 1);
							connectionState = HandlerUtils.parseInt(date.substring(8, 10), 1);
							// After a new channel choice the selection resets to today at
							// 00:00:00, and that day is saved and then queried.
							selectedYear = currentYear;
							selectedMonth = currentMonth;
							selectedDay = connectionState;
							selectedHour = 0;
							selectedMinute = 0;
							selectedSecond = 0;
						}
						saveCacheData(defaultStreamType, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute, selectedSecond);
						setQueryDate(currentYear, currentMonth, connectionState, selectedHour, selectedMinute, selectedSecond, true);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void queryRecords(final LOGIC_TIME begin, final LOGIC_TIME end) {
		Message message = new Message();
		message.obj = currentTime.format();
		message.what = 0;
		HandlerUtils.sendMessage(timeHandler, message);
	
		for (int index = 0; index < playerList.size(); index++) {
			PlayWindow playWindow = playerList.get(index);
			final int did = playWindow.getDeviceId();
			// Windows without a device have no positive id and are skipped, so fewer than four
			// selected channels leave the trailing windows idle.
			if (did <= 0) {
				continue;
			}
			hourItemMaps.get(index).put("type", 0);
			refreshSlideView(index);
			final int channel = playWindow.getChannel();
			int streamType = playWindow.getStreamType();
			// In single-window mode the window always uses defaultStreamType, overriding whatever
			// it held before.
			if (!isFullScreen) {
				streamType = defaultStreamType;
				playWindow.setStreamType(streamType);
			}
			ArrayList<LOGIC_RECORD_INFO> records = findDayRecords(did, channel, streamType, selectedYear, selectedMonth, selectedDay);
			// Offline devices are reported to uiHandler as message 1 with the window index, even
			// when records for the day are cached.
			if (!logic.getDeviceState(did).online && did > 0) { // 如果该通道设备离线，将该路信息标志为离线状态
				Message msg = new Message();
				msg.obj = index;
				msg.what = 1;
				uiHandler.sendMessage(msg);
			} else if (records != null && records.size() > 0) { // 录像非空，放入窗口准备播放
				final LOGIC_TIME begin2 = getStartPlayTime2(did, channel, streamType);
				// While buffering, only the window showing currentDid and currentChannel gets its
				// cached records applied; the other windows are left as they are.
				if (!isBuffering) {
					handleRecordList(records, did, channel, begin2, end, streamType, index);
				} else {
					if (currentDid == did && currentChannel == channel) {
						handleRecordList(records, did, channel, begin2, end, streamType, index);
					}
				}
				// Message 2 carries the stream type to timeHandler, and only for the window
				// matching currentDid and currentChannel.
				Message message2=new Message();
				if(channel==currentChannel){
					if(did==currentDid){
						message2.obj=streamType;
						message2.what=2;
						timeHandler.sendMessage(message2);
					}
				}
			} else { // 录像查询为空，表示该时间段到currentPath的当天0点到23、59、59没有录像
				final HashMap<String, Object> cachedRecord = new HashMap<String, Object>();
				final ArrayList<LOGIC_RECORD_INFO> dayRecords = new ArrayList<LOGIC_RECORD_INFO>();
				cachedRecord.put("did", did);
				cachedRecord.put("channel", channel);
				cachedRecord.put("records", dayRecords);
				cachedRecord.put("streamType", streamType);
				cachedRecord.put("year", selectedYear);
				cachedRecord.put("month", selectedMonth);
				cachedRecord.put("day", selectedDay);
				dayRecordCache.add(cachedRecord);
				// 同时缓存当天时间段
				final HashMap<String, Object> cachedDay = new HashMap<String, Object>();
				final ArrayList<DirInfo> dayDirs = new ArrayList<DirInfo>();
				cachedDay.put("did", did);
				cachedDay.put("channel", channel);
				cachedDay.put("streamType", streamType);
				cachedDay.put("dirInfos", dayDirs);
				cachedDay.put("year", selectedYear);
				cachedDay.put("month", selectedMonth);
				cachedDay.put("day", selectedDay);
				dayDirCache.add(cachedDay);

				final int queryStreamType = streamType;
				// queryRecord runs on its own thread so the UI thread never waits on the device;
				// begin and end are final so the thread can capture them.
				new Thread() {
					@Override
					public void run() {
						logic.queryRecord(did, channel, queryStreamType, begin, end, initialDeviceIndex);
					}
				}.start();
				// One timeout is scheduled per queried window index.
				schedulePrimaryTimeout(index);
			}
		}
	}

	public void initViews2() {
		menuPager = (ViewPager) findViewById(R.id.backplayer_viewpager_menu);
		menuPages = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();

		View view1 = mInflater.inflate(R.layout.viewpager_backplayer_menu01, null);
		View view2 = mInflater.inflate(R.layout.viewpager_backplayer_menu02, null);

		menuPages.add(view1);
		menuPages.add(view2);
		ViewPagerAdapter mAdapter = new ViewPagerAdapter(menuPages);
		menuPager.setAdapter(mAdapter);
		// ---------------------------菜单第1页---------------------
		bottomRowTwo = (LinearLayout) view1.findViewById(R.id.backview_control_record);
		playIconRight = (ImageView) view1.findViewById(R.id.backview_control_record_im);
		recordText = (TextView) view1.findViewById(R.id.backview_control_record_tv);// 录像
		bottomRowOne = (LinearLayout) view1.findViewById(R.id.backview_control_photo);
		pauseLayout = (LinearLayout) view1.findViewById(R.id.backview_control_pause);// 暂停/播放容器
		pauseIcon = (ImageView) view1.findViewById(R.id.backview_control_pause_im);
		pauseText = (TextView) view1.findViewById(R.id.backview_control_pause_tv);// 暂停
		speedLayout = (LinearLayout) view1.findViewById(R.id.backview_control_stop);
		rateLayout2 = (LinearLayout) view2.findViewById(R.id.backview_control_stop02);
		// -----------------------菜单第2页---------------------
		controlBar = (LinearLayout) view2.findViewById(R.id.backview_control_stream);
		anchorView = (ImageView) view2.findViewById(R.id.backview_control_substream_image);
		snapshotText = (TextView) view2.findViewById(R.id.backview_control_substream_text);
		// measure(0, 0) passes an unspecified spec of size 0, which yields the intrinsic width
		// before the view is laid out.
		anchorView.measure(0, 0);
		endIndex = anchorView.getMeasuredWidth();
		captureLayout = (LinearLayout) view2.findViewById(R.id.backview_control_voice);
		playIconMiddle = (ImageView) view2.findViewById(R.id.backview_control_voice_im);
		playTextMiddle = (TextView) view2.findViewById(R.id.backview_control_voice_text);
		clipLayout = (LinearLayout) view2.findViewById(R.id.backview_control_cut);
		// -----------------------播放速率菜单---------------------
		rateControlLayout = (LinearLayout) view1.findViewById(R.id.backview_control_rate);
		rateDown = (ImageView) view1.findViewById(R.id.rate_down);
		// The same unspecified measure gives the rate icon width before layout.
		rateDown.measure(0, 0);
		rateIconWidth = rateDown.getMeasuredWidth();
		rateLayout = (LinearLayout) view1.findViewById(R.id.rate_layout);
		rateControlLayout02 = (LinearLayout) view2.findViewById(R.id.backview_control_rate02);
		rateDown02 = (ImageView) view2.findViewById(R.id.rate_down02);
		rateLayout02 = (LinearLayout) view2.findViewById(R.id.rate_layout02);

	}

	/**
	 * 更新时间段图
	 */
	private void updateTimeBar(int did, int channel, int streamType, int selectedYear, int selectedMonth, int selectedDay) {
		// Each DirInfo becomes one TimeSegment with its start, end and alarm value. A null or
		// empty list clears the bar.
		ArrayList<DirInfo> dayDirs = findDirInfos(did, channel, streamType, selectedYear, selectedMonth, selectedDay);
		if (dayDirs != null && dayDirs.size() > 0) {
			ArrayList<TimeSegment> segments = new ArrayList<TimeSegment>();
			for (int i = 0; i < dayDirs.size(); i++) {
				DirInfo item = dayDirs.get(i);
				TimeSegment segment = new TimeSegment();
				segment.startTime = DateUtils.parseTime(item.getStartTimeText());
				segment.endTime = DateUtils.parseTime(item.getEndTimeText());
				segment.alarm = item.getUsAlarm();
				segments.add(segment);
			}
			timeScroller.setTimeData(segments);
			// postInvalidate is used so the bar can be redrawn from a non-UI thread.
			timeScroller.postInvalidate();
		} else {
			timeScroller.clearTimeData();
			timeScroller.postInvalidate();
		}
	}

	private void refreshDate(boolean isChanged) {
		if (isChanged) { // 当为true时，重新设置时间
			// The scroller is only moved when it does not report the change as coming from inside
			// itself.
			if (!timeScroller.getIsChangeFormInSide()) {
				// selectedCalendar now refers to the same Calendar object as calendar, so later
				// changes to one show in both.
				selectedCalendar = calendar;
				timeScroller.setCalendar(calendar);
			}
		} else {
			// When false, the date display is updated by message 0 on dateHandler instead.
			HandlerUtils.sendEmptyMessage(dateHandler, 0);
		}
	}

	private class ModeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Tag 1 stops and closes, tag 2 opens the device chooser; all other tags do nothing.
			switch (HandlerUtils.toInt(v.getTag(), -1)) {
				case 1:
					stopAndFinish();
					break;
				case 2:
					openDeviceChooser();
					break;
			}
		}

	}

	/**
	 * Creates and releases the hardware decoder for one play window alongside its surface's
	 * lifetime.
	 */
	private class SurfaceCallback implements SurfaceHolder.Callback {

		private PlayWindow playbackWindow;
		private VideoDecoder decoder;

		SurfaceCallback(PlayWindow playbackWindow) {
			this.playbackWindow = playbackWindow;
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			// The decoder and the ready flag are set under renderLock, so code holding that lock
			// sees both changes together.
			playbackWindow.renderLock.lock();
			// A decoder is only created above API level 15; on older levels the surface is marked
			// ready without one.
			if (mVersion > 15) {
				// 176 by 144 is the size the decoder is created with.
				VideoDecoder videoDecoder = new VideoDecoder(surfaceHolder.getSurface(), 176, 144);
				playbackWindow.setDecoder(videoDecoder);
				decoder = videoDecoder;
			}
			playbackWindow.setSurfaceReady(true);
			playbackWindow.renderLock.unlock();
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int j, int k) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceholder) {
			// Only the decoder this callback created is released; a later surfaceCreated builds a
			// new one.
			if (decoder != null) {
				decoder.release();
				decoder = null;
			}
		}
	}

}
