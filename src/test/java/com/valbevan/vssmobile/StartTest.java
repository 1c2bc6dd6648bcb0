/*
 * Drives the app's start-up, sign-in, home-screen and account flows under Robolectric, with a
 * CloudServer running in the same process on ports 80, 6089 and 9601. Before each test, setUp
 * resets the process-wide settings, the stored credentials in row 1 and the static token, so one
 * test's sign-in never leaks into the next. Screens are reached the way the app reaches them:
 * launch builds SplashActivity and returns the intent it starts, and open checks that intent's
 * target class before building that activity. The await helper runs the main looper until work
 * posted back to it meets a condition. register and logIn chain these steps to give later tests a
 * signed-in home screen.
 */
package com.valbevan.vssmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.common.ProductType;
import com.valbevan.vssmobile.database.AppInfoDb;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.event.EventActivity;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.media.LocalAlbumActivity;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.PushConfig;
import com.valbevan.vssmobile.more.ModifyPasswordActivity;
import com.valbevan.vssmobile.more.PasswordActivity;
import com.valbevan.vssmobile.playview.BackPlayerActivity;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.playview.RemotePlayerActivity;
import com.valbevan.vssmobile.push.EventDetailActivity;
import com.valbevan.vssmobile.push.PushInitializer;
import com.valbevan.vssmobile.server.RemoteApi;
import com.valbevan.vssmobile.service.AlarmRevice;
import com.valbevan.vssmobile.setting.SettingActivity;
import com.valbevan.vssmobile.sync.LogoutActivity;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppEnv;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.ConfigParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

/** The program's start, sign-in, home screen and account screens, each reached as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Reassigned in every setUp; tests read toasts and started intents through its shadow.
	 */
	private Application app;
	/**
	 * The same process-wide instance the app reads, so values written here decide which screen
	 * SplashActivity picks.
	 */
	private AppSettings settings;

	@Before
	public void setUp() throws Exception {
		// Reports external storage as mounted to any app code that checks the storage state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CloudServer.start(80, 6089, 9601);
		app = RuntimeEnvironment.getApplication();
		// the stores are process-wide: each test starts as a fresh install
		settings = AppSettings.getInstance(app);
		// Login mode -1 is what a first launch shows (firstLaunchReachesTheSignInScreen); signing
		// in sets 0 and logging out sets 1.
		settings.setLoginMode(-1);
		// Clears the lock code so a launch is not sent to VerifyActivity; lockCodeIsAskedAtLaunch
		// turns it on itself.
		settings.setPassword("");
		settings.setPasswordEnabled(false);
		settings.flush();
		// Row 1 holds the signed-in account that getCredentials(1) returns; deleting it makes the
		// launch act as if no account is stored.
		AppInfoDb.getInstance(app).deleteById(1);
		// logIn waits for this static to become non-empty, so it must start empty.
		AppConfig.token = "";
		AppEnv.productType = ProductType.VSS_Laveiew_Mobile;
	}

	/**
	 * Runs once after every test in the class, because setUp starts the server before each test.
	 */
	@AfterClass
	public static void stopServer() {
		CloudServer.stop();
	}

	/** Runs the main looper until the condition holds (background work posts back to it). */
	private static <T> T await(Callable<T> condition) throws Exception {
		// 200 rounds of 100 ms of looper time plus a 50 ms real sleep gives about 20 s of looper
		// time, or 10 s of real waiting, before the timeout.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			T value = condition.call();
			// Any non-null value other than FALSE ends the wait, so the one helper both waits on
			// booleans and returns intents.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Waits rather than reading once, because a screen may start its next screen only after a
	 * server reply reaches the main looper.
	 */
	private Intent nextStarted() throws Exception {
		return await(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(app).getNextStartedActivity();
			}
		});
	}

	/** Starts the activity an intent names, as Android would. */
	private <A extends Activity> A open(Intent intent, Class<A> expected) {
		// Fails on the intent's target first, so a wrong branch shows up as a class mismatch and
		// not as a later missing view.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup carries the activity through create, start and resume, so its views and click
		// listeners are live.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private Intent launch() throws Exception {
		// SplashActivity picks the next screen from the stored settings and account; the intent it
		// starts shows which branch it took.
		Robolectric.buildActivity(SplashActivity.class).setup();
		return nextStarted();
	}

	private void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** A new account on the cloud stand-in, registered through the register screen. */
	private void register(String name, String password) throws Exception {
		CloudregisterActivity reg = Robolectric.buildActivity(CloudregisterActivity.class).setup().get();
		type(reg, R.id.register_username, name);
		type(reg, R.id.register_password, password);
		type(reg, R.id.register_confirm_password, password);
		reg.findViewById(R.id.register_submit).performClick();
		// The register screen finishing is taken as the sign that the server accepted the account.
		await(() -> reg.isFinishing());
	}

	/** Signs in from the first launch and opens the home screen. */
	private MainActivity logIn(String name, String password) throws Exception {
		register(name, password);
		// With row 1 and the token cleared, the first launch lands on CloudviewActivity.
		CloudviewActivity cloud = open(launch(), CloudviewActivity.class);
		type(cloud, R.id.loginname_activity_cloudview, name);
		type(cloud, R.id.password_activity_cloudview, password);
		cloud.findViewById(R.id.login_activity_cloudview).performClick();
		MainActivity main = open(nextStarted(), MainActivity.class);
		// The home screen opens before the token arrives, so later calls that pass AppConfig.token
		// wait here for it.
		await(() -> !AppConfig.token.isEmpty());
		return main;
	}

	@Test
	public void firstLaunchReachesTheSignInScreen() throws Exception {
		open(launch(), CloudviewActivity.class);
		assertEquals(-1, settings.getLoginMode());
	}

	@Test
	public void logInReachesTheHomeScreenWithTheAccount() throws Exception {
		register("st_ann", "pw1");
		CloudviewActivity cloud = open(launch(), CloudviewActivity.class);
		type(cloud, R.id.loginname_activity_cloudview, "st_ann");
		type(cloud, R.id.password_activity_cloudview, "bad");
		cloud.findViewById(R.id.login_activity_cloudview).performClick();
		// A wrong password shows toast alertMsg14 and starts no screen.
		await(() -> app.getString(R.string.alertMsg14).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());

		MainActivity main = logIn("st_bea", "pw2");
		assertEquals(0, settings.getLoginMode());
		// The credentials array holds the name at index 0 and the password at index 1 (see the
		// password-change test).
		assertEquals("st_bea", AppInfoDb.getInstance(app).getCredentials(1)[0]);
		assertEquals("st_bea", ((TextView) main.findViewById(R.id.main_user)).getText().toString());
		// the next launch goes straight home
		open(launch(), MainActivity.class);
	}

	@Test
	public void lockCodeIsAskedAtLaunch() throws Exception {
		// Mode 1 with no lock code goes straight to MainActivity without signing in.
		settings.setLoginMode(1);
		settings.flush();
		MainActivity main = open(launch(), MainActivity.class);
		main.findViewById(R.id.main_set).performClick();
		SettingActivity set = open(shadowOf(app).getNextStartedActivity(), SettingActivity.class);
		set.findViewById(R.id.set_password).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		// Opening the lock settings while the lock is off is expected to pass psdSwitch "on",
		// meaning it is being switched on.
		assertEquals("on", started.getStringExtra("psdSwitch"));
		PasswordActivity pin = open(started, PasswordActivity.class);
		// Eight taps: 1234 entered, then 1234 again to confirm it.
		for (int digit : new int[]{R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
				R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4}) {
			pin.findViewById(digit).performClick();
		}
		assertTrue(settings.isVerifyEnabled());

		VerifyActivity verify = open(launch(), VerifyActivity.class);
		type(verify, R.id.verify_password, "9999");
		verify.findViewById(R.id.verify_ok).performClick();
		// A wrong code keeps the verify screen open and starts nothing.
		assertFalse(verify.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		type(verify, R.id.verify_password, "1234");
		verify.findViewById(R.id.verify_ok).performClick();
		assertTrue(verify.isFinishing());
		// without a stored account the launch resets to sign-in
		assertEquals(CloudviewActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void eachTileOpensItsScreen() throws Exception {
		MainActivity main = logIn("st_cid", "pw");
		// Each row pairs a home tile with the activity its click must start; three targets also
		// get their extras checked below.
		Object[][] tiles = {{R.id.main_preview, RealPlayerActivity.class}, {R.id.main_replay, BackPlayerActivity.class},
				{R.id.main_device, DeviceManageActivityTwo.class}, {R.id.main_event, EventActivity.class},
				{R.id.main_control, RemotePlayerActivity.class}, {R.id.main_media, LocalAlbumActivity.class},
				{R.id.main_set, SettingActivity.class}, {R.id.main_head, LogoutActivity.class}};
		for (Object[] tile : tiles) {
			main.findViewById((Integer) tile[0]).performClick();
			// Read without waiting, so each tile must start its screen during the click itself.
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(((Class<?>) tile[1]).getName(), started.getComponent().getClassName());
			if (tile[1] == RealPlayerActivity.class) {
				assertTrue(started.getBooleanExtra("firstShow", false) && started.getBooleanExtra("fromMainActivity", false));
			} else if (tile[1] == BackPlayerActivity.class) {
				assertEquals("MainActivity", started.getStringExtra("isFromActivity"));
			} else if (tile[1] == DeviceManageActivityTwo.class) {
				assertEquals("MainActivity", started.getStringExtra("IsRealPlayer"));
				assertTrue(started.getBooleanExtra("DevicesList", false) && !started.getBooleanExtra("IsSingleDevice", true));
			}
		}
	}

	@Test
	public void alarmBellUploadsTheOppositeConfig() throws Exception {
		MainActivity main = logIn("st_dan", "pw");
		main.findViewById(R.id.main_alarm).performClick();
		await(() -> app.getString(R.string.alarmpush_open_successful).equals(ShadowToast.getTextOfLatestToast()));
		// Reads the uploaded config back from the server: the first tap turns push on with alarm
		// false.
		PushConfig stored = ConfigParser.parseConfig(RemoteApi.downloadPushConfig("", AppConfig.token));
		assertTrue(stored.isOpen());
		assertFalse(stored.isAlarm());

		main.findViewById(R.id.main_alarm).performClick();
		await(() -> app.getString(R.string.alarmpush_close_successful).equals(ShadowToast.getTextOfLatestToast()));
		// The second tap uploads the opposite setting, so push is now off.
		assertFalse(ConfigParser.parseConfig(RemoteApi.downloadPushConfig("", AppConfig.token)).isOpen());
	}

	@Test
	public void logOutReturnsToLocalUse() throws Exception {
		MainActivity main = logIn("st_eve", "pw");
		main.findViewById(R.id.main_head).performClick();
		LogoutActivity account = open(shadowOf(app).getNextStartedActivity(), LogoutActivity.class);
		account.findViewById(R.id.logout_submit).performClick();
		assertTrue(account.isFinishing());
		// Logging out goes back to mode 1 (local use), drops the stored account and empties the
		// token.
		assertEquals(1, settings.getLoginMode());
		assertNull(AppInfoDb.getInstance(app).getCredentials(1));
		assertEquals("", AppConfig.token);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_login).getVisibility());
		main.findViewById(R.id.main_head).performClick();
		// Once signed out, the head tile leads to sign-in instead of LogoutActivity.
		assertEquals(CloudviewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passwordChangeLogsInWithTheNewPassword() throws Exception {
		logIn("st_fay", "old");
		ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		type(modify, R.id.edittext_oldpassword_activity_modifypassword, "old");
		type(modify, R.id.edittext_password_activity_modifypassword, "new");
		type(modify, R.id.edittext_confirm_password_activity_modifypassword, "new");
		modify.findViewById(R.id.modify_activity_modifypassword).performClick();
		await(() -> modify.isFinishing());
		// The new password replaces the old one in row 1, and the session token is still set.
		assertEquals("new", AppInfoDb.getInstance(app).getCredentials(1)[1]);
		assertFalse(AppConfig.token.isEmpty());
	}

	@Test
	public void leavingTheAppSetsTheExitAlarmAndComingBackCancelsIt() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ActivityController<CloudviewActivity> screen = Robolectric.buildActivity(CloudviewActivity.class).setup();
		screen.pause().stop();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// The alarm is due five minutes after the stop, at elapsedRealtime plus 300000 ms, and it
		// targets AlarmRevice.
		assertEquals(SystemClock.elapsedRealtime() + 5 * 60 * 1000, alarm.triggerAtTime);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmRevice.class.getName(), fired.getComponent().getClassName());
		screen.start();
		// Starting the screen again cancels the pending alarm.
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		// an alarm that comes while a screen shows leaves the app running
		new AlarmRevice().onReceive(app, fired);
		assertFalse(screen.get().isFinishing());
	}

	@Test
	public void tappedAlarmOpensItsEventOverTheEventCentre() throws Exception {
		// A static counter shared across tests; zeroing it lets the badge check below see only
		// this alarm.
		AppConfig.unreadCount = 0;
		logIn("st_gia", "pw");
		DeviceConfig yard = new DeviceConfig();
		yard.setDeviceType(1);
		yard.setUuid("ST-YARD");
		yard.setMac("Yard");
		DeviceManager.getInstance().addDevice2(yard, null);
		// The event is added only after the device's media key is valid, so the notice below can
		// be resolved.
		await(() -> PushInitializer.isMediaKeyValid("ST-YARD"));
		// The notice's mediakey joins the same values in the order uuid, 0, 257, time.
		CloudServer.addEvent("ST-YARD", 0, "20240601080000", 257);

		// the intent the notification's tap starts (NotificationReceiver)
		String notice = "{\"mediakey\":\"ST-YARD_0_257_20240601080000\",\"num\":\"0\"}";
		// SplashActivity receives noticeData as if the notification had been tapped, and passes it
		// on to MainActivity unchanged.
		Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class).putExtra("noticeData", notice)).setup();
		Intent home = nextStarted();
		assertEquals(notice, home.getStringExtra("noticeData"));
		MainActivity main = open(home, MainActivity.class);
		// started together, the detail over the list (Robolectric hands back the newest first)
		Intent detail = nextStarted();
		assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(notice, detail.getStringExtra("noticeData"));
		// EventActivity is handed back after the detail, so it was started first and sits below
		// the detail.
		assertEquals(EventActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// No progress dialog is still showing once both screens have been started.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the home screen's badge shows the unread alarm
		await(() -> main.findViewById(R.id.main_event_unread_count).getVisibility() == View.VISIBLE);
	}

	@Test
	public void openGlTestScreenOpensFromTheManifest() {
		Intent intent = new Intent().setClassName(app, "com.valbevan.vssmobile.playview.OpenGLTestActivity");
		// Exactly one manifest entry resolves the explicit class name.
		assertTrue(app.getPackageManager().queryIntentActivities(intent, 0).size() == 1);
		Activity gl = Robolectric.buildActivity(com.valbevan.vssmobile.playview.OpenGLTestActivity.class, intent).setup().get();
		// performClick returns true only when the back button has a click listener set.
		assertTrue(gl.findViewById(R.id.btn_back_video).performClick());
	}

	@Test
	public void emptyFieldsAreRefused() throws Exception {
		CloudviewActivity cloud = open(launch(), CloudviewActivity.class);
		type(cloud, R.id.loginname_activity_cloudview, "ann");
		cloud.findViewById(R.id.login_activity_cloudview).performClick();
		// Without a password, sign-in is refused locally with sync_username_null.
		assertEquals(app.getString(R.string.sync_username_null), ShadowToast.getTextOfLatestToast());

		CloudregisterActivity reg = Robolectric.buildActivity(CloudregisterActivity.class).setup().get();
		type(reg, R.id.register_username, "ann");
		type(reg, R.id.register_password, "pw");
		reg.findViewById(R.id.register_submit).performClick();
		// A missing confirmation is reported before the passwords are compared; a mismatch gets
		// its own message.
		assertEquals(app.getString(R.string.sync_confirm_password_null), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_confirm_password, "px");
		reg.findViewById(R.id.register_submit).performClick();
		assertEquals(app.getString(R.string.sync_password_donot_match), ShadowToast.getTextOfLatestToast());

		ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		modify.findViewById(R.id.modify_activity_modifypassword).performClick();
		assertEquals(app.getString(R.string.please_input_old_pwd), ShadowToast.getTextOfLatestToast());
		assertFalse(modify.isFinishing());
		// All-empty fields give please_input_old_pwd, and the screen neither finishes nor starts
		// another.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
