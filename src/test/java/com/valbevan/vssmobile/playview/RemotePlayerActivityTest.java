/*
 * Robolectric tests for the remote-control screen, which plays one device's picture and sends
 * keys, text, taps and split changes to it. setUp registers two simulated 4-channel recorders and
 * stores a device for each: Office on NVR1, flagged multiPreview, and Door on CAM1, which is not.
 * login2 then lists both devices. A test opens the screen either plainly, where the add button
 * shows, or on a device saved in the RemotePlayerYUV preferences, then compares what NVR1's
 * recorder received; tearDown calls closePlayer on any opened screen.
 */
package com.valbevan.vssmobile.playview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.database.DatabaseInitializer;
import com.valbevan.vssmobile.database.DeviceInfoDbManager;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.DeviceConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.recorder.Recorder;

/** Remote control started as MainActivity starts it, on local devices backed by simulated recorders. */
@RunWith(RobolectricTestRunner.class)
public class RemotePlayerActivityTest {
	private Application app;
	/**
	 * NVR1's recorder, looked up after both recorders are added; its received list is what most
	 * tests compare.
	 */
	private Recorder recorder;
	private RemotePlayerActivity activity;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		DatabaseInitializer.init(app);
		SettingDbManager.upgradeDatabase();
		Recorder.clear();
		for (String uuid : new String[] {"NVR1", "CAM1"}) {
			Recorder r = new Recorder();
			r.uuid = uuid;
			r.password = "pw";
			r.channels = 4;
			// Only the NVR recorder gets multiPreview, and Door is the device the refusal test
			// expects to be turned away.
			r.multiPreview = uuid.startsWith("NVR");
			Recorder.add(r);
			DeviceConfig device = new DeviceConfig();
			device.setDeviceType(1);
			device.setMac(uuid.startsWith("NVR") ? "Office" : "Door");
			device.setUuid(uuid);
			device.setPassword("pw");
			device.setPort("4");
			device.setChannelCount(4);
			DeviceInfoDbManager.insertDevice(device);
		}
		recorder = Recorder.find(1, "NVR1", 0);
		DeviceManager.getInstance().init(app);
		DeviceManager.getInstance().login2("", "", "", null);
	}

	@After
	public void tearDown() {
		// activity stays null when a test never opened the screen.
		if (activity != null) {
			activity.closePlayer();
		}
	}

	/**
	 * Finds the listed device by its name; an absent name fails the test with that name as the
	 * message.
	 */
	private DeviceConfig device(String mac) {
		for (DeviceConfig device : DeviceManager.getInstance().getDevices2()) {
			if (device.getMac().equals(mac)) {
				return device;
			}
		}
		throw new AssertionError(mac);
	}

	/** Starts the screen as MainActivity's control tile does: a plain intent. */
	private RemotePlayerActivity open() {
		activity = Robolectric.buildActivity(RemotePlayerActivity.class, new Intent(app, RemotePlayerActivity.class)).setup().get();
		return activity;
	}

	/** Opens the screen on the last device it showed, as saved by an earlier pick. */
	private RemotePlayerActivity openOn(DeviceConfig device) {
		// commit writes synchronously, so the saved id, channel 4 and name are in place before the
		// activity is built.
		app.getSharedPreferences("RemotePlayerYUV", 0).edit().putString("djLsh", device.getDeviceId())
				.putInt("channel", 4).putString("devName", device.getMac()).commit();
		return open();
	}

	/**
	 * Same polling as in the live-view tests: up to 300 rounds of main-looper idling and 10 ms
	 * real sleeps, then an assertion.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Unlike the live-view helper, this click does not idle the main looper afterwards.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void opensOnTheLastDeviceAndShowsItsDesktop() throws Exception {
		openOn(device("Office"));
		// The saved device's name shows, the add button hides and the keyboard is enabled; the
		// test then waits for the video width to equal the recorder's and for a rendered frame.
		assertEquals("Office", activity.deviceInfoText.getText().toString());
		assertEquals(View.GONE, activity.addButton.getVisibility());
		assertTrue(activity.findViewById(R.id.remoteplayer_keyboard).isEnabled());
		waitFor(() -> activity.playController.getVideoWidth() == recorder.width);
		assertTrue(activity.renderer.hasFrame());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void picksADeviceThroughTheHubAndRemembersIt() throws Exception {
		open();
		assertEquals(View.VISIBLE, activity.addButton.getVisibility());
		// navigation_right opens the device picker for one device, with request code 5.
		click(R.id.navigation_right);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DeviceManageActivityTwo.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(5, pick.requestCode);
		assertTrue(pick.intent.getBooleanExtra("IsSingleDevice", false));
		assertEquals("RemotePlayerActivity", pick.intent.getStringExtra("IsRealPlayer"));

		ChannelInfo channel = new ChannelInfo();
		channel.setDevice(device("Office"));
		ArrayList<ChannelInfo> picked = new ArrayList<ChannelInfo>(Arrays.asList(channel));
		// The pick returns under the RemotePlayerActivity extra; accepting it shows the device,
		// hides add and saves its id under djLsh.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("RemotePlayerActivity", picked));
		assertEquals("Office", activity.deviceInfoText.getText().toString());
		assertEquals(View.GONE, activity.addButton.getVisibility());
		assertEquals(device("Office").getDeviceId(), app.getSharedPreferences("RemotePlayerYUV", 0).getString("djLsh", ""));
		waitFor(() -> activity.playController.getVideoWidth() == recorder.width);
	}

	@Test
	public void aDeviceWithoutRemoteDesktopIsRefused() {
		open();
		// remoteplayer_add opens the same picker.
		click(R.id.remoteplayer_add);
		ChannelInfo channel = new ChannelInfo();
		channel.setDevice(device("Door"));
		Intent result = new Intent().putExtra("RemotePlayerActivity", new ArrayList<ChannelInfo>(Arrays.asList(channel)));
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		// Door's recorder lacks multiPreview, so the pick is refused with a toast, add stays
		// visible and no id is saved.
		assertEquals(app.getString(R.string.playerview_detailtext_devNoRemote), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.addButton.getVisibility());
		assertEquals("", app.getSharedPreferences("RemotePlayerYUV", 0).getString("djLsh", ""));
		// A retry asks the recorder itself, which answers that it has no remote desktop.
		click(R.id.remoteplayer_refresh);
		shadowOf(Looper.getMainLooper()).idle();
		// The failure leaves status text, hides the spinner and shows refresh for another try.
		assertEquals(app.getString(R.string.playerview_detailtext_chnFailed), activity.detailText.getText().toString());
		assertEquals(View.GONE, activity.progressBar.getVisibility());
		assertEquals(View.VISIBLE, activity.refreshButton.getVisibility());
	}

	@Test
	public void switchesTheSplit() throws Exception {
		openOn(device("Office"));
		// The split button sends "layout 9"; once it takes effect, the 9 icon shows its _c picture
		// and the 1 icon its plain one.
		click(R.id.zeroview_control_9);
		waitFor(() -> recorder.received.contains("layout 9"));
		waitFor(() -> shadowOf(((ImageView) activity.findViewById(R.id.zeroview_control_9)).getDrawable()).getCreatedFromResId() == R.drawable.channelx9_c);
		assertEquals(R.drawable.channelx1, shadowOf(((ImageView) activity.findViewById(R.id.zeroview_control_1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void sendsKeypadKeysWithTheRecorderCodes() {
		openOn(device("Office"));
		// Each pair is a button id and the key code the recorder must receive; the portrait and
		// landscape copies of fn, esc, enter and the arrows send the same codes.
		int[][] keys = {{R.id.remoteplayer_enter, 1}, {R.id.remoteplayer_esc, 2}, {R.id.remoteplayer_up, 3}, {R.id.remoteplayer_down, 4},
				{R.id.remoteplayer_left, 5}, {R.id.remoteplayer_right, 6}, {R.id.remoteplayer_00, 7}, {R.id.remoteplayer_01, 8},
				{R.id.remoteplayer_02, 9}, {R.id.remoteplayer_03, 10}, {R.id.remoteplayer_04, 11}, {R.id.remoteplayer_05, 12},
				{R.id.remoteplayer_06, 13}, {R.id.remoteplayer_07, 14}, {R.id.remoteplayer_08, 15}, {R.id.remoteplayer_09, 16},
				{R.id.remoteplayer_fn, 30}, {R.id.remoteplayer_turnleft, 38}, {R.id.remoteplayer_turnright, 39},
				{R.id.remoteplayer_10plus, 40}, {R.id.remoteplayer_backspace, 42}, {R.id.remote_land_fn, 30},
				{R.id.remote_land_esc, 2}, {R.id.remoteplayer_land_enter, 1}, {R.id.remoteplayer_land_up, 3},
				{R.id.remoteplayer_land_down, 4}, {R.id.remoteplayer_land_left, 5}, {R.id.remoteplayer_land_right, 6}};
		ArrayList<String> expected = new ArrayList<String>();
		for (int[] key : keys) {
			click(key[0]);
			expected.add("key " + key[1]);
		}
		// Comparing whole lists also checks that each click sends exactly one message, in click
		// order.
		assertEquals(expected, recorder.received);
	}

	@Test
	public void sendsTextFromTheKeyboardDialog() {
		openOn(device("Office"));
		click(R.id.remoteplayer_keyboard);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_text)).setText("admin 1234");
		// Confirming sends the typed text as one message and closes the dialog.
		dialog.findViewById(R.id.confirm).performClick();
		assertEquals(Arrays.asList("text admin 1234"), recorder.received);
		assertTrue(!dialog.isShowing());
	}

	/**
	 * Unlike the live-view helper, this one dispatches through the view so its own touch handling
	 * runs, then recycles the event.
	 */
	private void touch(View view, int action, long down, long time, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void mapsTapsDoubleTapsAndLongPressesToRecorderClicks() throws Exception {
		openOn(device("Office"));
		View surface = activity.findViewById(R.id.remoteplayer_surface);
		float w = surface.getWidth(), h = surface.getHeight();
		assertTrue(w > 0 && h > 0);
		// Three gestures: a tap at a quarter width and half height, a double tap at half width and
		// a quarter height, and a hold at the centre with a move 600 ms after down.
		long t = SystemClock.uptimeMillis();
		touch(surface, MotionEvent.ACTION_DOWN, t, t, w / 4, h / 2);
		touch(surface, MotionEvent.ACTION_UP, t, t + 50, w / 4, h / 2);
		// Idles 500 ms of looper time so delayed gesture handling finishes before the next
		// gesture.
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		Thread.sleep(400); // the next touch is a new gesture, not the second tap of this one
		for (int i = 0; i < 2; i++) {
			touch(surface, MotionEvent.ACTION_DOWN, t, t, w / 2, h / 4);
			touch(surface, MotionEvent.ACTION_UP, t, t + 50, w / 2, h / 4);
		}
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		touch(surface, MotionEvent.ACTION_DOWN, t, t, w / 2, h / 2);
		touch(surface, MotionEvent.ACTION_MOVE, t, t + 600, w / 2, h / 2);
		touch(surface, MotionEvent.ACTION_UP, t, t + 700, w / 2, h / 2);
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		// A quarter of the width is expected as 2048 and half the height as 4096, consistent with
		// both axes spread over 0 to 8192; the first number follows the gesture: 0 for the tap, 2
		// for the double tap, 1 for the hold.
		assertEquals(Arrays.asList("click 0 2048 4096", "click 2 4096 2048", "click 1 4096 4096"), recorder.received);
	}
}
