/*
 * Drives EventActivity under Robolectric, with events served by a local CloudServer and flagged
 * events kept in EventDbManager on the phone. Each test registers a device in DeviceInfoDbManager,
 * performs the no-account login, builds the activity and waits for its list to fill. The row
 * buttons are then pressed: the content opens the detail screen, button2 flags, button3 deletes
 * and button1 shares. The results are checked on the server, in the store, in the list and on
 * disk. The work finishes after the click returns, so each check polls through waitFor, which
 * idles the main looper between tries.
 */
package com.valbevan.vssmobile.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.database.DeviceInfoDbManager;
import com.valbevan.vssmobile.database.EventDbManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.AlarmEvent;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.push.EventDetailActivity;
import com.valbevan.vssmobile.s3.DynamoDBManager;
import com.valbevan.vssmobile.utils.AppConfig;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

/** The event centre lists the store's and the flagged events, and opens, flags and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class EventCentreTest {
	/**
	 * T1 and T2 are an hour apart on the same day with T2 the newer; OLD is earlier still and is
	 * used only for events kept on the phone.
	 */
	private static final String T1 = "20240601080000", T2 = "20240601090000", OLD = "20230101000000";

	@AfterClass
	public static void stopServer() {
		CloudServer.stop();
	}

	/**
	 * Marks external storage mounted before each test.
	 */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the store outlives a test: each starts with no event kept on the phone
		EventDbManager.getInstance(RuntimeEnvironment.getApplication()).clearEvents();
	}

	@Test
	public void listOpenFlagDelete() throws Exception {
		CloudServer.start(80);
		// The two server events for EV1 differ in channel, time and alarm type.
		CloudServer.addEvent("EV1", 0, T1, 257);
		CloudServer.addEvent("EV1", 1, T2, 258);
		Application app = RuntimeEnvironment.getApplication();
		DeviceInfoDbManager.createTables();
		DeviceConfig device = new DeviceConfig();
		device.setUuid("EV1");
		device.setMac("Porch");
		DeviceInfoDbManager.insertDevice(device);
		// A null handler means the login reply is not waited for.
		DeviceManager.getInstance().login2("", "", "", null);
		final EventDbManager store = EventDbManager.getInstance(app);
		// A flagged copy kept only on the phone: level 100, status "1", time OLD, and not on the
		// server.
		AlarmEvent kept = new AlarmEvent();
		kept.setMediaKey("EV1_0_257_" + OLD);
		kept.setDeviceSn("EV1");
		kept.setChannel("0");
		kept.setAlarmTime(OLD);
		kept.setAlarmType("257");
		kept.setAlarmLevel("100");
		kept.setStatus("1");
		store.saveEvent(kept);
		new EventImages(app);
		// An empty file named after the T2 event's key plus "_-1.jpeg", so the delete can be
		// checked to remove it.
		File picture = new File(EventImages.imageDir, "EV1_1_258_" + T2 + "_-1.jpeg");
		picture.createNewFile();
		// Two unread matches the two server events, so opening one should leave 1.
		AppConfig.unreadCount = 2;

		EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.event_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three rows: the two server events plus the flagged one kept on the phone.
				return list.getAdapter().getCount() == 3;
			}
		});
		// the flagged event first, then the newest
		assertEquals(OLD, item(list, 0).getAlarmTime());
		assertEquals(T2, item(list, 1).getAlarmTime());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Porch", ((TextView) row.findViewById(R.id.event_itme_device_name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.layout_unread_message_cell_layout).getVisibility());

		// open: read in the store, one unread fewer, the detail screen on that row
		row.findViewById(R.id.ll_content).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("position", -1));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DynamoDBManager.getUnReadEventTopCount(Arrays.asList("EV1"), 100) == 1;
			}
		});
		assertEquals(1, AppConfig.unreadCount);
		EventDetailActivity shown = Robolectric.buildActivity(EventDetailActivity.class, detail).setup().get();
		assertEquals("Device  Porch", ((TextView) shown.findViewById(R.id.event_detail_device)).getText().toString());

		// flag: level 100 in the store, kept on the phone, moved to the top
		list.getAdapter().getView(1, null, list).findViewById(R.id.button2).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return CloudServer.event("EV1", T2).getInt("alarmLevel") == 100 && stored(store).size() == 2;
			}
		});

		// delete: gone from the store, the phone and the list, with its picture
		final int before = list.getAdapter().getCount();
		// Flagging can reorder the two flagged rows, so T2 is looked up: row 0 if it holds T2,
		// otherwise row 1.
		int at = item(list, 0).getAlarmTime().equals(T2) ? 0 : 1;
		list.getAdapter().getView(at, null, list).findViewById(R.id.button3).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == before - 1;
			}
		});
		// Deleting removes the event from the server, drops its stored copy back to 1 and deletes
		// the picture written for its key.
		assertNull(CloudServer.event("EV1", T2));
		assertEquals(1, stored(store).size());
		assertFalse(picture.exists());
		assertTrue(activity.containsEvent("EV1_0_257_" + T1));
		assertFalse(activity.containsEvent(kept.getMediaKey()));
	}

	@Test
	public void aDeleteWhileAnotherRowIsFlaggedRemovesTheDeletedEvent() throws Exception {
		CloudServer.start(80);
		final String deleted = CloudServer.addEvent("EV3", 0, T2, 257), flagged = CloudServer.addEvent("EV3", 1, T1, 257);
		Application app = RuntimeEnvironment.getApplication();
		DeviceInfoDbManager.createTables();
		DeviceConfig device = new DeviceConfig();
		device.setUuid("EV3");
		DeviceInfoDbManager.insertDevice(device);
		DeviceManager.getInstance().login2("", "", "", null);
		// a flagged event of a device that is no longer listed keeps the name it was saved with
		AlarmEvent orphan = new AlarmEvent();
		orphan.setMediaKey("EV9_0_257_" + OLD);
		orphan.setDeviceSn("EV9");
		orphan.setAlarmTime(OLD);
		orphan.setAlarmLevel("100");
		orphan.setDeviceName("Shed");
		EventDbManager.getInstance(app).saveEvent(orphan);

		EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.event_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return at(list, flagged) >= 0 && at(list, orphan.getMediaKey()) >= 0;
			}
		});
		View row = list.getAdapter().getView(at(list, orphan.getMediaKey()), null, list);
		assertEquals("Shed", ((TextView) row.findViewById(R.id.event_itme_device_name)).getText().toString());

		list.getAdapter().getView(at(list, deleted), null, list).findViewById(R.id.button3).performClick();
		list.getAdapter().getView(at(list, flagged), null, list).findViewById(R.id.button2).performClick();
		// Waits on the server alone, without idling the looper, until the delete and the flag have
		// both landed; waitFor then idles the looper so the list catches up.
		for (int i = 0; i < 500 && (CloudServer.event("EV3", T2) != null || CloudServer.event("EV3", T1).getInt("alarmLevel") != 100); i++) {
			Thread.sleep(10);
		}
		Thread.sleep(100);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return at(list, deleted) < 0;
			}
		});
		assertTrue(at(list, flagged) >= 0);
	}

	/**
	 * Finds a row by media key, or -1 when no row has it; the key is used because flagging and
	 * deleting move rows.
	 */
	private static int at(ListView list, String key) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item(list, i).getMediaKey().equals(key)) return i;
		}
		return -1;
	}

	@Test
	public void sharesTheStoredPictureOnAFreshStart() throws Exception {
		// Clears ShareSDK's static context so the share starts as it would on a fresh start of the
		// app.
		ReflectionHelpers.setStaticField(ShareSDK.class, "context", null);
		CloudServer.start(80);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// A 4x4 PNG is attached to the server event as its picture.
		String key = CloudServer.addEvent("EV2", 0, T1, 257, png.toByteArray());
		Application app = RuntimeEnvironment.getApplication();
		DeviceInfoDbManager.createTables();
		DeviceConfig device = new DeviceConfig();
		device.setUuid("EV2");
		DeviceInfoDbManager.insertDevice(device);
		DeviceManager.getInstance().login2("", "", "", null);
		new EventImages(app);
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "org.example.mail";
		mail.activityInfo.name = "org.example.mail.Send";
		mail.activityInfo.applicationInfo = new ApplicationInfo();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), mail);

		EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.event_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		list.getAdapter().getView(at(list, key), null, list).findViewById(R.id.button1).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		// the platform grid's Mail, then the edit page's share button
		ViewGroup grid = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
		ViewGroup page = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) page.getChildAt(0)).getChildAt(2).performClick();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("org.example.mail", sent.getComponent().getPackageName());
		// The shared stream must be the picture saved from the server under the event key with
		// suffix "_0.jpeg".
		assertEquals(new File(EventImages.imageDir, key + "_0.jpeg").getPath(), ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	private static AlarmEvent item(ListView list, int i) {
		return (AlarmEvent) list.getAdapter().getItem(i);
	}

	/**
	 * All filters null, so every event in the store is returned.
	 */
	private static List<AlarmEvent> stored(EventDbManager store) {
		return store.queryEvents(null, null, null, null, null, new ArrayList<AlarmEvent>());
	}

	/**
	 * Tries the condition up to 500 times 10 ms apart, idling the main looper between tries so
	 * posted work runs; the last assertTrue checks it once more and fails the test if it never
	 * held.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}
}
