/*
 * Checks the push-settings screen end to end against a cloud server started inside the test. The
 * test signs up and logs in an account, adds two devices, refreshes, and stores per-device push
 * flags on the phone before the screen is built. It then flips the push switch, the sleep switch
 * and one device's switch, and saves twice: first with the server stopped, which must show the
 * upload-failure toast, then after a restart, which must finish the screen. Results are read back
 * from the server and from the phone's stores, and a second screen is opened. Device-manager
 * replies arrive on one handler, and the steps wait on a running count of them.
 */
package com.valbevan.vssmobile.event;

import static com.valbevan.vssmobile.event.EventCentreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.vssmobile.database.PushSettingDb;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.PushConfig;
import com.valbevan.vssmobile.model.UserInfo;
import com.valbevan.vssmobile.server.RemoteApi;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.ConfigParser;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

/** The push settings: loaded from the account, changed, saved to the server and on the phone. */
@RunWith(RobolectricTestRunner.class)
public class EventSettingActivityTest {
	/**
	 * Collects every reply in arrival order, and the list is never cleared. A count of replies is
	 * therefore cumulative across login, the two adds and the refresh.
	 */
	private final List<Message> results = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain copies the message, because Android recycles the original once
			// handleMessage returns. Storing msg itself could leave the list holding reused
			// contents.
			results.add(Message.obtain(msg));
		}
	};

	/**
	 * Blocks through EventCentreTest.waitFor until exactly n replies exist. Because n is a total,
	 * login is 1, the adds are 2 and 3, and the refresh is 4. A stray extra reply makes the
	 * equality fail rather than pass early.
	 */
	private void results(final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return results.size() == n;
			}
		});
	}

	/**
	 * The test restarts the server after its failed save and leaves it running, so the server is
	 * stopped once here after all tests.
	 */
	@AfterClass
	public static void stopServer() {
		CloudServer.stop();
	}

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void switchesAreSavedAndReadBack() throws Exception {
		// The server is restarted on the same port 80 later in the test, after the deliberate
		// outage.
		CloudServer.start(80);
		Application app = RuntimeEnvironment.getApplication();
		UserInfo ivy = new UserInfo();
		ivy.setUserName("ivy-events");
		ivy.setPassword("pw");
		RemoteApi.signup(ivy);
		DeviceManager manager = DeviceManager.getInstance();
		manager.init(app);
		manager.login2("push", "ivy-events", "pw", handler);
		results(1);
		for (String uuid : new String[] {"ES1", "ES2"}) {
			DeviceConfig device = new DeviceConfig();
			device.setDeviceType(1);
			device.setUuid(uuid);
			device.setMac("Cam " + uuid);
			manager.addDevice2(device, handler);
			// The count is cumulative: ES1's add is the second reply and ES2's the third.
			results(uuid.equals("ES1") ? 2 : 3);
		}
		manager.refreshDevices(handler);
		results(4);
		// The account token is kept in the final variable token for the server read-back at the
		// end, as well as being put into AppConfig.
		final String token = VssManager.instance().getToken();
		AppConfig.token = token;
		// this phone's push token, as Firebase hands it to the app
		AppSettings.getInstance(app).setFirebaseToken("fcm-phone");
		PushSettingDb push = PushSettingDb.getInstance(app);
		// ES1 starts off and ES2 on. Clicking ES2's row later must leave it at 0, which is
		// asserted after the save.
		push.setPushOpen("ES1", 0);
		push.setPushOpen("ES2", 1);
		SettingDbManager.upgradeDatabase();

		final EventSettingActivity activity = Robolectric.buildActivity(EventSettingActivity.class).setup().get();
		// The switches are clicked only once the screen has loaded the stored setting and its push
		// value reads 0. Clicking earlier could act on rows that have not been filled in yet.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SettingDbManager.getSetting().getPush() == 0;
			}
		});
		activity.findViewById(R.id.push_switch).performClick();
		activity.findViewById(R.id.sleep_switch).performClick();
		ListView devices = (ListView) activity.findViewById(R.id.event_setting_lv);
		// getView with a null convertView builds a fresh row for each position. The matching row
		// is found by its name text, and only Cam ES2's switch is clicked.
		for (int i = 0; i < devices.getAdapter().getCount(); i++) {
			View row = devices.getAdapter().getView(i, null, devices);
			if (((TextView) row.findViewById(R.id.event_setting_item_name)).getText().toString().equals("Cam ES2")) {
				row.findViewById(R.id.event_setting_item_switch).performClick();
			}
		}
		final DeviceUINavigationBar bar = (DeviceUINavigationBar) activity.findViewById(R.id.navigation_activity_event_setting);
		// a save while the server is away fails; the next save still sends the switched device
		CloudServer.stop();
		// The right button of the navigation bar saves. With the server stopped, the wait passes
		// only when the latest toast is the push_upload_fail text.
		bar.getBtn_right().performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.push_upload_fail).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		CloudServer.start(80);
		bar.getBtn_right().performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The second save must both close the screen and leave the stored push value at
				// 11. Either check alone could pass before the save has been fully applied.
				return activity.isFinishing() && SettingDbManager.getSetting().getPush() == 11;
			}
		});

		// The saved config is fetched straight from the server with the account token, independent
		// of the screen. The begin and end times asserted below span the whole day.
		PushConfig saved = ConfigParser.parseConfig(RemoteApi.downloadPushConfig("", token));
		assertTrue(saved.isOpen() && saved.isAlarm());
		assertEquals("00:00:00", saved.getBeginTime());
		assertEquals("23:59:59", saved.getEndTime());
		assertEquals(0, push.isPushOpen("ES2"));
		assertEquals("23:59:59", SettingDbManager.getSetting().getAlarmEndTime());

		// opened again, the screen shows what the server keeps
		final EventSettingActivity again = Robolectric.buildActivity(EventSettingActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.findViewById(R.id.sleep_time).getVisibility() == View.VISIBLE;
			}
		});
	}
}
