/*
 * Runs a cloud login through DeviceManager against a local CloudServer, with a Recorder registered
 * in memory to answer as the device. The test signs up an account, then checks a wrong password, a
 * good login and a device added while logged in. Next it empties the phone's device store and
 * checks that a login and refresh bring the device back and tell the sync listeners. Finally it
 * covers a password changed on the account and the account picture. Every manager call answers
 * with a Message to a main-looper handler, and next() takes these replies one at a time, in order.
 */
package com.valbevan.vssmobile.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.vssmobile.database.P2PDeviceDb;
import com.valbevan.vssmobile.media.MediaStorage;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.UserInfo;
import com.valbevan.vssmobile.server.RemoteApi;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.ConfigParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.cloud.CloudServer;
import standin.recorder.Recorder;

/** A cloud login through the app's device manager brings the account's devices into its store. */
@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {
	/**
	 * Replies in arrival order, consumed from the front by next().
	 */
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The looper recycles a message after dispatch, so a copy is kept for the test to read
			// later.
			messages.add(Message.obtain(msg));
		}
	};

	/**
	 * CloudServer is started by the test and is static, so it is stopped once, after the class.
	 */
	@AfterClass
	public static void stopServer() {
		CloudServer.stop();
	}

	@Test
	public void loginSyncsTheAccountsDevices() throws Exception {
		CloudServer.start(80);
		Recorder gate = new Recorder();
		gate.uuid = "UUID-GATE";
		gate.password = "pa";
		gate.channels = 4;
		Recorder.add(gate);
		UserInfo gus = new UserInfo();
		gus.setUserName("gus");
		gus.setPassword("pw");
		RemoteApi.signup(gus);
		Context context = RuntimeEnvironment.getApplication();
		DeviceManager manager = DeviceManager.getInstance();
		manager.init(context);

		manager.login2("push", "gus", "bad", handler);
		// The wrong password is refused with what -3.
		assertEquals(-3, next().what);

		// a device added while logged in goes to the account
		manager.login2("push", "gus", "pw", handler);
		assertEquals(0, next().what);
		DeviceConfig device = new DeviceConfig();
		device.setDeviceType(1);
		device.setUuid("UUID-GATE");
		device.setMac("Gate");
		device.setPassword("pa");
		manager.addDevice2(device, handler);
		assertEquals(0, next().what);

		// on a phone without the device, the login brings it from the account and tells the sync listeners
		final List<DeviceConfig> heard = new ArrayList<DeviceConfig>();
		ListenerManager.getInstance().addSyncListener(new SyncListener() {
			public void onSyncCloudChanged(List<DeviceConfig> added, List<DeviceConfig> deleted) {
				heard.addAll(added);
			}
		});
		// Emptying the device store makes this a phone without the device, so only the account can
		// bring it back.
		P2PDeviceDb.getInstance(context).clearAll();
		manager.login2("push", "gus", "pw", handler);
		assertEquals(0, next().what);
		// After the first refresh the device is in the store and the sync listener has heard it as
		// added.
		manager.refreshDevices(handler);
		assertEquals(0, next().what);
		assertEquals("Gate", P2PDeviceDb.getInstance(context).findDevice("UUID-GATE").getMac());
		assertEquals("UUID-GATE", heard.get(0).getUuid());
		// The second refresh fills in the heard state: firmware holds the online flag "1" and port
		// holds the recorder's 4 channels.
		manager.refreshDevices(handler);
		assertEquals(0, next().what);
		DeviceConfig synced = manager.getDevices2().get(0);
		assertEquals("UUID-GATE", synced.getUuid());
		assertEquals("1", synced.getFirmware());
		assertEquals("4", synced.getPort());

		// a password changed on the account from another phone reaches the recorder's login here
		DeviceConfig changed = new DeviceConfig();
		// The account is changed directly through VssManager with the current token, as another
		// phone would do it, and the recorder is given the same new password.
		changed.copyFrom(synced);
		changed.setPassword("pb");
		gate.password = "pb";
		VssManager.instance().modifyDevice(ConfigParser.buildDeviceRequest(VssManager.instance().getToken(), changed, 1), 30000);
		manager.refreshDevices(handler);
		assertEquals(0, next().what);
		// The device being online after the refresh shows that the password taken from the account
		// reached the recorder login.
		assertTrue(Logic.instance().getDeviceState(manager.getDevices2().get(0).getDeviceIndex()).online);

		// the account's picture, kept where the home and account screens read it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new MediaStorage(context);
		// An 8x8 picture is uploaded to the account first so the download has something to return.
		RemoteApi.uploadAvatar(VssManager.instance().getToken(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		manager.downloadAvatar(handler);
		Message avatar = next();
		assertEquals(0, avatar.what);
		assertNotNull(avatar.obj);
		assertTrue(new File(AppConfig.headImagePath).isFile());
	}

	/**
	 * Idles the main looper so posted replies are delivered, trying up to 500 times 10 ms (about 5
	 * s); if nothing arrives, remove(0) throws and the test fails.
	 */
	private Message next() throws InterruptedException {
		for (int i = 0; i < 500 && messages.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return messages.remove(0);
	}
}
