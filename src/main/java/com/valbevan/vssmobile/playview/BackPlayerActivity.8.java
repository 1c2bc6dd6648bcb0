package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_INT;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.PlayWindow;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.view.CalendarView;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.EasyPickerView;
import com.valbevan.vssmobile.view.WeekDayView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener, LogicPlayBackListener {
	private static final String TAG = "BackPlayerActivity";
	
	private static final float SPEED_0_5                      = 0.5f;                   //0.5倍速
	private static final float SPEED_1                        = 1.0f;                   //1倍速
	private static final float SPEED_2                        = 2.0f;                   //2倍速
	
	private LinearLayout controlBar;
	private boolean isBuffering;
	boolean isPlaying;
	boolean hasPlayData;
	private ScaleScrollView timeScroller;
	private TextView dateText;
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	private int selectedHour;
	private int selectedMinute;
	private int selectedSecond;
	private boolean isZoomed;
	private FrameLayout dialogFrame;
	private PopupWindow calendarPopup;
	private PopupWindow speedPopup;
	private boolean isDateSwitching;
	private RelativeLayout footerLayout;
	private LinearLayout bottomBar;
	private LinearLayout middleView;
	private LinearLayout landToolbar;
	private CalendarView calendarView;
	private TextView yearText;
	private TextView monthText;
	private LinearLayout calendarLayout;
	private AlertDialog calendarDialog;
	private WeekDayView weekDayView;
	private EasyPickerView startTimePicker;
	private EasyPickerView endTimePicker;
	private Context context;
	Logic logic;
	private DeviceUINavigationBar navBar;
	TextView messageText;
	private int currentYear;
	private int currentMonth;
	private int connectionState;
	private float playSpeed;
	private LOGIC_TIME currentTime;
	private ArrayList<ChannelInfo> channelList;
	private ArrayList<PlayWindow> playerList;
	private PlayWindow currentWindow;
	private int currentDid;
	private int currentChannel;
	private boolean isFullScreen;
	private int initialDeviceIndex;
	private SimpleDateFormat timeFormat;
	private int screenWidth;
	private ArrayList<HashMap<String, Object>> cachedRecords;
	private PopupWindow dropdownPopup;
	private AlertDialog checkDialog;
	private Handler uiHandler;
	private Handler timeHandler;
	private int counterA;
	private int counterB;
	private int counterC;
	private ArrayList<String> logLines;
	private ArrayList<String> errorLines;
	private Handler calendarHandler;
	
	private class SurfaceCallback implements SurfaceHolder.Callback {
		private VideoDecoder decoder;
		private PlayWindow playbackWindow;
		
		SurfaceCallback(PlayWindow playWindow) {
			playbackWindow = playWindow;
		}
		
		public void surfaceCreated(SurfaceHolder holder) {
			// The lock keeps the renderer from seeing the window while its decoder is being set.
			playbackWindow.renderLock.lock();
			// A decoder is only created above API level 15, starting at 176x144.
			if (deviceApiLevel > 15) {
				decoder = new VideoDecoder(holder.getSurface(), 176, 144);
				playbackWindow.setDecoder(decoder);
			}
			playbackWindow.setRendering(true);
			playbackWindow.renderLock.unlock();
		}
		
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}
		
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (decoder != null) {
				decoder.release();
				decoder = null;
			}
		}
	}
	
	private class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
		PlayWindow window = null;
		SurfaceView surfaceView = null;
		
		PreDrawListener(PlayWindow playWindow, SurfaceView sfv) {
			window = playWindow;
			surfaceView = sfv;
		}
		
		/**
		 * One-shot: takes the measured size as the viewport, then removes itself. Returning true
		 * lets the draw go ahead.
		 */
		public boolean onPreDraw() {
			int width = surfaceView.getMeasuredWidth();
			int height = surfaceView.getMeasuredHeight();
			
			window.setViewport(new Rect(0, 0, width, height));
			surfaceView.getViewTreeObserver().removeOnPreDrawListener(this);
			return true;
		}
	}
	
	private class ModeClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Tag 1 stops and closes, and tag 2 opens the device chooser. A missing or other tag
			// does nothing.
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
	
	private void seekToTime(String arg0) {
		if (channelList.size() > 0) {
			int channel = 0;
			int did = 0;
			int streamType = 0;
			LOGIC_TIME logicTime = null;
			ArrayList<LOGIC_RECORD_INFO> logicRecordInfoList = null;
			boolean afterLast = false;
			for (PlayWindow playWindow : playerList) {
				did = playWindow.getDid();
				channel = playWindow.getChannel();
				streamType = playWindow.getStreamType();
				logicRecordInfoList = findDayRecords(did, channel, streamType, selectedYear, selectedMonth, selectedDay);
				afterLast = isAfterLastRecord(arg0, logicRecordInfoList);
				logicTime = new LOGIC_TIME();
				if (afterLast) {
					logicTime = ((LOGIC_RECORD_INFO) logicRecordInfoList.get(logicRecordInfoList.size() - 1)).start;
				} else {
					// The time string is read by fixed positions (yyyy-MM-dd HH:mm:ss), so it must
					// hold at least 19 characters. A field that does not parse becomes 0.
					logicTime.year = HandlerUtils.parseInt(arg0.substring(0, 4), 0);
					logicTime.month = HandlerUtils.parseInt(arg0.substring(5, 7), 0);
					logicTime.day = HandlerUtils.parseInt(arg0.substring(8, 10), 0);
					logicTime.hour = HandlerUtils.parseInt(arg0.substring(11, 13), 0);
					logicTime.minute = HandlerUtils.parseInt(arg0.substring(14, 16), 0);
					logicTime.second = HandlerUtils.parseInt(arg0.substring(17, 19), 0);
				}
				// Only the focused window's position updates the selected date and time.
				// connectionState holds the selected day of month here and in the date picker.
				if (did == currentDid && currentChannel == channel) {
					selectedYear = logicTime.year;
					selectedMonth = logicTime.month;
					selectedDay = logicTime.day;
					selectedHour = logicTime.hour;
					selectedMinute = logicTime.minute;
					selectedSecond = logicTime.second;
					currentYear = selectedYear;
					currentMonth = selectedMonth;
					connectionState = selectedDay;
					streamType = currentWindow.getStreamType();
				}
				// Every cached entry gets the same position and stop stamp, so all windows later
				// resume from one point.
				for (HashMap<String, Object> record : cachedRecords) {
					record.put("time", logicTime);
					record.put("stopTime", System.currentTimeMillis());
				}
				saveCacheData(streamType, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute, selectedSecond);
				seekPlayBack(did, channel, streamType, logicTime);
			}
		}
	}
	
	private void showDatePicker() {
		// Zero means nothing was picked yet. applyPickedDate then falls back to the current day.
		counterA = 0;
		counterB = 0;
		counterC = 0;
		showSelectBackPopup();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, currentYear);
		// Calendar months are 0-based, so one is subtracted here and added back below.
		calendar.set(Calendar.MONTH, currentMonth - 1);
		calendar.set(Calendar.DATE, connectionState);
		int m = calendar.get(Calendar.MONTH) + 1;
		String month = m + "";
		// Months are padded to two digits (3 becomes "03") because applyPickedDate builds a
		// "yyyy-MM-dd" string from this text.
		if (m < 10) {
			month = "0" + month;
		}
		// The dialog is built once and reused. Later calls only refresh the texts and date.
		if (calendarDialog != null) {
			yearText.setText(calendar.get(Calendar.YEAR) + "");
			monthText.setText(month);
			calendarView.setDate(calendar.getTime(), true);
			calendarDialog.show();
		} else {
			View view = getLayoutInflater().inflate(R.layout.backplayer_record_date_layout, null);
			// Measure before showing, so the measured height can size the dialog window.
			view.measure(0, 0);
			weekDayView = (WeekDayView) view.findViewById(R.id.date_weekday);
			calendarView = (CalendarView) view.findViewById(R.id.record_calendar_view);
			calendarLayout = (LinearLayout) view.findViewById(R.id.calendar_text);
			calendarLayout.setOnClickListener(new CalendarClickListener());
			yearText = (TextView) view.findViewById(R.id.calendar_text_year);
			monthText = (TextView) view.findViewById(R.id.calendar_text_month);
			calendarView.setVisibility(View.VISIBLE);
			weekDayView.setVisibility(View.VISIBLE);
			yearText.setText(calendar.get(Calendar.YEAR) + "");
			monthText.setText(month);
			calendarView.setDate(calendar.getTime(), true);
			calendarView.setSelectMore(false);
			calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
				@Override
				public void onItemClick(Date selectedDate) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(selectedDate);
					counterA = cal.get(Calendar.YEAR);
					counterB = cal.get(Calendar.MONTH) + 1;
					counterC = cal.get(Calendar.DATE);
					yearText.setText(counterA + "");
					String monthStr = counterB + "";
					if (counterB < 10) {
						monthStr = "0" + monthStr;
					}
					monthText.setText(monthStr);
					applyPickedDate();
				}
			});
			LinearLayout lastMonth = (LinearLayout) view.findViewById(R.id.left_image);
			LinearLayout nextMonth = (LinearLayout) view.findViewById(R.id.right_image);
			lastMonth.setOnClickListener(new CalendarClickListener());
			nextMonth.setOnClickListener(new CalendarClickListener());
			// The dialog is shown before its window is configured and given content.
			calendarDialog = new AlertDialog.Builder(context, R.style.event_query_dialog).show();
			Window window = calendarDialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			params.width = (int) (screenWidth * 0.95);
			params.height = view.getMeasuredHeight();
			window.setAttributes(params);
			window.setDimAmount(0);
			window.setContentView(view);
			calendarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (dropdownPopup != null && dropdownPopup.isShowing()) {
						dropdownPopup.dismiss();
					}
				}
			});
			calendarDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				public void onShow(DialogInterface dialog) {}
			});
			calendarDialog.setCancelable(true);
			calendarDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Returning false lets the back key still cancel the dialog after the handler
					// is told.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						calendarHandler.sendEmptyMessage(1);
					}
					return false;
				}
			});
			
			TextView cancelBtn = (TextView) view.findViewById(R.id.record_date_cancel);
			TextView todayBtn = (TextView) view.findViewById(R.id.record_date_today);
			cancelBtn.setOnClickListener(new CalendarClickListener());
			todayBtn.setOnClickListener(new CalendarClickListener());
		}
		// Month records are only loaded for a positive device id.
		if (currentDid > 0) {
			loadMonthRecords(currentDid, currentChannel, currentYear, currentMonth, calendarView);
		}
	}
	
	private void loadMonthRecords(final int did, final int channel, final int year, final int month, final CalendarView calendarView) {
		try {
			boolean recordFlag = false;
			final String uuid = DeviceManager.getInstance().getDevice(did).getUuid();
			JSONArray recordArr = AppConfig.monthRecords;
			for (int i = 0; i < recordArr.length(); i++) {
				JSONObject record = recordArr.getJSONObject(i);
				String deviceUuid = record.getString("uuid");
				int y = record.getInt("year");
				int m = record.getInt("month");
				int ch = record.getInt("channel");
				if (uuid.equals(deviceUuid) && channel == ch && y == year && m == month) {
					// The cached days array comes back as its string form and is parsed again
					// here.
					JSONArray arr = new JSONArray(record.getString("days"));
					if (arr.length() > 0) {
						recordFlag = true;
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("year", year);
						data.put("month", month);
						data.put("days", arr);
						data.put("calendarView", calendarView);
						Message msg = new Message();
						msg.what = 0;
						msg.obj = data;
						calendarHandler.sendMessage(msg);
					}
				}
			}
			// On a cache miss the device is queried off the UI thread. Empty or failed results are
			// still appended, but an entry with no days never counts as a hit above, so that month
			// is queried again next time.
			if (!recordFlag) {
				new Thread() {
					public void run() {
						try {
							JSONArray arr = new JSONArray();
							LOGIC_INT days = new LOGIC_INT();
							if (logic.getMonthRecord(did, channel, year, month, days) >= 0) {
								// expand the month bitmask into one flag per day
								int value = days.value;
								// Fill from the end, so bit i lands at index 31 - i; the reverse
								// below moves bit i to index i. For a value of 5 (binary 101),
								// entries 0 and 2 hold 1 and all other entries up to 31 hold 0.
								char[] chars = new char[32];
								for(int i = 0; i < 32; i++) {
									chars[31 - i] = (char)((value >> i & 1) + 0x30);
								}
								StringBuffer sb = new StringBuffer(new String(chars));			
								sb.reverse();
								String result = new String(sb.toString());
								for (int i = 0; i < result.length(); i++) {
									String day = result.substring(i, i + 1);
									JSONObject record = new JSONObject();
									record.put("" + i, HandlerUtils.toInt((Object)day, 0));
									arr.put(record);
								}
							}
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("year", year);
							data.put("month", month);
							data.put("days", arr);
							data.put("calendarView", calendarView);
							Message msg = new Message();
							msg.what = 0;
							msg.obj = data;
							calendarHandler.sendMessage(msg);
							JSONObject record = new JSONObject();
							record.put("uuid", uuid);
							record.put("channel", channel);
							record.put("year", year);
							record.put("month", month);
							record.put("days", arr);
							AppConfig.monthRecords.put(record);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ArrayList<String> buildYearList() {
		ArrayList<String> yearList = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();
		// Years run from 2000 to 20 years past the current one, inclusive. For a current year Y
		// that is Y - 1979 entries.
		calendar.add(Calendar.YEAR, 20);
		int lastYear = calendar.get(Calendar.YEAR);
		for (int i = 2000; i <= lastYear; i++) {
			yearList.add(i + "");
		}
		return yearList;
	}
	
	private ArrayList<String> buildMonthList() {
		ArrayList<String> monthList = new ArrayList<String>();
		// Produces "1" through "12" without padding.
		for (int i = 1; i < 13; i++) {
			monthList.add(i + "");
		}
		return monthList;
	}
	
	private void applyPickedDate() {
		// If no day was tapped, the previously selected day is kept.
		if (counterC == 0) {
			counterC = connectionState;
		}
		String day = counterC + "";
		if (counterC < 10) {
			day = "0" + day;
		}
		String year = yearText.getText().toString();
		String month = monthText.getText().toString();
		// A picked date always starts at midnight.
		String updateDate = year + "-" + month + "-" + day + " 00:00:00";
		dateText.setText(updateDate);
		Calendar calendar = DateUtils.parseCalendar(updateDate);
		timeScroller.setCalendar(calendar);
		calendarHandler.sendEmptyMessage(1);
		currentYear = HandlerUtils.parseInt(year, currentYear);
		currentMonth = HandlerUtils.parseInt(month, currentMonth);
		connectionState = counterC;
		if (currentTime != null) {
			// The flag stays set while queries and playback are stopped for the new date.
			isDateSwitching = true;
			String date = currentTime.format().substring(0, 10);
			if (!updateDate.equals(date)) {
				selectedYear = currentYear;
				selectedMonth = currentMonth;
				selectedDay = connectionState;
				selectedSecond = 0;
				selectedMinute = 0;
				selectedHour = 0;
				stopQueryRecords2(initialDeviceIndex);
				stopBackPlay(true);
				showStoppedState();
				isDateSwitching = false;
				if (channelList.size() > 0) {
					uiHandler.sendEmptyMessage(12);
					setQueryDate(currentYear, currentMonth, connectionState, selectedHour, selectedMinute, selectedSecond, true);
				}
				messageText.setText("");
			}
		}
	}
	
	/**
	 * Every surface goes back to MATCH_PARENT with no margins, which clears any zoom, before the
	 * layout for the new orientation is applied.
	 */
	private void setScreenMode(int direction) {
		for (PlayWindow window : playerList) {
			SurfaceView surfaceView = window.getSurfaceView();
			if (surfaceView != null) {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
				layoutParams.height = -1;
				layoutParams.width = -1;
				layoutParams.setMargins(0, 0, 0, 0);
				surfaceView.setLayoutParams(layoutParams);
			}
		}
		isZoomed = false;
		if (direction == Configuration.ORIENTATION_PORTRAIT) {
			navBar.setVisibility(View.VISIBLE);
			footerLayout.setVisibility(View.VISIBLE);
			middleView.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			landToolbar.setVisibility(View.GONE);
			dialogFrame.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (direction == Configuration.ORIENTATION_LANDSCAPE) {
			navBar.setVisibility(View.GONE);
			footerLayout.setVisibility(View.GONE);
			middleView.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			landToolbar.setVisibility(View.VISIBLE);
			dialogFrame.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (calendarDialog != null && calendarDialog.isShowing()) {
				calendarDialog.dismiss();
			}
			if (calendarPopup != null && calendarPopup.isShowing()) {
				calendarPopup.dismiss();
			}
			if (speedPopup != null && speedPopup.isShowing()) {
				speedPopup.dismiss();
			}
			if (checkDialog != null && checkDialog.isShowing()) {
				checkDialog.dismiss();
			}
			if (dropdownPopup != null && dropdownPopup.isShowing()) {
				dropdownPopup.dismiss();
			}
		}
	}
	
	private void playRecord(final int did, final int channel, final int streamType, final LOGIC_TIME start, final LOGIC_TIME end,
			final ArrayList<LOGIC_RECORD_INFO> logicRecordInfoList, int windowIndex) {
		// Entries are kept by window index. A known slot is refreshed, and any index past the end
		// appends a new entry instead.
		if (cachedRecords != null) {
			if (windowIndex < cachedRecords.size()) {
				HashMap<String, Object> record = (HashMap<String, Object>) cachedRecords.get(windowIndex);
				record.put("time", start);
				record.put("stopTime", System.currentTimeMillis());
			} else {
				HashMap<String, Object> record = new HashMap<String, Object>();
				record.put("did", did);
				record.put("channel", channel);
				record.put("streamType", streamType);
				record.put("time", start);
				record.put("stopTime", System.currentTimeMillis());
				cachedRecords.add(record);
			}
		}
		boolean dualStreamFlag = true;
		// The record list is passed to the logic layer while holding its monitor, so it cannot
		// change during startPlayBack.
		synchronized (logicRecordInfoList) {
			// Full-screen playback passes true, and the split view passes false.
			dualStreamFlag = !isFullScreen ? false : true;
			int status = logic.startPlayBack(did, channel, streamType, start, end, logicRecordInfoList, dualStreamFlag);
			Log.i(TAG, " backPlay()--  startPlayBack()  channel: " + channel + " time: " + start.format() + " state: " + status + " size: " + logicRecordInfoList.size());
			if (status >= 0) {
				isPlaying = true;
				hasPlayData = true;
				if (windowIndex != -1) {
					scheduleSecondaryTimeout(windowIndex);
				}
				
				if (!isFullScreen && !controlBar.isEnabled()) {
					uiHandler.sendEmptyMessage(8);
				}
				
				isBuffering = false;
				Message msg = new Message();
				msg.obj = start.format();
				msg.what = 3;
				timeHandler.sendMessage(msg);
				// A non-1x speed is sent again after each start, so the new session plays at the
				// chosen speed.
				if (playSpeed != SPEED_1) {
					int speedParam = speedToCode(playSpeed);
					logic.controlPlayBack(did, channel, streamType, speedParam);
					uiHandler.sendEmptyMessage(0);
				}
			}
		}
	}
	
	private void showDateCheckDialog() {
		try {
			if (checkDialog == null) {
				// Relies on calendarDialog already existing, since its height is read here. The
				// year and month sheet takes 80% of that height, full screen width, at the bottom.
				int height = calendarDialog.getWindow().getAttributes().height;
				View v = LayoutInflater.from(context).inflate(R.layout.backplayer_date_check, null);
				final AlertDialog yearDialog = new AlertDialog.Builder(context, R.style.backplayer_bottom_dialog).show();
				yearDialog.getWindow().setContentView(v);
				yearDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.white));
				WindowManager.LayoutParams params = yearDialog.getWindow().getAttributes();
				params.height = (int) (height * 0.8);
				params.width = screenWidth;
				params.gravity = Gravity.BOTTOM;
				yearDialog.getWindow().setAttributes(params);
				// These lists back the pickers. A picker index is looked up in them on confirm.
				if (logLines == null || logLines.size() == 0) {
					logLines = buildYearList();
				}
				startTimePicker = (EasyPickerView) v.findViewById(R.id.date_years);
				setupTimePicker(startTimePicker, logLines, yearText);
				if (errorLines == null || errorLines.size() == 0) {
					errorLines = buildMonthList();
				}
				endTimePicker = (EasyPickerView) v.findViewById(R.id.date_months);
				setupTimePicker(endTimePicker, errorLines, monthText);

				TextView cancel = (TextView) v.findViewById(R.id.date_cancel);
				TextView confirm = (TextView) v.findViewById(R.id.date_confirm);
				cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (yearDialog != null && yearDialog.isShowing()) {
							yearDialog.dismiss();
						}
					}
				});
				confirm.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The month list holds unpadded "1" to "12", so padding is added here.
						int month = HandlerUtils.parseInt((String) errorLines.get(endTimePicker.getCurIndex()), 1);
						String _month = month + "";
						if (month < 10) {
							_month = "0" + _month;
						}
						monthText.setText(_month);
						String year = (String) logLines.get(startTimePicker.getCurIndex());
						yearText.setText(year);
						int intYear = HandlerUtils.parseInt(year, 0);
						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, intYear);
						calendar.set(Calendar.MONTH, month - 1);
						// Calendar is lenient, so a day past the end of the chosen month rolls
						// into the next month (31 in a 30-day month gives the 1st).
						calendar.set(Calendar.DATE, connectionState);
						calendarView.setDate(calendar.getTime(), false);
						calendarView.setVisibility(View.VISIBLE);
						weekDayView.setVisibility(View.VISIBLE);
						counterB = month;
						if (currentDid > 0) {
							loadMonthRecords(currentDid, currentChannel, intYear, month, calendarView);
						}
						if (yearDialog != null && yearDialog.isShowing()) {
							yearDialog.dismiss();
						}
					}
				});
				checkDialog = yearDialog;
			} else {
				// Reused dialog: the pickers are set again so they match the current year and
				// month text.
				if (startTimePicker != null && endTimePicker != null) {
					setupTimePicker(startTimePicker, logLines, yearText);
					setupTimePicker(endTimePicker, errorLines, monthText);
				}
				checkDialog.show();
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
    }
	
	private LOGIC_TIME getStartPlayTime2(int did, int channel, int streamType) {
        LOGIC_TIME logicTime = new LOGIC_TIME();
        try {
            if (cachedRecords.size() > 0) {
                boolean needprocess = false;
                Iterator<HashMap<String, Object>> iterator = cachedRecords.iterator();
                while (iterator.hasNext()) {
                    HashMap<String, Object> map = iterator.next();
                    int deviceId = (Integer) map.get("did");
                    int channelId = (Integer) map.get("channel");
                    int streamTypeId = (Integer) map.get("streamType");
                    if ((did == deviceId) && (channel == channelId) && (streamType == streamTypeId)) {
                        needprocess = true;
                        long stopTime = (Long) map.get("stopTime");
                        LOGIC_TIME savedLogicTime = (LOGIC_TIME) map.get("time");
                        Date date = timeFormat.parse(savedLogicTime.format());
                        // This local shadows the currentTime field, which is only read again in
                        // the fallbacks below.
                        long currentTime = System.currentTimeMillis();
                        if (playSpeed == SPEED_2) currentTime *= 2L;
                        else if (playSpeed == SPEED_0_5) currentTime /= 2L;
                        // At normal speed this is the saved position plus the wall time since
                        // playback stopped. For example, a saved 10:00:00 stopped 90 s ago resumes
                        // at 10:01:30.
                        long resolvedTime = currentTime + date.getTime() - stopTime;
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(resolvedTime);
                        // Raw Calendar field numbers: 1 YEAR, 2 MONTH (0-based, hence +1), 5 DATE,
                        // 11 HOUR_OF_DAY, 12 MINUTE, 13 SECOND.
                        int year = calendar.get(1);
                        int month = calendar.get(2) + 1;
                        int day = calendar.get(5);
                        int hour = calendar.get(11);
                        int min = calendar.get(12);
                        int sec = calendar.get(13);
                        // If elapsed time carried the position onto another day, fall back to the
                        // selected date and time instead of crossing days.
                        if ((year != selectedYear) || (month != selectedMonth) || (day != selectedDay)) {
                            year = selectedYear;
                            month = selectedMonth;
                            day = selectedDay;
                            hour = selectedHour;
                            min = selectedMinute;
                            sec = selectedSecond;
                        }
                        logicTime.year = year;
                        logicTime.month = month;
                        logicTime.day = day;
                        logicTime.hour = hour;
                        logicTime.minute = min;
                        logicTime.second = sec;
                        break;
                    }
                }
                // With no matching cached entry, or no entries at all, the last known play time is
                // returned as is.
                if (!needprocess)
                    logicTime = currentTime;
            } else {
                logicTime = currentTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("BackPlayerActivity", " getStartPlayTime()" + "  did\uff1a" + did + " channel: " + channel + " time: " + logicTime.format());
        return logicTime;
    }
}
