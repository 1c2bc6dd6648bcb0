/*
 * Robolectric tests that check how push data becomes notifications. setUp stores device UUID1
 * named "Garage", logs DeviceManager in and sets the push flag to 0 for UUID1 and 1 for UUID2; the
 * tests expect UUID1 to notify and UUID2 to stay silent. Messages arrive either through
 * FCMServer.onMessageReceived or as a C2DM intent given to ExternalReceiver. A tap on the
 * notification should start SplashActivity with the push data as JSON. A token refresh should
 * leave the Firebase token in AppSettings.
 */
package com.valbevan.vssmobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.valbevan.vssmobile.SplashActivity;
import com.valbevan.vssmobile.database.DeviceInfoDbManager;
import com.valbevan.vssmobile.database.PushSettingDb;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.utils.AppSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {
	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		// Makes the code under test see external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		DeviceInfoDbManager.createTables();
		DeviceConfig device = new DeviceConfig();
		device.setUuid("UUID1");
		device.setMac("Garage");
		// The stored device name "Garage" is what the notification title shows for UUID1.
		DeviceInfoDbManager.insertDevice(device);
		DeviceManager.getInstance().login2("", "", "", null);
		PushSettingDb.getInstance(app).setPushOpen("UUID1", 0);
		PushSettingDb.getInstance(app).setPushOpen("UUID2", 1);
	}

	/**
	 * Each call builds a fresh FCMServer service and hands it one data message. The "num" value
	 * "2" comes back inside the tap intent's noticeData.
	 */
	private void deliver(String mediakey) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("mediakey", mediakey);
		data.put("num", "2");
		Robolectric.buildService(FCMServer.class).create().get().onMessageReceived(new RemoteMessage(data));
	}

	@Test
	public void fcmMessageNotifiesAndTapOpensTheEvent() throws Exception {
		deliver("UUID1_0_257_20170102030405");
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		// One key gives exactly one notification.
		assertEquals(1, shown.size());
		// The title is built from the key: the clock time 03:04:05 from its trailing time stamp,
		// the device name stored for UUID1, and channel 0 shown as "Channel1".
		assertEquals("03:04:05   Garage   Channel1   Motion de...",
				shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		shown.get(0).contentIntent.send();
		// The PendingIntent's start is queued on the main looper, so the looper must be idled
		// before the started activity can be read back.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
		// noticeData carries the message's data pairs as a JSON string.
		JSONObject notice = new JSONObject(started.getStringExtra("noticeData"));
		assertEquals("UUID1_0_257_20170102030405", notice.getString("mediakey"));
		assertEquals("2", notice.getString("num"));
		// Expected true for UUID1, which setUp stored, and false for UUID9, which it did not.
		assertTrue(PushInitializer.isMediaKeyValid("UUID1"));
		assertFalse(PushInitializer.isMediaKeyValid("UUID9"));
	}

	@Test
	public void pushOffOrBadKeyShowsNothing() {
		// The test expects no notification from three inputs: UUID2, whose push flag is 1; a key
		// with too few parts; and a C2DM intent for UUID2.
		deliver("UUID2_0_257_20170102030405");
		deliver("UUID1_0");
		Intent c2dm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("mediakey", "UUID2_1_258_20170102030405");
		new ExternalReceiver().onReceive(app, c2dm);
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());

		// putExtra replaces the earlier mediakey on the same intent.
		c2dm.putExtra("mediakey", "UUID1_-1_258_20170102030405");
		new ExternalReceiver().onReceive(app, c2dm);
		// get(0) works because this is the only notification so far. Channel -1 is shown as
		// "ChannelFree".
		assertEquals("03:04:05   Garage   ChannelFree   Video loss",
				shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void refreshedTokenIsKept() {
		// The refresh should store the token that FirebaseInstanceId reports.
		Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
		assertEquals(FirebaseInstanceId.getInstance().getToken(), AppSettings.getInstance(app).getFirebaseToken());
	}
}
