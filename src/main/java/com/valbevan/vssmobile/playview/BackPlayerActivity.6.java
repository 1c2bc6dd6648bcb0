package com.valbevan.vssmobile.playview;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.media.MediaStorage;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.DeviceSettings;
import com.valbevan.vssmobile.model.DirInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.view.WindowSlidePager;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

public class BackPlayerActivity extends BaseActivity implements View.OnClickListener,
		LogicListener, LogicPlayBackListener {
	/** The name shown for the selected channel. */
	private String currentChannelName;

	/** The millisecond of start basic. */
	private long baseTimeMillis;

	private LinearLayout bottomBarLeft;
	private LinearLayout bottomBarRight;

	/** The frame slot 01. */
	private FrameLayout frameSlotOne;

	/** The frame slot 02. */
	private FrameLayout frameSlotTwo;

	/** The frame slot 03. */
	private FrameLayout frameSlotThree;

	/** Did the video at the current time? */
	boolean isPlaying;

	/** Represents the custom clip (true) or no (false). */
	private boolean isClipping;

	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	private int selectedHour;
	private int selectedMinute;
	private int selectedSecond;

	/** The SlidePager . */
	private WindowSlidePager slidePager;

	/** The cell frame quarter. */
	private FrameLayout cellFrameFour;

	/** The add image one at full screen display. */
	private ImageView addImage01;

	/** The add image two at full screen display. */
	private ImageView addImage02;

	/** The add image three at full screen display. */
	private ImageView addImage03;

	/** The add image four at full screen display. */
	private ImageView addImage04;

	/** The cell layout one at full screen display. */
	private RelativeLayout cellLayoutOne;

	/** The cell layout two at full screen display. */
	private RelativeLayout cellLayoutTwo;

	/** The cell layout three at full screen display. */
	private RelativeLayout cellLayoutThree;

	/** The cell layout four at full screen display. */
	private RelativeLayout cellLayoutFour;

	/** The device settings. */
	private DeviceSettings deviceSettings;

	/** The selected page of the slide pager. */
	private int currentPage;

	/** Set while the playing windows are being stopped. */
	private boolean isDateSwitching;

	private Context context;

	/** The logic instance. */
	Logic logic;

	/** A list of the current day all records. */
	private ArrayList<LOGIC_RECORD_INFO> recordList;

	private boolean audioEnabled;

	/** The channel name TextView. */
	TextView channelNameView;

	/** The message show text . */
	TextView messageText;

	/**
	 * While true, window selection is refused.
	 */
	boolean isBusy;

	/** The current frame. */
	Bitmap currentFrame;

	/** The AudioTrack . */
	AudioTrack audioTrack;

	/** No support segment playback(true) or not(false). */
	private boolean isDecodeNotSupported;

	private int currentYear;
	private int currentMonth;
	private int currentDay;

	/** The PlayerList first playing stream type(channel). */
	private int defaultStreamType;

	/** The current playing time. */
	private LOGIC_TIME currentTime;

	/** The connection loading TextViews. */
	private ArrayList<TextView> loadingTexts;

	/** The All channel layout window. */
	private ArrayList<FrameLayout> windowFrames;

	/** The screen window framelayout. */
	private ArrayList<FrameLayout> frameLayouts;

	/** A list of all channel info . */
	private ArrayList<ChannelInfo> channelList;

	/** A list of all play window. */
	private ArrayList<PlayWindow> playerList;

	/**
	 * Per-day record lists, keyed by did, channel, streamType, year, month and day, with the list
	 * under "records". Guarded by cacheLock.
	 */
	private ArrayList<HashMap<String, Object>> dayRecordCache;

	/** The cur play window. */
	private PlayWindow currentWindow;

	/** The cur play device id. */
	private int currentDid;

	/** The cur play channel id. */
	private int currentChannel;

	/** The index of the selected window. */
	private int selectedIndex;

	/** true: several windows are shown, false: a single window. */
	private boolean isMultiWindow;

	/**
	 * Per-day DirInfo lists, keyed like dayRecordCache, with the list under "dirInfos". Guarded by
	 * dirCacheLock.
	 */
	private ArrayList<HashMap<String, Object>> dayDirCache;

	private ArrayList<HashMap<String, Object>> hourItemMaps;

	private int initialDeviceIndex;

	private SimpleDateFormat timeFormat;

	/**
	 * Entries keyed by "did" and "channel". applyPlayMode writes "stopTime" into them.
	 */
	private ArrayList<HashMap<String, Object>> cachedRecords;

	private ArrayList<Timer> timers;

	/** Device storage records lock. */
	private String cacheLock;

	/** Device storage Dir lock. */
	private String dirCacheLock;

	/** The clip progress handler. */
	private Handler progressHandler;

	/** The UI handler. */
	private Handler uiHandler;

	private Handler frameHandler;

	private Handler decodeHandler;

	private Handler streamHandler;

	private Handler timerHandler;

	/**
	 * The Class ModeClickListener.
	 * 
	 */
	private class ModeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Tag 1 closes the screen and tag 2 opens the device chooser. Any other tag does
			// nothing.
			switch (HandlerUtils.toInt(v.getTag(), -1)) {
			case 1:
				stopAndFinish();
				break;

			case 2:
				openDeviceChooser();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Stop play back.
	 * 
	 * @param isDestory
	 *            The destory state. true(clean up),otherwise(no)
	 */
	private void stopBackPlay(boolean isDestory) {
		for (int i = 0; i < playerList.size(); i++) {
			PlayWindow obj = playerList.get(i);

			// Stop playback logic
			int did = obj.getDid();
			int ch = obj.getChannel();
			int st = obj.getStreamType();
			logic.stopPlayBack(did, ch, st);
			Log.i("BackPlayerAcyivity", " backPlay()--  stopPlayBack()"
					+ "  did: " + did + " channel: " + ch + " streamType: " + st);
			// Destroy the player
			if (isDestory) {
				obj.getPlayer().release();
			}

			// In the single-window layout, the selected window switches from its SurfaceView back
			// to its GLSurfaceView.
			if (!isMultiWindow) {
				Message msg = new Message();
				msg.what = 15;
				msg.obj = obj.getSurfaceView();
				uiHandler.sendMessage(msg);

				if (selectedIndex == i) {
					SurfaceView sv = obj.getSurfaceView();
					GLSurfaceView gl = obj.getGlSurfaceView();
					if (sv != null && sv.getVisibility() == View.VISIBLE) {
						sv.setVisibility(View.GONE);
					}
					if (gl != null && gl.getVisibility() == View.GONE) {
						gl.setVisibility(View.VISIBLE);
					}
				}
			}

			// A play id of -1 marks the window as not playing.
			obj.setPlayId(-1);

			timerHandler.sendEmptyMessage(2);
		}
		isPlaying = false;
	}

	/**
	 * Send apply window layout number.
	 * 
	 * @param num
	 *            The number of windows, at most 4
	 */
	private void applyWindowLayout(int num) {

		for (TextView textView : loadingTexts) {
			textView.setVisibility(View.GONE);
		}

		// At most four windows are laid out. Zero or a negative count only posts message 9 and
		// keeps isMultiWindow as it was.
		if (num > 4) {
			num = 4;
		}

		if (num > 1) {
			isMultiWindow = true;
			uiHandler.sendEmptyMessage(9);

		} else if (num == 1) {
			isMultiWindow = false;
			slidePager.setVisibility(View.VISIBLE);
			slidePager.setScaling(true);
			slidePager.setPageBounds(true, true, true);
			slidePager.setCurrentItem(0);
			slidePager.setLastValue(-1);

			isMultiWindow = false;
			uiHandler.sendEmptyMessage(8);

		} else {
			uiHandler.sendEmptyMessage(9);
		}

		switch (num) {
		case 1:
			bottomBarRight.setVisibility(View.GONE);

			// reset window layout
			frameSlotTwo.setVisibility(View.GONE);
			addImage01.setVisibility(View.GONE);
			addImage02.setVisibility(View.VISIBLE);
			addImage03.setVisibility(View.VISIBLE);
			addImage04.setVisibility(View.VISIBLE);
			cellLayoutOne.setVisibility(View.VISIBLE);
			cellLayoutTwo.setVisibility(View.GONE);
			cellLayoutThree.setVisibility(View.GONE);
			cellLayoutFour.setVisibility(View.GONE);
			break;

		case 2:
			addImage01.setVisibility(View.GONE);
			addImage02.setVisibility(View.GONE);
			addImage03.setVisibility(View.VISIBLE);
			addImage04.setVisibility(View.VISIBLE);
			cellLayoutOne.setVisibility(View.VISIBLE);
			cellLayoutTwo.setVisibility(View.VISIBLE);
			cellLayoutThree.setVisibility(View.GONE);
			cellLayoutFour.setVisibility(View.GONE);
			break;

		case 3:
			addImage01.setVisibility(View.GONE);
			addImage02.setVisibility(View.GONE);
			addImage03.setVisibility(View.GONE);
			addImage04.setVisibility(View.VISIBLE);
			cellLayoutOne.setVisibility(View.VISIBLE);
			cellLayoutTwo.setVisibility(View.VISIBLE);
			cellLayoutThree.setVisibility(View.VISIBLE);
			cellLayoutFour.setVisibility(View.GONE);
			break;

		case 4:
			addImage01.setVisibility(View.GONE);
			addImage02.setVisibility(View.GONE);
			addImage03.setVisibility(View.GONE);
			addImage04.setVisibility(View.GONE);
			cellLayoutOne.setVisibility(View.VISIBLE);
			cellLayoutTwo.setVisibility(View.VISIBLE);
			cellLayoutThree.setVisibility(View.VISIBLE);
			cellLayoutFour.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

		if (num > 1) {
			bottomBarLeft.setVisibility(View.VISIBLE);
			bottomBarRight.setVisibility(View.VISIBLE);
			for (FrameLayout f : windowFrames) {
				f.setVisibility(View.VISIBLE);
			}

			// A frame with more than one child shows its second child, otherwise its first.
			for (FrameLayout f : frameLayouts) {

				if (f.getChildCount() > 1)
					f.getChildAt(1).setVisibility(View.VISIBLE);
				else
					f.getChildAt(0).setVisibility(View.VISIBLE);
			}

			slidePager.setVisibility(View.GONE);
		} else if (num == 1) {
			bottomBarLeft.setVisibility(View.VISIBLE);
			slidePager.setVisibility(View.VISIBLE);
			slidePager.setScaling(true);
			slidePager.setPageBounds(true, true, true);
			// In the single-window layout, only the children of the frame at selectedIndex are
			// shown. The other frames stay visible but empty.
			for (FrameLayout f : frameLayouts) {
				int i = frameLayouts.indexOf(f);
				for (int j = 0; j < f.getChildCount(); j++) {
					View view = f.getChildAt(j);
					if (view != null) {
						if (i != selectedIndex) {
							view.setVisibility(View.GONE);
						} else {
							view.setVisibility(View.VISIBLE);
						}
					}
				}
				f.setVisibility(View.VISIBLE);
			}
		}
		uiHandler.sendEmptyMessage(12);

	}

	/**
	 * Put playback time to buffer.
	 * 
	 * @param did
	 *            the device ID
	 * @param channel
	 *            the device channel
	 * @param streamType
	 *            the device stream type
	 * @param year
	 *            the first time for Year
	 * @param month
	 *            the first time for Month
	 * @param day
	 *            the first time for Day
	 * @param records
	 *            the records List
	 */
	private void cacheRecords(int did, int channel, int streamType, int year,
			int month, int day, ArrayList<LOGIC_RECORD_INFO> records) {
		synchronized (cacheLock) {
			// Clip queries (stream type 0 while clipping) go to recordList instead of the per-day
			// cache. In both paths, records whose formatted start equals their end are skipped.
			if (streamType == 0 && isClipping) { // clip record

				for (int i = 0; i < records.size(); i++) {
					LOGIC_RECORD_INFO obj = records.get(i);
					LOGIC_TIME start = obj.start;
					LOGIC_TIME end = obj.end;
					if (!start.format().equals(end.format())) {
						recordList.add(obj);
					}
				}
			} else { // full time records

				ArrayList<LOGIC_RECORD_INFO> dayRecords = findDayRecords(did,
						channel, streamType, year, month, day);
				if (dayRecords != null) {
					// none full time records
					if (dayRecords.size() == 0) {
						PlayWindow obj = findChannelWindow(did, channel);
						if (obj != null) {
							int num = playerList.indexOf(obj);
							if (num != -1 && num < timers.size()) {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = num;
								timerHandler.sendMessage(msg);
							}
						}
					}

					for (int i = 0; i < records.size(); i++) {
						LOGIC_RECORD_INFO obj = records.get(i);
						LOGIC_TIME start = obj.start;
						LOGIC_TIME end = obj.end;
						if (!start.format().equals(end.format())) {
							dayRecords.add(obj);
						}
					}
				}
			}
		}

	}

	/**
	 * finding single day match Records.
	 * 
	 * @param did
	 *            Device id according to this device id to find matching record
	 * @param channel
	 *            The channel
	 * @param streamType
	 *            The stream type
	 * @param year
	 *            The year
	 * @param month
	 *            The month
	 * @param day
	 *            The day
	 * @return records List
	 */
	private ArrayList<LOGIC_RECORD_INFO> findDayRecords(int did, int channel,
			int streamType, int year, int month, int day) {
		// The first matching cache entry wins. With no match, a new empty list is returned that is
		// not held in dayRecordCache, so the result is never null.
		synchronized (cacheLock) {
			ArrayList<LOGIC_RECORD_INFO> records = new ArrayList<LOGIC_RECORD_INFO>();
			for (int i = 0; i < dayRecordCache.size(); i++) {
				HashMap<String, Object> map = dayRecordCache.get(i);
				int tmpDid = (Integer) map.get("did");
				int tmpChannel = (Integer) map.get("channel");
				int tmpType = (Integer) map.get("streamType");
				int tmpY = (Integer) map.get("year");
				int tmpM = (Integer) map.get("month");
				int tmpD = (Integer) map.get("day");
				if (did == tmpDid && tmpChannel == channel && tmpType == streamType
						&& year == tmpY && month == tmpM && day == tmpD) {
					records = (ArrayList<LOGIC_RECORD_INFO>) map.get("records");
					break;
				}
			}
			return records;
		}
	}

	/**
	 * Update select window border color and set the current clicked for lined
	 * flow type.
	 * 
	 * @param num
	 *            The number window index number
	 */
	private void selectWindow(int num) {
		// set border color
		for (int i = 0; i < windowFrames.size(); i++) {
			FrameLayout payoutHost = windowFrames.get(i);
			// The selection border is drawn only when several windows are shown. In the
			// single-window layout every frame gets the plain border.
			if (!isMultiWindow) {
				payoutHost.setBackgroundResource(R.drawable.white_border);
			} else {
				if (i == num) {
					payoutHost.setBackgroundResource(R.drawable.select_border);
				} else {
					payoutHost.setBackgroundResource(R.drawable.white_border);
				}
			}
		}

		if (num > -1 && num < playerList.size()) {
			currentWindow = playerList.get(num);
			currentDid = currentWindow.getDid();
			currentChannel = currentWindow.getChannel();
			int streamType = currentWindow.getStreamType();

			// A device id of 0 marks an empty window: the channel name is cleared and no
			// connection state is read.
			if (currentDid == 0) {
				if (!isMultiWindow) {
					uiHandler.sendEmptyMessage(9);
				}
				channelNameView.setText("");
			} else {

				if (!isMultiWindow) {
					uiHandler.sendEmptyMessage(8);
				}

				ChannelInfo channelInfo = currentWindow.getChannelInfo();
				if (channelInfo != null) {
					DeviceConfig deviceInfo = channelInfo.getDevice();
					if (deviceInfo != null) {
						currentChannelName = deviceInfo.getMac();
					} else {
						currentChannelName = "";
					}
				} else {
					currentChannelName = "";
				}

				// judge channel name overstep the mark or no
				if (currentChannelName != null && currentChannelName.length() > 20) {
					currentChannelName = currentChannelName.substring(0, 20) + "..";
				}

				// Channel numbers are shown 1-based, so channel 0 appears as 1.
				channelNameView.setText(currentChannelName + "[" + getString(R.string.home_chn) + (currentChannel + 1)
						+ "]");

				int isClick = currentWindow.getConnectState();
				if (isClick == 1) {
					uiHandler.sendEmptyMessage(0);
					if (!isMultiWindow) {
						Message msg = new Message();
						msg.what = 4;
						msg.obj = streamType;
						streamHandler.sendMessage(msg);
					}
				} else {
					messageText.setText("");
				}
			}

			Message msg = new Message();
			msg.obj = streamType;
			msg.what = 2;
			streamHandler.sendMessage(msg);
		}

		// Stored even when num is outside playerList, for example -1, in which case the window
		// fields above are left unchanged.
		selectedIndex = num;
	}

	/**
	 * Moves the playback to the day after the given date.
	 * 
	 * @param day
	 *            The day format:yyyy-MM-dd
	 */
	private void setPlaybackDate(String day) {
		try {

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date date = df.parse(day);

			Calendar rightNow = Calendar.getInstance();
			rightNow.setTime(date);
			// Calendar rolls over months and years, so the last day of December moves to the first
			// of January of the next year.
			rightNow.add(Calendar.DATE, 1);
			day = df.format(rightNow.getTime());

			// The substrings depend on the yyyy-MM-dd layout: year at 0-4, month at 5-7, day at
			// 8-10. Input that fails to parse leaves every field unchanged because the exception
			// is caught before any assignment.
			int year = Integer.parseInt(day.substring(0, 4));
			int month = Integer.parseInt(day.substring(5, 7));
			int dayOfMonth = Integer.parseInt(day.substring(8, 10));

			selectedYear = year;
			selectedMonth = month;
			selectedDay = dayOfMonth;
			selectedHour = 0;
			selectedMinute = 0;
			selectedSecond = 0;

			currentYear = selectedYear;
			currentMonth = selectedMonth;
			currentDay = selectedDay;

			if (channelList.size() > 0) {
				reloadChannel(initialDeviceIndex);

			}

			stopBackPlay(true);
			updateSlideTypes();

			int playingMode;
			if (!isMultiWindow) {
				playingMode = defaultStreamType;
			} else {
				// Several windows always request stream type 1. A single window uses
				// defaultStreamType.
				playingMode = 1;
			}

			Message msg = new Message();
			msg.obj = playingMode;
			msg.what = 3;
			uiHandler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts a YUV frame to a bitmap and posts it for display.
	 * 
	 * @param info
	 *            LOGIC_VFRAME_INFO
	 * @param buf0
	 *            Data of the Y component
	 * @param buf8
	 *            Data of the U component
	 * @param buf16
	 *            Data of the V component
	 */
	private void renderFrame(LOGIC_VFRAME_INFO info, byte[] buf0, byte[] buf8,
			byte[] buf16) {

		byte[] buffer = logic.yuv2rgb(buf0, buf8, buf16, info.width,
				info.height, 1);
		// ARGB_8888 needs width*height*4 bytes. copyPixelsFromBuffer throws if the converted
		// buffer is smaller. When conversion returns null, a blank bitmap is still posted.
		Bitmap bitmap = Bitmap.createBitmap(info.width, info.height,
				Bitmap.Config.ARGB_8888);
		if (buffer != null) {
			bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buffer));
		}
		if (bitmap != null) {
			currentFrame = bitmap;
			frameHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Handles video data while clipping and reports the progress.
	 * 
	 * @param videoBuf
	 *            The buffer of binary
	 * @param info
	 *            The info of SDK with player
	 * @param nowTime
	 *            The time of the frame
	 */
	private void handleVideoData(byte[] videoBuf, LOGIC_VFRAME_INFO info,
			LOGIC_TIME nowTime) {

		if (isDecodeNotSupported) {
			decodeHandler.sendEmptyMessage(3);
		} else {
			int flag = MediaStorage.writeFrame(videoBuf, videoBuf.length, info.width,
					info.height, info.fps, info.encodeType);
			// Milliseconds elapsed since baseTimeMillis, cast to int before the integer divisions,
			// so a clip spans 10 seconds from 0 to 100 and sub-second parts are dropped: 7,300 ms
			// gives 7, then 700, then 70. Values outside 0..100 are not posted.
			int percent = (int) (DateUtils.toMillis(nowTime.format()) - baseTimeMillis) / 1000 * 100 / 10;
			if (percent >= 0 && percent <= 100) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = percent;
				HandlerUtils.sendMessage(progressHandler, msg);
			}
			// A write result of 1 together with an empty buffer ends the clip: progress is forced
			// to 100, clipping is cleared and the decode handler is told with message 0.
			if (flag == 1 && videoBuf.length == 0) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = 100;
				HandlerUtils.sendMessage(progressHandler, msg);
				isClipping = false;
				decodeHandler.sendEmptyMessage(0);
			}
		}

	}

	/**
	 * Called when a user select the window.
	 * 
	 * @param num
	 *            The number cell index
	 * */
	private void onWindowSelected(int num) {

		// Selecting a window is refused while busy or while a clip is being written.
		if (isBusy) {
			ToastUtils.show(context, R.string.alertMsg39);
		} else if (isClipping) {
			ToastUtils.show(context, R.string.playback_clipping);
		} else {
			// set default playing time
			selectedYear = currentTime.year;
			selectedMonth = currentTime.month;
			selectedDay = currentTime.day;
			selectedHour = currentTime.hour;
			selectedMinute = currentTime.minute;
			selectedSecond = currentTime.second;
			// selected window
			selectWindow(num);

			// This branch toggles the layout. From the single window it returns to all windows,
			// and resetToSelectedTime sets isMultiWindow. From several windows it enlarges window
			// num through applyPlayMode, which clears isMultiWindow.
			if (!isMultiWindow) {
				for (int i = 0; i < windowFrames.size(); i++) {
					FrameLayout payoutHost = windowFrames.get(i);
					if (i == num) {
						payoutHost.setBackgroundResource(R.drawable.select_border);
					} else {
						payoutHost.setBackgroundResource(R.drawable.white_border);
					}
				}

				slidePager.setVisibility(View.GONE);
				// default playing time
				resetToSelectedTime();

				// set window layout
				uiHandler.sendEmptyMessage(9);

			} else { // single window
				currentPage = num;
				// The first and last of the four pages get different page bounds so the pager
				// cannot slide past them.
				if (currentPage == 0) {
					slidePager.setPageBounds(false, true, false);
				}
				if (currentPage == 3) {
					slidePager.setPageBounds(false, false, true);
				}

				if (deviceSettings != null)
					defaultStreamType = deviceSettings.getStreamType();

				applyPlayMode(num, true);

				resetPlayingSlides();

				if (currentWindow != null
						&& currentWindow.getConnectState() == 1)
					uiHandler.sendEmptyMessage(8);

				slidePager.setVisibility(View.VISIBLE);
				slidePager.setCurrentItem(num, false);
				slidePager.setLastValue(-1);
				slidePager.setScaling(true);
			}

			if (audioEnabled) {
				// The track is created once, at 8000 Hz, mono, 16-bit PCM, with the smallest
				// buffer the platform allows. It is reused on later selections.
				if (audioTrack == null) {
					int bufsize = AudioTrack.getMinBufferSize(8000,
							AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
							8000, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, bufsize,
							AudioTrack.MODE_STREAM);
					audioTrack.play();
				}
				uiHandler.sendEmptyMessage(14);
			}
		}
	}

	/**
	 * Template of playing mode switching.
	 * 
	 * @param num
	 *            The Screen Mode
	 * @param isImmediately
	 *            Whether to record the stop time of the stopped channels
	 */
	private void applyPlayMode(int num, boolean isImmediately) {
		switch (num) {
		case 0:
			frameSlotOne.setVisibility(View.VISIBLE);
			frameSlotTwo.setVisibility(View.GONE);
			frameSlotThree.setVisibility(View.VISIBLE);
			cellFrameFour.setVisibility(View.VISIBLE);
			bottomBarLeft.setVisibility(View.VISIBLE);
			bottomBarRight.setVisibility(View.GONE);
			frameSlotOne
					.setBackgroundResource(R.drawable.white_border);
			break;

		case 1:
			frameSlotOne.setVisibility(View.GONE);
			frameSlotTwo.setVisibility(View.VISIBLE);
			frameSlotThree.setVisibility(View.VISIBLE);
			cellFrameFour.setVisibility(View.VISIBLE);
			bottomBarLeft.setVisibility(View.VISIBLE);
			bottomBarRight.setVisibility(View.GONE);
			frameSlotTwo
					.setBackgroundResource(R.drawable.white_border);
			break;

		case 2:
			bottomBarLeft.setVisibility(View.GONE);
			bottomBarRight.setVisibility(View.VISIBLE);
			frameSlotOne.setVisibility(View.VISIBLE);
			frameSlotTwo.setVisibility(View.VISIBLE);
			frameSlotThree.setVisibility(View.VISIBLE);
			cellFrameFour.setVisibility(View.GONE);
			frameSlotThree
					.setBackgroundResource(R.drawable.white_border);
			break;

		case 3:
			bottomBarLeft.setVisibility(View.GONE);
			bottomBarRight.setVisibility(View.VISIBLE);
			frameSlotOne.setVisibility(View.VISIBLE);
			frameSlotTwo.setVisibility(View.VISIBLE);
			frameSlotThree.setVisibility(View.GONE);
			cellFrameFour.setVisibility(View.VISIBLE);
			cellFrameFour
					.setBackgroundResource(R.drawable.white_border);
			break;

		default:
			break;
		}

		int i = 0;
		isMultiWindow = false;
		// Held true only while the windows are being stopped. Only windows with a device id above
		// 0 are stopped, and each is moved to defaultStreamType.
		isDateSwitching = true;
		while (i < playerList.size()) {
			PlayWindow obj = playerList.get(i);

			// stop playback
			int did = obj.getDid();
			int ch = obj.getChannel();
			int st = obj.getStreamType();

			if (did > 0) {
				logic.stopPlayBack(did, ch, st);

				if (st != defaultStreamType) { // set channel switched
					obj.setStreamType(defaultStreamType);
				}

				// Clear interface
				obj.clearView();

				obj.setPlayId(-1);

				// With isImmediately, every cached entry for this device and channel gets the same
				// wall-clock stop time.
				if (isImmediately) {
					long time = System.currentTimeMillis();
					for (HashMap<String, Object> map : cachedRecords) {
						int tmpDid = (Integer) map.get("did");
						int tmpChannel = (Integer) map.get("channel");

						if (tmpDid == did && tmpChannel == ch) {
							map.put("stopTime", time);
						}
					}
				}
			}
			i++;

		}
		isDateSwitching = false;

		// Every visible child of every frame is hidden. The selected window is brought back
		// through showStoppedState and the handler messages below.
		for (FrameLayout f : frameLayouts) {
			for (int k = 0; k < f.getChildCount(); k++) {
				View view = f.getChildAt(k);
				if (view.getVisibility() == View.VISIBLE) {
					view.setVisibility(View.GONE);
				}
			}
		}

		if (currentDid > 0) {
			showStoppedState();
			uiHandler.sendEmptyMessage(12);
			uiHandler.sendEmptyMessage(8);

			// update playback time
			setQueryDate(selectedYear, selectedMonth, selectedDay,
					selectedHour, selectedMinute, selectedSecond, false);
		} else {
			// num must be a valid index into hourItemMaps. An empty window (device id 0) only
			// marks its slide as type 3 and does not query a time.
			hourItemMaps.get(num).put("type", 3);
			refreshSlideView(num);
		}

	}

	/**
	 * Switches to the multi-window mode and plays from the current time.
	 * */
	private void resetToSelectedTime() {
		bottomBarLeft.setVisibility(View.VISIBLE);
		bottomBarRight.setVisibility(View.VISIBLE);
		for (FrameLayout f : windowFrames) {
			f.setVisibility(View.VISIBLE);
		}
		for (FrameLayout f : frameLayouts) {
			int count = f.getChildCount();
			for (int i = 0; i < count; i++) {
				View obj = f.getChildAt(i);
				if (obj != null && obj.getVisibility() == View.GONE) {
					obj.setVisibility(View.VISIBLE);
				}
			}
			f.setVisibility(View.VISIBLE);

		}

		isMultiWindow = true;

		for (int i = 0; i < playerList.size(); i++) {
			PlayWindow obj = playerList.get(i);
			// stop playback
			int did = obj.getDid();
			int ch = obj.getChannel();
			int st = obj.getStreamType();
			if (did > 0) {
				logic.stopPlayBack(did, ch, st);
			}
			// Clear interface
			obj.clearView();
			obj.setPlayId(-1);
			// Every window, including empty ones, is cleared and set to stream type 1. This
			// matches the mode that setPlaybackDate requests when several windows are shown.
			obj.setStreamType(1);

		}

		// The multi-window view restarts at the time that was playing, so the query date follows
		// currentTime, not the previous selection.
		selectedYear = currentTime.year;
		selectedMonth = currentTime.month;
		selectedDay = currentTime.day;
		selectedHour = currentTime.hour;
		selectedMinute = currentTime.minute;
		selectedSecond = currentTime.second;

		currentYear = selectedYear;
		currentMonth = selectedMonth;
		currentDay = selectedDay;

		showStoppedState();

		uiHandler.sendEmptyMessage(12);

		setQueryDate(currentYear, currentMonth, currentDay,
				selectedHour, selectedMinute, selectedSecond, true);
	}

	/**
	 * Put the records of the selected day to the cache.
	 * 
	 * @param did
	 *            The device id
	 * @param channel
	 *            The device channel
	 * @param streamType
	 *            The device stream type
	 * @param records
	 *            List of record
	 */
	@SuppressWarnings("unchecked")
	private void cacheDirInfos(int did, int channel, int streamType,
			ArrayList<LOGIC_RECORD_INFO> records) {

		synchronized (dirCacheLock) {
			try {
				// start time today
				LOGIC_TIME startTime0 = new LOGIC_TIME();
				startTime0.year = selectedYear;
				startTime0.month = selectedMonth;
				startTime0.day = selectedDay;
				startTime0.hour = 0;
				startTime0.minute = 0;
				startTime0.second = 0;
				Date start0 = timeFormat.parse(startTime0.format());

				// end time today
				LOGIC_TIME endTime0 = new LOGIC_TIME();
				endTime0.year = selectedYear;
				endTime0.month = selectedMonth;
				endTime0.day = selectedDay;
				endTime0.hour = 23;
				endTime0.minute = 59;
				endTime0.second = 59;
				Date end0 = timeFormat.parse(endTime0.format());

				// Records are appended to every matching cache entry. If no entry matches the
				// selected day, nothing is stored. A parse exception stops the loop, but entries
				// already added stay in the list.
				for (HashMap<String, Object> map : dayDirCache) {
					int tmpDid = (Integer) map.get("did");
					int tmpChannel = (Integer) map.get("channel");
					int tmpType = (Integer) map.get("streamType");
					int tmpY = (Integer) map.get("year");
					int tmpM = (Integer) map.get("month");
					int tmpD = (Integer) map.get("day");
					ArrayList<DirInfo> infos = (ArrayList<DirInfo>) map
							.get("dirInfos");

					if (tmpDid == did && tmpChannel == channel
							&& tmpType == streamType
							&& tmpY == selectedYear
							&& tmpM == selectedMonth
							&& tmpD == selectedDay) {

						for (int i = 0; i < records.size(); i++) {
							LOGIC_RECORD_INFO obj = records.get(i);
							LOGIC_TIME start = obj.start;
							LOGIC_TIME end = obj.end;

							String startTimeStr = start.format();
							String endTimeStr = end.format();
							if (!startTimeStr.equals(endTimeStr)) {

								// clamp the record to the selected day
								Date start1 = timeFormat.parse(start.format());
								Date end1 = timeFormat.parse(end.format());
								if (start1.getTime() < start0.getTime())
									start = startTime0;

								if (end1.getTime() < start0.getTime())
									end = startTime0;

								if (end1.getTime() > end0.getTime())
									end = endTime0;

								if (start1.getTime() > end0.getTime())
									start = endTime0;

								DirInfo dir = new DirInfo();
								dir.setStartYear(start.year);
								dir.setStartMonth(start.month);
								dir.setStartDay(start.day);
								dir.setStartHour(start.hour);
								dir.setStartMinute(start.minute);
								dir.setStartSecond(start.second);
								dir.setEndYear(end.year);
								dir.setEndMonth(end.month);
								dir.setEndDay(end.day);
								dir.setEndHour(end.hour);
								dir.setEndMinute(end.minute);
								dir.setEndSecond(end.second);
								dir.setStartTimeText(startTimeStr);
								dir.setEndTimeText(endTimeStr);
								dir.setUsAlarm(obj.type);

								infos.add(dir);
							}
						}

						map.put("dirInfos", infos);
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Look for single day match Records. The last matching entry is returned.
	 * 
	 * @param did
	 *            Device id according to this device id to find matching record
	 * @param channel
	 *            The channel
	 * @param streamType
	 *            The stream type
	 * @param year
	 *            The year
	 * @param month
	 *            The month
	 * @param day
	 *            The day
	 * @return records
	 */
	private ArrayList<DirInfo> findDirInfos(int did, int channel,
			int streamType, int year, int month, int day) {
		// Unlike findDayRecords, the last matching entry wins and null is returned when none
		// matches.
		synchronized (dirCacheLock) {
			ArrayList<DirInfo> records = null;
			for (int i = 0; i < dayDirCache.size(); i++) {
				HashMap<String, Object> map = dayDirCache.get(i);
				int tmpDid = (Integer) map.get("did");
				int tmpChannel = (Integer) map.get("channel");
				int tmpType = (Integer) map.get("streamType");
				int tmpY = (Integer) map.get("year");
				int tmpM = (Integer) map.get("month");
				int tmpD = (Integer) map.get("day");
				if (did == tmpDid && channel == tmpChannel
						&& tmpType == streamType && year == tmpY
						&& month == tmpM && day == tmpD) {

					records = (ArrayList<DirInfo>) map.get("dirInfos");
				}
			}

			return records;
		}
	}

}
