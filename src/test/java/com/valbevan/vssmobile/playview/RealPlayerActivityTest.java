/*
 * Robolectric tests for the multi-window live view, run against simulated recorders from
 * standin.recorder. setUp registers one 4-channel recorder, stores a matching device in the
 * database and logs in so that DeviceManager lists it. channels() builds ChannelInfo lists for
 * that device, and open() passes them in the RealPlayer_devices extra, as the history panel does.
 * Tests click and touch views, then poll with waitFor, which idles the main looper between short
 * real-time sleeps so that both posted work and other threads get time. Play state is read back
 * from Logic by device index, zero-based channel and stream, and sent commands are read from
 * recorder.received; tearDown destroys any opened activity.
 */
package com.valbevan.vssmobile.playview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.database.DatabaseInitializer;
import com.valbevan.vssmobile.database.DeviceInfoDbManager;
import com.valbevan.vssmobile.database.FavorChaDbManager;
import com.valbevan.vssmobile.database.FavoriteChannelDbManager;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.media.MediaStorage;
import com.valbevan.vssmobile.media.ThumbnailStorage;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.utils.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.recorder.Recorder;

/** Live view on a local 4-channel recorder, started as MainActivity and the history panel start it. */
@RunWith(RobolectricTestRunner.class)
public class RealPlayerActivityTest {
	private Application app;
	/**
	 * The simulated recorder behind the stored device; tests flip its online flag and read the
	 * commands, presets and talk bytes it received.
	 */
	private Recorder recorder;
	/**
	 * The device as DeviceManager lists it after login, not the stored config; its index keys the
	 * play state and its uuid or id names the preset pictures.
	 */
	private DeviceConfig device;
	/**
	 * Set only by open(), so tearDown can tell whether there is an activity to close.
	 */
	private ActivityController<RealPlayerActivity> controller;
	private RealPlayerActivity activity;

	@Before
	public void setUp() throws Exception {
		// Storage is marked mounted first, ahead of the media and thumbnail folders set up at the
		// end of setUp.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		// The database is opened and its setting and favourite tables upgraded before any device
		// or favourite is written.
		DatabaseInitializer.init(app);
		SettingDbManager.upgradeDatabase();
		FavorChaDbManager.upgradeDb();
		// the favourites store keeps the context of its first use for the process; each test is a new app
		java.lang.reflect.Field store = FavorChaDbManager.class.getDeclaredField("instance");
		store.setAccessible(true);
		store.set(null, null);
		Recorder.clear();
		recorder = new Recorder();
		recorder.uuid = "NVR1";
		recorder.password = "pw";
		// Four channels, so channel 6 in the first test has no match on the recorder.
		recorder.channels = 4;
		recorder.width = 32;
		recorder.height = 16;
		Recorder.add(recorder);
		// The stored device matches the recorder by uuid and password, which is what lets login
		// reach it.
		DeviceConfig stored = new DeviceConfig();
		stored.setDeviceType(1);
		stored.setMac("Office");
		stored.setUuid("NVR1");
		stored.setPassword("pw");
		stored.setPort("4");
		DeviceInfoDbManager.insertDevice(stored);
		// The login mode is set before DeviceManager is initialised and login2 reads the stored
		// devices; get(0) then takes the only one.
		AppSettings.getInstance(app).setLoginMode(1);
		DeviceManager.getInstance().init(app);
		DeviceManager.getInstance().login2("", "", "", null);
		device = DeviceManager.getInstance().getDevices2().get(0);
		// MainActivity sets up the media and thumbnail folders before live view opens
		new MediaStorage(app);
		new ThumbnailStorage(app);
	}

	@After
	public void tearDown() {
		// controller is null when a test never opened the activity; otherwise the full pause,
		// stop, destroy run is expected to stop its streams, as mainActivityReopensTheSavedWindows
		// asserts.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Builds one ChannelInfo per 1-based channel number, each bound to the logged-in device, in
	 * the order given; a number need not exist on the recorder.
	 */
	private ArrayList<ChannelInfo> channels(int... numbers) {
		ArrayList<ChannelInfo> list = new ArrayList<ChannelInfo>();
		for (int no : numbers) {
			ChannelInfo channel = new ChannelInfo();
			channel.setDevice(device);
			channel.setChannelNo(no);
			list.add(channel);
		}
		return list;
	}

	/** As the history panel's multi-view starts it. */
	private RealPlayerActivity open(int... numbers) {
		return open(new Intent(app, RealPlayerActivity.class).putExtra("RealPlayer_devices", channels(numbers)));
	}

	/**
	 * setup() runs create, start, resume and makes the activity visible, so views are laid out and
	 * touch listeners are set when it returns.
	 */
	private RealPlayerActivity open(Intent intent) {
		controller = Robolectric.buildActivity(RealPlayerActivity.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	/**
	 * Polls up to 300 times, each time running pending main-looper work and then sleeping 10 ms of
	 * real time; after at least about three seconds of sleeping the final assertTrue fails the
	 * test.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * True while Logic reports the stream as playing; channel is 1-based as in channels(), and the
	 * tests use streams 0 and 1, with 0 expected once the main stream is picked.
	 */
	private boolean playing(int channel, int stream) {
		return Logic.instance().getRealPlayState(device.getDeviceIndex(), channel - 1, stream).ok;
	}

	/**
	 * Idles the main looper after the click so handlers the click posted run before the test
	 * checks anything.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Calls the view's touch listener directly with a one-pointer event, skipping dispatch to
	 * children; a view with no listener makes this throw NullPointerException.
	 */
	private void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		shadowOf(view).getOnTouchListener().onTouch(view, MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * Reads a private field of the activity by name; a wrong name throws NoSuchFieldException.
	 */
	private Object get(String field) throws Exception {
		java.lang.reflect.Field f = RealPlayerActivity.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(activity);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void historyPanelChannelsPlayInTheSmallestGridAndAFailedOneSaysSo() throws Exception {
		// Five channels fill windows 1 to 5 in order, so channel 6 lands in window 5.
		open(1, 2, 3, 4, 6);
		// five channels need the 9-window grid
		assertNotNull(activity.findViewById(R.id.realplayer_win_09));
		assertNull(activity.findViewById(R.id.realplayer_win_10));
		// Grid windows are expected to play stream 1.
		waitFor(() -> playing(1, 1) && playing(4, 1));
		// the recorder has no channel 6: its window tells it has no video
		waitFor(() -> text(R.id.realplayer_most_detailtext05).equals(activity.getString(R.string.playerview_detailtext_chnNoVideo)));
		// a playing window drops its status text
		waitFor(() -> activity.findViewById(R.id.realplayer_most_detailtext01).getVisibility() == View.GONE);
	}

	@Test
	public void mainActivityReopensTheSavedWindows() throws Exception {
		// After the first run is destroyed, the reopening intent carries no channel list, only the
		// flags MainActivity sets, so the channels that play must come from what the first run
		// saved.
		open(2, 3);
		waitFor(() -> playing(2, 1) && playing(3, 1));
		controller.pause().stop().destroy();
		assertFalse(playing(2, 1));
		open(new Intent(app, RealPlayerActivity.class).putExtra("firstShow", true).putExtra("fromMainActivity", true));
		waitFor(() -> playing(2, 1) && playing(3, 1));
		// Channel 1 was never among the saved windows and must stay stopped.
		assertFalse(playing(1, 1));
	}

	@Test
	public void refreshRestartsTheSingleWindowOnceTheRecorderIsBack() throws Exception {
		// With the recorder offline, the single window fails and shows status text; the test
		// expects the refresh click, after the recorder is back, to restart it on either stream.
		recorder.online = false;
		open(1);
		waitFor(() -> !text(R.id.realplayer_most_detailtext01).isEmpty());
		recorder.online = true;
		click(R.id.realplayer_most_refresh01);
		waitFor(() -> playing(1, 0) || playing(1, 1));
	}

	@Test
	public void addButtonPicksChannelsInTheDeviceHub() throws Exception {
		open(1, 2);
		// The add button opens DeviceManageActivityTwo for a result, tagged with IsRealPlayer.
		click(R.id.addchannel3_activity_mostrealplayer);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(DeviceManageActivityTwo.class.getName(), pick.getComponent().getClassName());
		assertEquals("RealPlayerActivity", pick.getStringExtra("IsRealPlayer"));
		// The result holds channels 1 to 3 under the same extra the activity starts with; only
		// channel 3 is new, and it is expected to play.
		shadowOf(activity).receiveResult(pick, 3, new Intent().putExtra("RealPlayer_devices", channels(1, 2, 3)));
		waitFor(() -> playing(3, 1));
		// once the pick is back, the next empty window opens the picker again
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		click(R.id.addchannel4_activity_mostrealplayer);
		assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void splitButtonsShowOneOrFourWindows() throws Exception {
		open(1, 2, 3, 4);
		waitFor(() -> playing(4, 1));
		// The one-window button removes window 2, and the four-window button brings it back with
		// channel 1 playing again.
		click(R.id.win_select_img_1);
		assertNull(activity.findViewById(R.id.realplayer_win_02));
		click(R.id.win_select_img_4);
		assertNotNull(activity.findViewById(R.id.realplayer_win_04));
		waitFor(() -> playing(1, 1));
	}

	/** Two fingers on the windows, their gap going from one share of the width to the other. */
	private void pinch(float from, float to) {
		View pager = activity.findViewById(R.id.realplayer_win_pager);
		// w is half the pager width, so each finger sits share*w from the centre and the gap is
		// share times the full width; for a 480 px pager, pinch(0.1f, 0.9f) starts the fingers at
		// 216 and 264 and ends them at 24 and 456.
		float w = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
		// The second pointer's down and up codes carry its index 1 in the pointer-index bits.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int[] actions = {MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second};
		// The first finger goes down alone at the centre before the second one joins.
		touch(pager, MotionEvent.ACTION_DOWN, w, y);
		for (int i = 0; i < 3; i++) {
			MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
			// Only the pointer-down uses from; the move and the lift both use to.
			a.x = w - (i == 0 ? from : to) * w;
			b.x = w + (i == 0 ? from : to) * w;
			a.y = b.y = y;
			long t = SystemClock.uptimeMillis();
			shadowOf(pager).getOnTouchListener().onTouch(pager, MotionEvent.obtain(t, t, actions[i], 2,
					new int[] {0, 1}, new MotionEvent.PointerCoords[] {a, b}, 0, 1, 1, 0, 0, 0, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's swipe across the windows; the pager then comes to rest as the screen's frames draw it. */
	private void swipe(float from, float to) {
		// Lets earlier delayed work finish before the drag starts.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		View pager = activity.findViewById(R.id.realplayer_win_pager);
		float w = pager.getWidth(), y = pager.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Eleven events 30 ms apart in event time (down, nine moves, up), dispatched through the
		// pager so its own drag handling runs; x steps linearly, so swipe(0.9f, 0.1f) on a 480 px
		// pager goes from 432 to 48 in steps of 38.4.
		for (int i = 0; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, w * (from + (to - from) * i / 10), y, 0));
		}
		View screen = activity.getWindow().getDecorView();
		// The frame bitmap is the size of the whole screen, and each draw follows one second of
		// idled looper time.
		Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			screen.draw(frame);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void spreadingTwoFingersShowsFewerWindows() throws Exception {
		open(1, 2, 3, 4);
		// Spreading the fingers from a tenth to nine tenths of the width is expected to leave only
		// window 1.
		pinch(0.1f, 0.9f);
		assertNotNull(activity.findViewById(R.id.realplayer_win_01));
		assertNull(activity.findViewById(R.id.realplayer_win_02));
	}

	@Test
	public void swipesPageBothWaysInOneAndFourWindowsAndPtzFollows() throws Exception {
		// a second recorder, listed after the first: its channels are the page after the chosen four
		Recorder second = new Recorder();
		second.uuid = "NVR2";
		second.channels = 4;
		Recorder.add(second);
		DeviceConfig stored = new DeviceConfig();
		stored.setDeviceType(1);
		stored.setMac("Yard");
		stored.setUuid("NVR2");
		stored.setPort("4");
		DeviceInfoDbManager.insertDevice(stored);
		DeviceManager.getInstance().login2("", "", "", null);
		// Logging in again relists both devices; device is refreshed from index 0, and yard is the
		// second device's index, used to read its play state directly.
		device = DeviceManager.getInstance().getDevices2().get(0);
		int yard = DeviceManager.getInstance().getDevices2().get(1).getDeviceIndex();
		open(1, 2, 3, 4);
		click(R.id.win_select_img_1);
		click(R.id.win_select_img_4);
		// A right-to-left drag shows the next page, the second recorder's channels; the
		// left-to-right drag returns to channels 1 to 4 and stops the second recorder's streams.
		swipe(0.9f, 0.1f);
		waitFor(() -> Logic.instance().getRealPlayState(yard, 0, 1).ok && Logic.instance().getRealPlayState(yard, 3, 1).ok);
		swipe(0.1f, 0.9f);
		waitFor(() -> playing(1, 1) && playing(4, 1) && !Logic.instance().getRealPlayState(yard, 0, 1).ok);
		// one window: the next channel, PTZ on it, and back
		click(R.id.win_select_img_1);
		// In one window the same drag moves on to channel 2; with PTZ on, the top-middle press is
		// expected as "ptz 1 0 5 true", where channel 1's PTZ test expects 0 in the first place.
		swipe(0.9f, 0.1f);
		waitFor(() -> playing(2, 0) || playing(2, 1));
		click(R.id.realplayer_menu_layout04);
		View pager = activity.findViewById(R.id.realplayer_win_pager);
		touch(pager, MotionEvent.ACTION_DOWN, pager.getWidth() / 2f, 1);
		assertTrue(recorder.received.contains("ptz 1 0 5 true"));
		// PTZ is switched off again before swiping back to channel 1.
		click(R.id.realplayer_menu_layout04);
		swipe(0.1f, 0.9f);
		waitFor(() -> playing(1, 0) || playing(1, 1));
	}

	@Test
	public void aTappedWindowIsSelectedClosedAndSpread() throws Exception {
		open(1, 2);
		waitFor(() -> playing(1, 1) && playing(2, 1));
		View window2 = activity.findViewById(R.id.realplayer_win_02);
		View pager = activity.findViewById(R.id.realplayer_win_pager);
		// The four calls mimic one tap seen by both the window's and the pager's listeners, each
		// getting down before up, which selects window 2.
		touch(window2, MotionEvent.ACTION_DOWN, 5, 5);
		touch(pager, MotionEvent.ACTION_DOWN, 5, 5);
		touch(window2, MotionEvent.ACTION_UP, 5, 5);
		touch(pager, MotionEvent.ACTION_UP, 5, 5);
		// the spread (full screen) menu shows the selected window alone
		click(R.id.realplayer_menu_layout07);
		assertNull(activity.findViewById(R.id.realplayer_win_02));
		waitFor(() -> playing(2, 1) || playing(2, 0));
		// A second click on the spread menu restores the grid.
		click(R.id.realplayer_menu_layout07);
		assertNotNull(activity.findViewById(R.id.realplayer_win_02));
		// The close button is expected to stop both windows.
		click(R.id.realplayer_control_closeimg);
		waitFor(() -> !playing(1, 1) && !playing(2, 1));
	}

	@Test
	public void ptzDirectionZoomFocusAndIrisReachTheRecorder() throws Exception {
		open(1);
		waitFor(() -> playing(1, 0) || playing(1, 1));
		// Menu 4 shows the PTZ panel.
		click(R.id.realplayer_menu_layout04);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.realplayer_ptz).getVisibility());
		// Zoom-up, focus-down and iris-up each get a press and a release; their start and stop
		// commands are checked below.
		for (int id : new int[] {R.id.realplayer_ptzbtn_zoom_u, R.id.realplayer_ptzbtn_focus_d, R.id.realplayer_ptzbtn_ris_u}) {
			touch(activity.findViewById(id), MotionEvent.ACTION_DOWN, 1, 1);
			touch(activity.findViewById(id), MotionEvent.ACTION_UP, 1, 1);
		}
		// a pressed iris-down shows its own pressed picture
		ImageView irisDown = (ImageView) activity.findViewById(R.id.realplayer_ptzbtn_ris_d);
		touch(irisDown, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(R.drawable.realplayer_ptzbtn_subtract_b, shadowOf(irisDown.getDrawable()).getCreatedFromResId());
		touch(irisDown, MotionEvent.ACTION_UP, 1, 1);
		View pager = activity.findViewById(R.id.realplayer_win_pager);
		touch(pager, MotionEvent.ACTION_DOWN, pager.getWidth() / 2f, 1);
		// Each command is checked only for being present, not for its order.
		assertTrue(recorder.received.contains("ptz 0 4 5 true"));
		assertTrue(recorder.received.contains("ptz 0 4 5 false"));
		assertTrue(recorder.received.contains("ptz 0 8 5 true"));
		assertTrue(recorder.received.contains("ptz 0 9 5 false"));
		// a press at the top middle of the picture tilts up
		assertTrue(recorder.received.contains("ptz 0 0 5 true"));
	}

	@Test
	public void presetsAreSavedWithAPictureCalledAndCruiseRuns() throws Exception {
		open(1);
		waitFor(() -> playing(1, 0) || playing(1, 1));
		click(R.id.realplayer_menu_layout04);
		click(R.id.realplayer_ptzbtn_preset);
		com.valbevan.vssmobile.view.HorizontalListView presets =
				(com.valbevan.vssmobile.view.HorizontalListView) activity.findViewById(R.id.realplayer_ptzbtn_preset_gl);
		// a long press on the third preset opens the call/save popup; the lift after the hold calls nothing
		float x = presets.getChildAt(2).getLeft() + 2;
		long t = SystemClock.uptimeMillis();
		presets.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		presets.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 2, 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.getWindow().findViewById(R.id.realplayer_ptzbtn_preset_save).performClick();
		// The save is expected to add preset 3 to the recorder's first preset list and to write a
		// picture named from the uuid, channel 1 and preset 3.
		assertTrue(recorder.presets.get(0).contains(3));
		assertFalse(recorder.received.contains("preset-call 0 3"));
		waitFor(() -> new File(MediaStorage.getPtzPointDir(), device.getUuid() + "_1_3.jpeg").exists());
		// a tap on it later calls it
		t = SystemClock.uptimeMillis();
		// A 50 ms press and lift counts as a tap, well short of the one-second hold above.
		presets.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 2, 0));
		presets.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 2, 0));
		assertTrue(recorder.received.contains("preset-call 0 3"));
		// The cruise panel is opened and started.
		click(R.id.realplayer_ptzbtn_crz);
		click(R.id.realplayer_ptzbtn_crz_start);
		assertTrue(recorder.received.contains("cruise 0 1 true"));
	}

	@Test
	public void aSavedPresetShowsItsPictureForAnIpRecorder() throws Exception {
		// a recorder added by its address (type 0), whose preset pictures are named by its id
		device.setDeviceType(0);
		// Type 0 is set on the logged-in device before open, so the activity sees it.
		open(1);
		waitFor(() -> playing(1, 0) || playing(1, 1));
		click(R.id.realplayer_menu_layout04);
		click(R.id.realplayer_ptzbtn_preset);
		View presets = activity.findViewById(R.id.realplayer_ptzbtn_preset_gl);
		View third = ((android.view.ViewGroup) presets).getChildAt(2);
		long t = SystemClock.uptimeMillis();
		presets.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, third.getLeft() + 2, 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.realplayer_ptzbtn_preset_save).performClick();
		// Unlike the uuid-named picture of the previous test, this file name uses getDeviceId.
		File saved = new File(MediaStorage.getPtzPointDir(), device.getDeviceId() + "_1_3.jpeg");
		waitFor(saved::exists);
		// the list shows the picture read from the file the save wrote
		ImageView picture = (ImageView) third.findViewById(R.id.realplayer_ptzbtn_preset_img);
		// The shadow bitmap records the path it was decoded from, which must be the file the save
		// wrote.
		assertEquals(saved.getPath(), shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getCreatedFromPath());
	}

	@Test
	public void talkStartsAndStops() throws Exception {
		open(1);
		waitFor(() -> playing(1, 0) || playing(1, 1));
		// Menu 9 toggles talk: after the first click the recorder must receive audio bytes, and
		// after the second, sendTalkData on the device is expected to return -1.
		click(R.id.realplayer_menu_layout09);
		waitFor(() -> recorder.talkBytes > 0);
		click(R.id.realplayer_menu_layout09);
		assertEquals(-1, Logic.instance().sendTalkData(device.getDeviceIndex(), new byte[640]));
	}

	@Test
	public void theStreamMenuSwitchesTheSingleWindowToMainStream() throws Exception {
		open(1);
		waitFor(() -> playing(1, 0) || playing(1, 1));
		click(R.id.realplayer_menu_layout03);
		// The stream menu is a PopupWindow held in the private popupMenu field; its content view
		// holds the HD choice.
		View menu = ((android.widget.PopupWindow) get("popupMenu")).getContentView();
		menu.findViewById(R.id.hd_stream_layout).performClick();
		// Stream 0 playing and the menu label reading main stream together confirm the switch.
		waitFor(() -> playing(1, 0));
		assertEquals(activity.getString(R.string.deviceset_mainstream), text(R.id.realplayer_menu_tv03));
	}

	@Test
	public void snapshotAndRecordingAreStored() throws Exception {
		open(1, 2);
		waitFor(() -> playing(1, 1));
		// Menu 2 takes a snapshot, expected as a non-empty .jpeg in the videos folder; menu 1
		// starts a recording and, after 300 ms of real time, stops it.
		click(R.id.realplayer_menu_layout02);
		waitFor(() -> stored(MediaStorage.getVideosDir(), ".jpeg"));
		click(R.id.realplayer_menu_layout01);
		Thread.sleep(300);
		click(R.id.realplayer_menu_layout01);
		waitFor(() -> stored(MediaStorage.getRecordDir(), "VSS-H264-"));
	}

	/**
	 * True when some file in dir has part in its name and is not empty; a missing folder makes
	 * listFiles return null and so gives false.
	 */
	private static boolean stored(String dir, String part) {
		File[] files = new File(dir).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().contains(part) && files[i].length() > 0) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theWindowsAreSavedAsAFavouriteLayout() throws Exception {
		open(1, 2);
		waitFor(() -> playing(2, 1));
		// Menu 10 opens the add-favourite dialog, where the name is typed and confirmed.
		click(R.id.realplayer_menu_layout10);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.getWindow().findViewById(R.id.home_addfavorite_et)).setText("Hall");
		dialog.getWindow().findViewById(R.id.alert_btn_sure).performClick();
		// The favourites store is built with the default folder name string; the folder named Hall
		// must hold both windows' channels.
		FavorChaDbManager favourites = FavorChaDbManager.getInstance(app, app.getString(R.string.home_favdev_default));
		int folder = favourites.findByName(1, "Hall").getId();
		assertEquals(2, FavoriteChannelDbManager.queryChannels(1, folder).size());
	}
}
