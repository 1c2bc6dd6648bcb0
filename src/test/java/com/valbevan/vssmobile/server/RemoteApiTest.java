/*
 * Each test calls RemoteApi against CloudServer, which is started before every test and stopped
 * only after all of them. Results are read in four ways: from the "state" field of JSON replies,
 * from "msg" for register and setPassword, from plain return values, and from Handler message
 * codes. The Handler codes are collected by recorder() and drained by next(). Session tokens come
 * from logging in through VssManager.
 */
package com.valbevan.vssmobile.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valbevan.mobilelogic.VSS_LOGIN_PARAM;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.vssmobile.common.ProductType;
import com.valbevan.vssmobile.model.DeviceCommand;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.HistoryRecord;
import com.valbevan.vssmobile.model.PushConfig;
import com.valbevan.vssmobile.model.UserInfo;
import com.valbevan.vssmobile.s3.DynamoDBManager;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppEnv;
import com.valbevan.vssmobile.utils.ConfigParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.recorder.Recorder;

/** Each RemoteApi call a screen makes, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteApiTest {

	@Before
	public void setUp() throws Exception {
		// The cloud is served on ports 80 and 6089.
		CloudServer.start(80, 6089);
		AppEnv.productType = ProductType.VSS_Laveiew_Mobile;
		// the built-in region, as SplashActivity sets it; the hosts file maps its names to this machine
		RemoteApi.configureServers("http://us.provider.example", "http://us.cms.provider.example:9601", "cms.platform.example");
	}

	@AfterClass
	public static void stopServer() {
		CloudServer.stop();
	}

	@Test
	public void accountPasswordChangeAndRetrieval() throws Exception {
		UserInfo ann = user("ann", "pw1", "ann@mail.example");
		// Signup gives 0 the first time and -1 for a name already taken.
		assertEquals(0, state(RemoteApi.signup(ann)));
		assertEquals(-1, state(RemoteApi.signup(ann)));
		String token = login("ann", "pw1");
		// Expected password-change codes: -4 for a wrong old password, -5 when the new one equals
		// the old, -2 for an unknown session and 0 on success.
		assertEquals(-4, state(RemoteApi.uploadPassword(token, "bad", "pw2")));
		assertEquals(-5, state(RemoteApi.uploadPassword(token, "pw1", "pw1")));
		assertEquals(-2, state(RemoteApi.uploadPassword("no-session", "pw1", "pw2")));
		assertEquals(0, state(RemoteApi.uploadPassword(token, "pw1", "pw2")));
		// After the change, login with the old password gives -3.
		assertEquals(-3, vssLogin("ann", "pw1"));
		assertEquals(0, vssLogin("ann", "pw2"));
		// a retrieved password replaces the old one
		assertEquals(0, RemoteApi.retrievePassword("ann"));
		assertEquals(-3, vssLogin("ann", "pw2"));
		// An unknown user name gives -1.
		assertEquals(-1, RemoteApi.retrievePassword("nobody"));
	}

	@Test
	public void syncAccountPasswordAndLogout() throws Exception {
		// register answers with JSON holding "msg" and, on success, the new "userId".
		JSONObject reg = new JSONObject(RemoteApi.register(user("bob", "p1", "")));
		assertEquals("success", reg.getString("msg"));
		assertEquals("failure", new JSONObject(RemoteApi.register(user("bob", "p9", ""))).getString("msg"));
		assertEquals("success", new JSONObject(RemoteApi.setPassword("bob", "p2")).getString("msg"));
		assertEquals("user not exists", new JSONObject(RemoteApi.setPassword("nobody", "p2")).getString("msg"));
		AppConfig.userId = reg.getString("userId");
		// logout works on AppConfig.userId. It clears the id to "", so a second call returns
		// false.
		assertTrue(RemoteApi.logout());
		assertEquals("", AppConfig.userId);
		assertFalse(RemoteApi.logout());
	}

	@Test
	public void bindAndRenameDevice() throws Exception {
		// The success and failure handlers each write their message codes into a list of their
		// own.
		List<Integer> results = new ArrayList<Integer>(), failures = new ArrayList<Integer>();
		Handler result = recorder(results), fail = recorder(failures);
		Recorder sn1 = new Recorder();
		sn1.uuid = "SN1";
		sn1.password = "pw";
		// Registers a recorder SN1 with password "pw" so that binding to it can succeed.
		Recorder.add(sn1);
		AppConfig.userId = new JSONObject(RemoteApi.register(user("carl", "p", ""))).getString("userId");
		RemoteApi.bindDevice("SN1", "pw", "", "", "", result, fail);
		assertEquals(0, next(results));
		RemoteApi.bindDevice("", "pw", "", "", "", result, fail);
		// An empty serial goes to the failure handler, not the result handler.
		assertEquals(0, next(failures));
		DeviceConfig device = new DeviceConfig();
		device.setUuid("SN1");
		device.setMac("Gate");
		RemoteApi.renameDevice(device, result);
		assertEquals(0, next(results));
		device.setUuid("SN9");
		RemoteApi.renameDevice(device, result);
		// Renaming a device the account does not have gives -1.
		assertEquals(-1, next(results));
		AppConfig.userId = new JSONObject(RemoteApi.register(user("dora", "p", ""))).getString("userId");
		RemoteApi.bindDevice("SN1", "pw", "", "", "", result, fail);
		// A second account binding the already bound SN1 gets -2 on the result handler.
		assertEquals(-2, next(results));
		AppConfig.userId = "";
		RemoteApi.bindDevice("SN2", "pw", "", "", "", result, fail);
		// With no user id set, binding goes to the failure handler.
		assertEquals(0, next(failures));
	}

	@Test
	public void pushConfigAndDeviceRegistration() throws Exception {
		RemoteApi.signup(user("eve", "pw", ""));
		String token = login("eve", "pw");
		PushConfig config = new PushConfig();
		config.setOpen(true);
		config.setAlarm(true);
		config.setBeginTime("22:00:00");
		// The window runs past midnight, from 22:00 to 06:30. The test expects it back unchanged.
		config.setEndTime("06:30:00");
		assertEquals(0, RemoteApi.uploadPushConfig("push-token", token, config));
		PushConfig back = ConfigParser.parseConfig(RemoteApi.downloadPushConfig("push-token", token));
		assertTrue(back.isOpen() && back.isAlarm());
		assertEquals("22:00:00", back.getBeginTime());
		assertEquals("06:30:00", back.getEndTime());
		// The server gives the config a key of its own.
		assertFalse(back.getKey().isEmpty());
		assertEquals(-2, RemoteApi.uploadPushConfig("push-token", "bad", config));
		// A bad token gives -2 on upload and an empty string on download.
		assertEquals("", RemoteApi.downloadPushConfig("push-token", "bad"));

		DeviceCommand cmd = new DeviceCommand();
		cmd.setToken(token);
		cmd.setLoginType(1);
		cmd.setLoginId("eve");
		assertEquals(0, RemoteApi.postOpenApi(cmd, Arrays.asList("U1"), "mobiledevice.registerEx"));
		assertEquals(0, RemoteApi.postOpenApi(cmd, Arrays.asList("U1"), "mobiledevice.unregisterEx"));
		// An empty uuid list gives -1, and a bad token gives -2.
		assertEquals(-1, RemoteApi.postOpenApi(cmd, new ArrayList<String>(), "mobiledevice.registerEx"));
		cmd.setToken("bad");
		assertEquals(-2, RemoteApi.postOpenApi(cmd, Arrays.asList("U1"), "mobiledevice.registerEx"));
	}

	@Test
	public void favoritesComeBack() throws Exception {
		RemoteApi.signup(user("fay", "pw", ""));
		String token = login("fay", "pw");
		HistoryRecord history = new HistoryRecord();
		history.setUuid("U7");
		history.setChannelNo(3);
		// The history records come back under "history" and the FavorNameInfo names under
		// "bookmarks". Null lists are accepted.
		assertEquals(0, RemoteApi.uploadFavorites(token, 0, Arrays.asList(history), null,
				Arrays.asList(new FavorNameInfo("Front")), null, null, null));
		JSONObject back = new JSONObject(RemoteApi.downloadFavorites(token, 0));
		assertEquals("U7", back.getJSONArray("history").getJSONObject(0).getString("uuid"));
		assertEquals(3, back.getJSONArray("history").getJSONObject(0).getInt("channelNo"));
		assertEquals("Front", back.getJSONArray("bookmarks").getJSONObject(0).getString("favorName"));
		// A bad token gives -2, even when every list is null.
		assertEquals(-2, RemoteApi.uploadFavorites("bad", 0, null, null, null, null, null, null));
	}

	@Test
	public void messageReadAndStatisticsUpload() throws Exception {
		// addEvent returns the new event's media key, which markMessageRead takes.
		String key = CloudServer.addEvent("SN5", 1, "2024-05-01 10:00:00", 2);
		assertEquals(1, DynamoDBManager.getUnReadEventTopCount(Arrays.asList("SN5"), 100));
		assertEquals(0, RemoteApi.markMessageRead(key, "", ""));
		assertEquals(0, DynamoDBManager.getUnReadEventTopCount(Arrays.asList("SN5"), 100));
		// A key for no stored event gives -1.
		assertEquals(-1, RemoteApi.markMessageRead("SN5_9_9_0", "", ""));

		// The test expects "100" for this upload. The newest entry in CloudServer.records() holds
		// the type, the file name and the content.
		assertEquals("100", RemoteApi.uploadRecord("geo", "geo.csv", "lat,lon\n1,2".getBytes("UTF-8")));
		List<String[]> records = CloudServer.records();
		assertEquals(Arrays.asList("geo", "geo.csv", "lat,lon\n1,2"), Arrays.asList(records.get(records.size() - 1)));
		// The test expects "101" for a different type with no content.
		assertEquals("101", RemoteApi.uploadRecord("other", "x.csv", new byte[0]));
	}

	static UserInfo user(String name, String password, String mail) {
		UserInfo u = new UserInfo();
		u.setUserName(name);
		u.setPassword(password);
		u.setMail(mail);
		return u;
	}

	/** Logs in at the cloud login service as VssDeviceManager does; gives the session token. */
	private static String login(String user, String password) {
		// Fails the test unless login returns 0. The token is then read from the VssManager
		// singleton.
		assertEquals(0, vssLogin(user, password));
		return VssManager.instance().getToken();
	}

	private static int vssLogin(String user, String password) {
		VSS_LOGIN_PARAM param = new VSS_LOGIN_PARAM();
		param.server = "www.cloud-service.example";
		param.port = 80;
		param.user = user;
		param.pwd = password;
		// Returns the login code, 0 on success, with a 5000 timeout.
		return VssManager.instance().login(param, 5000);
	}

	private static int state(String json) throws Exception {
		return new JSONObject(json).getInt("state");
	}

	/**
	 * The Handler runs on the main looper, so its messages are handled only when that looper is
	 * idled, which next() does.
	 */
	static Handler recorder(final List<Integer> whats) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				whats.add(msg.what);
			}
		};
	}

	/** The next message code a handler got, waiting for the worker thread that sends it. */
	static int next(List<Integer> whats) throws InterruptedException {
		// Polls up to 500 times, sleeping 10 ms each time, for about 5 seconds in all. Each pass
		// idles the main looper so queued messages reach handleMessage.
		for (int i = 0; i < 500 && whats.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If no message came, remove(0) on the empty ArrayList throws IndexOutOfBoundsException
		// and fails the test.
		return whats.remove(0);
	}
}
