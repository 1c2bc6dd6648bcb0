/*
 * Tests of BackPlayerActivity against a Recorder registered with four channels, each with a normal
 * hour from 08:00 and an alarm half-hour from 12:00 today, plus one extra hour for channel 1 on
 * another day of the same month. The device is stored and logged in through DeviceManager before
 * each test. Windows to restore are written to the "BackPlayerYUVInfo" preferences before the
 * activity opens. The recorder answers on its own threads, so waitFor alternates idling the main
 * looper with short sleeps. Most checks read the command strings the recorder collects in
 * received, such as "playback-start <window> <stream> <date time>", where stream 1 is the one the
 * saved windows use.
 */
package com.valbevan.vssmobile.playview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.database.DatabaseInitializer;
import com.valbevan.vssmobile.database.DeviceInfoDbManager;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.device.ListenerManager;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.media.MediaStorage;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.view.CalendarView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.recorder.Recorder;

/** Recorded-video playback started as MainActivity's replay tile starts it, on a simulated recorder. */
@RunWith(RobolectricTestRunner.class)
public class BackPlayerActivityTest {
	private Application app;
	private Recorder recorder;
	private DeviceConfig device;
	private BackPlayerActivity activity;
	private ActivityController<BackPlayerActivity> controller;
	/**
	 * Dates in yyyy-MM-dd form: today has records on all channels, other has one record on channel
	 * 1, and empty has none.
	 */
	private String today, other, empty;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		DatabaseInitializer.init(app);
		SettingDbManager.upgradeDatabase();
		new MediaStorage(app);
		// A static field, reset so that month records from an earlier test cannot reach the
		// calendar.
		AppConfig.monthRecords = new JSONArray();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		today = day.format(c.getTime());
		// Picks the 1st of the month, or the 2nd when today is the 1st, so other is always in the
		// same month and never equal to today.
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		other = day.format(c.getTime());
		// One year before other, a day for which no record is added.
		c.add(Calendar.YEAR, -1);
		empty = day.format(c.getTime());
		// Recorder keeps its registered recorders statically, so they are cleared before this
		// test's recorder is added.
		Recorder.clear();
		recorder = new Recorder();
		recorder.uuid = "NVR1";
		recorder.password = "pw";
		recorder.channels = 4;
		recorder.width = 64;
		recorder.height = 36;
		for (int ch = 1; ch <= 4; ch++) {
			// Each channel gets a type-0 hour at 08:00 and a type-1 half-hour at 12:00; the
			// timeline test expects the type-1 record in the alarm colour.
			recorder.addRecord(ch, today + " 08:00:00", today + " 09:00:00", 0).addRecord(ch, today + " 12:00:00", today + " 12:30:00", 1);
		}
		recorder.addRecord(1, other + " 10:00:00", other + " 11:00:00", 0);
		Recorder.add(recorder);
		DeviceConfig config = new DeviceConfig();
		config.setDeviceType(1);
		config.setMac("Office");
		// The stored device carries the recorder's uuid and password, which is how login reaches
		// this recorder.
		config.setUuid("NVR1");
		config.setPassword("pw");
		config.setPort("4");
		config.setChannelCount(4);
		DeviceInfoDbManager.insertDevice(config);
		DeviceManager.getInstance().init(app);
		DeviceManager.getInstance().login2("", "", "", null);
		// The device is taken from the logged-in list, so the windows and channels built below use
		// the same object the activity sees.
		device = DeviceManager.getInstance().getDevices2().get(0);
	}

	@After
	public void tearDown() {
		// Tests that finish the activity themselves set the field to null, so it is not stopped
		// twice.
		if (activity != null) {
			activity.stopAndFinish();
		}
	}

	/** Opens the screen as MainActivity does, with the windows last saved on the given day (none: null). */
	private void open(String day, int channels) throws Exception {
		if (day != null) {
			JSONArray windows = new JSONArray();
			for (int ch = 0; ch < channels; ch++) {
				// Each window gets the device id, a zero-based channel index, year, month and day
				// cut from the yyyy-MM-dd string at [0,4), [5,7) and [8,10), a start of 08:00:00,
				// and stream type 1.
				windows.put(new JSONObject().put("djLsh", device.getDeviceId()).put("channel", ch).put("year", Integer.parseInt(day.substring(0, 4)))
						.put("month", Integer.parseInt(day.substring(5, 7))).put("day", Integer.parseInt(day.substring(8, 10)))
						.put("hour", 8).put("minute", 0).put("second", 0).put("streamType", 1));
			}
			// commit() writes synchronously, so the data is in place before the activity reads it
			// while starting.
			app.getSharedPreferences("BackPlayerYUVInfo", 0).edit().putString("cacheData", windows.toString()).commit();
		}
		Bundle bundle = new Bundle();
		bundle.putString("isFromActivity", "MainActivity");
		Intent intent = new Intent(app, BackPlayerActivity.class).putExtras(bundle);
		controller = Robolectric.buildActivity(BackPlayerActivity.class, intent).setup();
		activity = controller.get();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		waitFor(10000, done);
	}

	/** Runs the main looper while the recorder's threads work, until done or the time is up. */
	private static void waitFor(long millis, BooleanSupplier done) throws InterruptedException {
		// Checks done before each pass, idles the main looper, then sleeps 10 ms. It stops when
		// done holds or the deadline passes, and the assert after the loop turns a timeout into a
		// test failure.
		for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private void waitTold(String what) throws InterruptedException {
		// contains uses equals, so the whole command string has to match exactly.
		waitFor(() -> recorder.received.contains(what));
	}

	/** Opens the saved window on today and waits until its first frame has enabled the controls. */
	private void openPlaying() throws Exception {
		open(today, 1);
		// Window 0 on stream 1 is expected to start at today's first record, 08:00:00.
		waitTold("playback-start 0 1 " + today + " 08:00:00");
		waitFor(() -> activity.findViewById(R.id.backview_control_cut).isEnabled());
	}

	private void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idles after the click so the handler's posted updates are visible to the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View popup() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// Fails at once if the last popup created is not showing, before its content is used.
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	private static void touch(View v, int action, float x, float y, long downTime, long time) {
		// The event carries metaState 0 and is recycled once it has been dispatched.
		MotionEvent e = MotionEvent.obtain(downTime, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static int image(View v) {
		// Returns the resource id the image's drawable was created from, so icon states can be
		// compared by resource.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** The rectangles the timeline draws in the given colour, as {left, right}. */
	private List<float[]> segments(int colorRes) {
		final int color = app.getResources().getColor(colorRes);
		final List<float[]> found = new ArrayList<float[]>();
		ScaleScrollView timeline = (ScaleScrollView) activity.findViewById(R.id.time_horizontal_activity_backplayer);
		// Draws the timeline onto a throwaway bitmap canvas whose four-float drawRect records
		// rectangles instead of painting them. Only that overload is captured, and only calls
		// whose paint colour equals the requested resource colour.
		timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				if (paint.getColor() == color) {
					found.add(new float[] {left, right});
				}
			}
		});
		return found;
	}

	private ChannelInfo channel(int no) {
		ChannelInfo info = new ChannelInfo();
		info.setDevice(device);
		info.setChannelNo(no);
		return info;
	}

	@Test
	public void opensOnTheSavedWindowAndPlaysIt() throws Exception {
		open(today, 1);
		waitTold("playback-start 0 1 " + today + " 08:00:00");
		// Window 0 is labelled with the device name and channel number 1.
		assertEquals("Office[" + app.getString(R.string.home_chn) + "1]", ((TextView) activity.findViewById(R.id.backplayer_deviceinfo_txt)).getText().toString());
		// the screen that is left hears no more of the devices
		activity.stopAndFinish();
		// Runs the rest of the lifecycle after stopAndFinish; the activity must then be gone from
		// ListenerManager's private logicListeners list.
		controller.pause().stop().destroy();
		assertFalse(((List<?>) ReflectionHelpers.getField(ListenerManager.getInstance(), "logicListeners")).contains(activity));
		activity = null;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void addsChannelsPickedInTheHubAndSavesThem() throws Exception {
		open(null, 0);
		click(activity.getWindow().getDecorView(), R.id.navigation_right);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		// The right navigation button is expected to open the device hub for a result, marked
		// through the "IsRealPlayer" extra.
		assertEquals(DeviceManageActivityTwo.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals("BackPlayerActivity", pick.intent.getStringExtra("IsRealPlayer"));
		ArrayList<ChannelInfo> picked = new ArrayList<ChannelInfo>();
		picked.add(channel(1));
		picked.add(channel(2));
		// Two picked channels go back with RESULT_OK; they are expected to start in windows 0 and
		// 1.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("AddChannelList", picked));
		waitTold("playback-start 0 1 " + today + " 08:00:00");
		waitTold("playback-start 1 1 " + today + " 08:00:00");
		JSONArray saved = new JSONArray(app.getSharedPreferences("BackPlayerYUVInfo", 0).getString("cacheData", "[]"));
		assertEquals(2, saved.length());
		assertEquals(device.getDeviceId(), saved.getJSONObject(1).getString("djLsh"));
		// Channel number 2 is saved as 1, so the saved channel is zero-based.
		assertEquals(1, saved.getJSONObject(1).getInt("channel"));
	}

	@Test
	public void calendarMarksRecordDaysAndPlaysThePickedDay() throws Exception {
		openPlaying();
		final int otherDay = Integer.parseInt(other.substring(8));
		// the day that plays, picked again, goes on playing
		int told = recorder.received.size();
		pickDay(Integer.parseInt(today.substring(8)));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(told, recorder.received.size());
		Dialog dialog = pickDay(otherDay);
		assertFalse(((CalendarView) dialog.findViewById(R.id.record_calendar_view)).isRecordDay(otherDay == 1 ? 3 : 28));
		waitTold("playback-start 0 1 " + other + " 10:00:00");
		// A successful pick is expected to close the calendar dialog.
		assertFalse(dialog.isShowing());
	}

	/** Opens the calendar, waits for this month's record days and taps the given day. */
	private Dialog pickDay(int dayOfMonth) throws Exception {
		click(activity.getWindow().getDecorView(), R.id.backplayer_date_tv);
		Dialog dialog = ShadowDialog.getLatestDialog();
		final CalendarView calendar = (CalendarView) dialog.findViewById(R.id.record_calendar_view);
		// Waits until the calendar has marked both record days of this month before tapping.
		waitFor(() -> calendar.isRecordDay(Integer.parseInt(other.substring(8))) && calendar.isRecordDay(Integer.parseInt(today.substring(8))));
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Assumes a Sunday-first grid of 7 columns and 6 rows. For example, a month whose 1st is a
		// Wednesday (DAY_OF_WEEK 4) and day 10 give cell 3 + 9 = 12, which is column 5, row 1.
		int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + dayOfMonth - 1;
		float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7, y = (cell / 7 + 0.5f) * calendar.getHeight() / 6;
		long now = SystemClock.uptimeMillis();
		touch(calendar, MotionEvent.ACTION_DOWN, x, y, now, now);
		// The up event comes 50 ms after the down at the same point, so it reads as a tap.
		touch(calendar, MotionEvent.ACTION_UP, x, y, now, now + 50);
		return dialog;
	}

	@Test
	public void placesTheDaysRecordsOnTheTimeline() throws Exception {
		openPlaying();
		// Records arrive asynchronously, so the test waits for the alarm segment to be drawn
		// before measuring.
		waitFor(() -> segments(R.color.backplayer_record_alarm).size() == 1);
		float[] normal = segments(R.color.backplayer_record_normal).get(0), alarm = segments(R.color.backplayer_record_alarm).get(0);
		float hour = normal[1] - normal[0];
		assertTrue(hour > 0);
		// The alarm record starts four hours after the normal one (12:00 against 08:00) and lasts
		// half an hour, measured in pixels of one hour with a tolerance of 1.
		assertEquals(4 * hour, alarm[0] - normal[0], 1f);
		assertEquals(hour / 2, alarm[1] - alarm[0], 1f);
	}

	@Test
	public void aDayWithoutRecordsShowsNoVideoAndAnEmptyTimeline() throws Exception {
		open(empty, 1);
		final TextView text = (TextView) activity.findViewById(R.id.backplayer_onload_text01);
		waitFor(() -> app.getString(R.string.playerview_detailtext_chnNoVideo).equals(text.getText().toString()));
		assertEquals(View.VISIBLE, text.getVisibility());
		assertTrue(segments(R.color.backplayer_record_normal).isEmpty());
		// A day without records must never start playback.
		for (String told : recorder.received) {
			assertFalse(told, told.startsWith("playback-start"));
		}
	}

	@Test
	public void pauseAndSpeedSendTheirCodes() throws Exception {
		openPlaying();
		View menu = activity.findViewById(R.id.backplayer_viewpager_menu);
		click(menu, R.id.backview_control_pause);
		click(menu, R.id.backview_control_pause);
		click(menu, R.id.backview_control_rate);
		click(popup(), R.id.fast_play);
		click(menu, R.id.backview_control_rate);
		click(popup(), R.id.slow_play);
		click(menu, R.id.backview_control_rate);
		click(popup(), R.id.normal_play);
		List<String> told = new ArrayList<String>();
		for (String s : recorder.received) {
			if (s.startsWith("playback 0 1 ")) {
				// Strips the 13-character prefix "playback 0 1 " and keeps the code that follows.
				told.add(s.substring(13));
			}
		}
		// pause, resume, 2x, 0.5x twice when jumping from 2x, then 1x
		assertEquals("[1, 0, 3, 2, 2, 0]", told.toString());
		// After normal speed is restored, the speed label shows the play text again.
		assertEquals(app.getString(R.string.playerview_realplayer_tool_play), ((TextView) activity.findViewById(R.id.backplayer_player_speed)).getText().toString());
	}

	@Test
	public void draggingTheTimelineSeeks() throws Exception {
		openPlaying();
		ScaleScrollView timeline = (ScaleScrollView) activity.findViewById(R.id.time_horizontal_activity_backplayer);
		float y = timeline.getHeight() / 2f, x = timeline.getWidth() / 2f;
		long now = SystemClock.uptimeMillis();
		touch(timeline, MotionEvent.ACTION_DOWN, x, y, now, now);
		// Drags 120 pixels to the left over one second, which the test expects to move the
		// playback time later.
		touch(timeline, MotionEvent.ACTION_MOVE, x - 120, y, now, now + 1000);
		segments(R.color.backplayer_record_normal); // a frame is drawn, which reads the time off the ruler
		touch(timeline, MotionEvent.ACTION_UP, x - 120, y, now, now + 2000);
		waitFor(() -> {
			for (String s : recorder.received) {
				// Times share the fixed "yyyy-MM-dd HH:mm:ss" format, so string order matches time
				// order; for example "08:45:10" sorts after "08:30:00".
				if (s.startsWith("seek 0 1 " + today + " ") && s.compareTo("seek 0 1 " + today + " 08:30:00") > 0) {
					return true;
				}
			}
			return false;
		});
		// one release seeks once
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Counts every seek received, so a drag that seeks during the move as well as on release
		// would fail.
		assertEquals(1, recorder.received.stream().filter(s -> s.startsWith("seek ")).count());
	}

	@Test
	public void soundTurnsOnAndOff() throws Exception {
		openPlaying();
		View voice = activity.findViewById(R.id.backview_control_voice_im);
		// sound_c is the icon while sound is off; each press of the voice button swaps it.
		assertEquals(R.drawable.sound_c, image(voice));
		click(activity.findViewById(R.id.backplayer_viewpager_menu), R.id.backview_control_voice);
		assertEquals(R.drawable.sound, image(voice));
		click(activity.findViewById(R.id.backplayer_viewpager_menu), R.id.backview_control_voice);
		assertEquals(R.drawable.sound_c, image(voice));
	}

	@Test
	public void switchesToTheMainStream() throws Exception {
		openPlaying();
		click(activity.findViewById(R.id.backplayer_viewpager_menu), R.id.backview_control_stream);
		click(popup(), R.id.hd_stream_layout);
		waitFor(() -> {
			for (String s : recorder.received) {
				// Choosing HD is expected to restart window 0 on stream 0.
				if (s.startsWith("playback-start 0 0 " + today)) {
					return true;
				}
			}
			return false;
		});
		assertEquals(app.getString(R.string.deviceset_mainstream), ((TextView) activity.findViewById(R.id.backview_control_substream_text)).getText().toString());
	}

	@Test
	public void takesASnapshot() throws Exception {
		openPlaying();
		click(activity.findViewById(R.id.backplayer_viewpager_menu), R.id.backview_control_photo);
		waitFor(() -> app.getString(R.string.playerview_HUDMsg_photoSuccess).equals(ShadowToast.getTextOfLatestToast()));
		// The snapshot is expected as a non-empty .jpeg in the videos directory.
		File[] pictures = new File(MediaStorage.getVideosDir()).listFiles((dir, name) -> name.endsWith(".jpeg"));
		assertTrue(pictures != null && pictures.length > 0 && pictures[0].length() > 0);
	}

	@Test
	public void recordsTheStreamToAFile() throws Exception {
		openPlaying();
		View menu = activity.findViewById(R.id.backplayer_viewpager_menu);
		click(menu, R.id.backview_control_record);
		// While recording, the record icon switches to video_c and the recording indicator is
		// shown.
		assertEquals(R.drawable.video_c, image(activity.findViewById(R.id.backview_control_record_im)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.backplayer_rec_image01).getVisibility());
		// Waits until the file at AppConfig.recordPath exceeds 100 bytes, so stopping has real
		// data to save.
		waitFor(() -> new File(AppConfig.recordPath).length() > 100);
		click(menu, R.id.backview_control_record);
		assertEquals(app.getString(R.string.playerview_HUDMsg_videoSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.backplayer_rec_image01).getVisibility());
	}

	@Test
	public void cutsAClip() throws Exception {
		// The recording ends two seconds in, which ends the ten-second clip there.
		recorder.records.clear();
		recorder.addRecord(1, today + " 08:00:00", today + " 08:00:02", 0);
		openPlaying();
		click(activity.findViewById(R.id.backplayer_viewpager_menu), R.id.backview_control_cut);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.framelayout_cut_activity_backplayer).getVisibility());
		waitTold("playback 0 0 4");
		// A longer timeout than waitFor's default 10 seconds, allowing the clip to finish and be
		// saved.
		waitFor(20000, () -> app.getString(R.string.playback_cutsuccess).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(AppConfig.recordPath).length() > 100);
		assertEquals(View.GONE, activity.findViewById(R.id.framelayout_cut_activity_backplayer).getVisibility());
	}

	@Test
	public void fourWindowsAndSwipingBetweenThem() throws Exception {
		open(today, 4);
		for (int ch = 0; ch < 4; ch++) {
			waitTold("playback-start " + ch + " 1 " + today + " 08:00:00");
		}
		// A double tap on window 3 shows it alone, then a swipe pages to window 4.
		recorder.received.clear();
		View window3 = activity.findViewById(R.id.backplayer_playview03);
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < 2; i++) {
			// Two down and up pairs 100 ms apart at the same point form the double tap.
			touch(window3, MotionEvent.ACTION_DOWN, 10, 10, now + 100 * i, now + 100 * i);
			touch(window3, MotionEvent.ACTION_UP, 10, 10, now + 100 * i, now + 100 * i + 50);
		}
		waitTold("playback-start 2 1 " + today + " 08:00:00");
		View pager = activity.findViewById(R.id.slide_viewpager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		// Advances the paused looper's clock by 100 ms so delayed work runs before the pager's
		// size is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float y = pager.getHeight() / 2f, x = pager.getWidth() * 0.8f;
		now = SystemClock.uptimeMillis();
		touch(pager, MotionEvent.ACTION_DOWN, x, y, now, now);
		for (int i = 1; i <= 10; i++) {
			// Ten moves of width/15 each, 20 ms apart, travel about two thirds of the width to the
			// left. For a 600-pixel pager the finger goes from 480 to 80 and is lifted at 60.
			touch(pager, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() / 15f, y, now, now + 20 * i);
		}
		touch(pager, MotionEvent.ACTION_UP, x - pager.getWidth() * 0.7f, y, now, now + 220);
		// The frames that settle the pager after the fling.
		for (int i = 0; i < 50; i++) {
			// 50 steps of 20 ms give the scroller one second, with computeScroll called after each
			// step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			pager.computeScroll();
		}
		// The swipe is expected to bring window 4 (index 3) into view and start its playback.
		waitTold("playback-start 3 1 " + today + " 08:00:00");
	}
}
