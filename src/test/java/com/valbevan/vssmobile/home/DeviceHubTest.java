package com.valbevan.vssmobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valbevan.anniview.R;
import com.valbevan.vssmobile.database.DatabaseInitializer;
import com.valbevan.vssmobile.database.DeviceInfoDbManager;
import com.valbevan.vssmobile.database.FavorChaDbManager;
import com.valbevan.vssmobile.database.FavoriteChannelDbManager;
import com.valbevan.vssmobile.database.HistoryDbManager;
import com.valbevan.vssmobile.database.P2PDeviceDb;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.ChannelInfo2;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.UserInfo;
import com.valbevan.vssmobile.server.RemoteApi;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppSettings;
import com.zbar.lib.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.cloud.CloudServer;
import standin.recorder.Recorder;

/**
 * The device hub started as its callers start it, on local devices backed by simulated recorders.
 * The product binds a new device to the cloud account; without one it checks the device itself.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceHubTest {
	private Application app;
	/**
	 * Login mode found before setUp overwrote it, put back by tearDown.
	 */
	private int mode;
	/**
	 * Controller of the hub most recently built, kept so a test can pause and resume that same
	 * activity.
	 */
	private ActivityController<DeviceManageActivityTwo> controller;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		DatabaseInitializer.init(app);
		HistoryDbManager.ensureTable();
		P2PDeviceDb.createDatabase();
		Recorder.clear();
		// Each row is name, uuid and channel count. A null name gives a recorder that answers but
		// has no local entry, so REC3 stays available to the add tests.
		for (String[] d : new String[][] {{"Garage", "REC1", "4"}, {"Hall", "REC2", "2"}, {null, "REC3", "1"}}) {
			Recorder r = new Recorder();
			r.uuid = d[1];
			r.password = "PW";
			r.channels = Integer.parseInt(d[2]);
			Recorder.add(r);
			if (d[0] != null) {
				DeviceConfig device = new DeviceConfig();
				device.setDeviceType(1);
				device.setMac(d[0]);
				device.setUuid(d[1]);
				device.setPassword("PW");
				// The channel count string is also what goes into the stored device's port field.
				device.setPort(d[2]);
				DeviceInfoDbManager.insertDevice(device);
			}
		}
		DeviceManager.getInstance().init(app);
		// An empty login with no handler has DeviceManager load the two locally stored devices; no
		// callback is awaited.
		DeviceManager.getInstance().login2("", "", "", null);
		mode = AppSettings.getInstance(app).getMode();
		AppSettings.getInstance(app).setLoginMode(1); // entered without an account
	}

	@After
	public void tearDown() {
		CloudServer.stop();
		DeviceManager.getInstance().logout();
		AppConfig.userId = "";
		AppSettings.getInstance(app).setLoginMode(mode);
	}

	/** Starts the hub with the extras of the caller named first, in the order the callers put them. */
	private DeviceManageActivityTwo hub(String caller, boolean... flags) {
		Intent intent = new Intent(app, DeviceManageActivityTwo.class).putExtra("IsRealPlayer", caller);
		String[] names = {"DevicesList", "DevFavorite", "ChanFavorite", "FavoriteRealPlay", "DevHistory", "IsSingleChannel", "IsSingleDevice"};
		for (int i = 0; i < names.length; i++) {
			intent.putExtra(names[i], flags[i]);
		}
		controller = Robolectric.buildActivity(DeviceManageActivityTwo.class, intent).setup();
		return controller.get();
	}

	/**
	 * Runs up to 500 rounds of draining the main looper and sleeping 10 ms, roughly five seconds
	 * of sleep. The final assertion makes a timeout fail the test instead of returning quietly.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static ExpandableListView devices(Activity hub) {
		return (ExpandableListView) hub.findViewById(R.id.devmanage_devices);
	}

	/**
	 * Joins the device group labels, each followed by a semicolon, so two devices read
	 * "Garage;Hall;". An empty list gives "", which the tests use to detect that the list is
	 * empty.
	 */
	private static String names(Activity hub) {
		ExpandableListAdapter adapter = devices(hub).getExpandableListAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			names.append(adapter.getGroup(i)).append(';');
		}
		return names.toString();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void picksTwoChannelsForLiveViewAndOneDeviceForRemoteControl() {
		// With Garage expanded, flat positions count its header as 0 and its channels as 1 to 4.
		// Clicking 1 and 3 therefore picks channels 1 and 3, and the second pick is asserted to be
		// channel 3 of REC1.
		DeviceManageActivityTwo hub = hub("RealPlayerActivity", true, true, true, true, true, false, false);
		devices(hub).expandGroup(0);
		devices(hub).performItemClick(null, 1, 0);
		devices(hub).performItemClick(null, 3, 0);
		hub.findViewById(R.id.devmanage_ok).performClick();
		assertEquals(3, shadowOf(hub).getResultCode());
		List<ChannelInfo> picked = (List<ChannelInfo>) shadowOf(hub).getResultIntent().getSerializableExtra("RealPlayer_devices");
		assertEquals(2, picked.size());
		assertEquals("REC1", picked.get(1).getDevice().getUuid());
		assertEquals(3, picked.get(1).getChannelNo());

		// In single-device mode nothing is expanded, so flat position 1 is Hall's group row. One
		// tap returns RESULT_OK with no OK press, under the extra key RemotePlayerActivity.
		hub = hub("RemotePlayerActivity", true, true, false, false, false, false, true);
		devices(hub).performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
		picked = (List<ChannelInfo>) shadowOf(hub).getResultIntent().getSerializableExtra("RemotePlayerActivity");
		assertEquals("Hall", picked.get(0).getDevice().getMac());
	}

	/** Opens the add screen from the hub's title bar. */
	private AddP2PDeviceActivity openAdd(DeviceManageActivityTwo hub) {
		// Robolectric records the add screen's start instead of launching it, so the screen is
		// built from the captured intent.
		hub.findViewById(R.id.navigation_right).performClick();
		return Robolectric.buildActivity(AddP2PDeviceActivity.class,
				shadowOf(hub).getNextStartedActivityForResult().intent).setup().get();
	}

	/**
	 * Returns right after the click without waiting; callers wait for a toast or for the screen to
	 * finish.
	 */
	private static void submit(AddP2PDeviceActivity add) {
		// Robolectric keeps the activity's focus itself: the user has typed into the id field.
		shadowOf(add).setCurrentFocus(add.findViewById(R.id.home_addp2pdevice_p2p_devuuid));
		add.findViewById(R.id.navigation_right).performClick();
	}

	/** Submits the add screen and hands its result to the hub, as Android does when it closes. */
	private void added(DeviceManageActivityTwo hub, final AddP2PDeviceActivity add) throws Exception {
		submit(add);
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return add.isFinishing();
			}
		});
		assertEquals(2, shadowOf(add).getResultCode());
		shadowOf(hub).receiveResult(new Intent(hub, AddP2PDeviceActivity.class), 2, null);
	}

	/** Without an account the bind fails, and the device is checked and kept in the local store. */
	@Test
	public void addsADeviceByManualEntry() throws Exception {
		// No name is typed, and the hub then lists REC3 as Device 01 ahead of the two stored
		// devices.
		DeviceManageActivityTwo hub = hub("MainActivity", true, true, true, true, false, false, false);
		AddP2PDeviceActivity add = openAdd(hub);
		((EditText) add.findViewById(R.id.home_addp2pdevice_p2p_devuuid)).setText("REC3");
		((EditText) add.findViewById(R.id.home_addp2pdevice_p2p_passwd)).setText("PW");
		added(hub, add);
		// One extra idle lets the hub finish the refresh that the delivered result starts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Device 01;Garage;Hall;", names(hub));
		assertEquals("Device 01", DeviceInfoDbManager.findDeviceByUuid("REC3").getMac());
	}

	/** Signs up on the cloud stand-in and signs in through the device manager on a phone without cloud devices. */
	private void signIn(String name) throws Exception {
		P2PDeviceDb.getInstance(app).clearAll();
		UserInfo user = new UserInfo();
		user.setUserName(name);
		user.setPassword("secret");
		RemoteApi.signup(user);
		final int[] login = {1};
		DeviceManager.getInstance().login2("push", name, "secret", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				login[0] = msg.what;
			}
		});
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return login[0] == 0;
			}
		});
		AppConfig.userId = name;
	}

	/** Signed in, the picture's device is bound to the account and comes with the hub's refresh under the typed name. */
	@Test
	public void addsADeviceByQrPictureToTheCloudAccount() throws Exception {
		CloudServer.start(80);
		signIn("hub");
		// The QR text carries the password in lower case, yet the password field is asserted below
		// to read PW.
		BitMatrix matrix = new QRCodeWriter().encode("SN:REC3;VN:pw", BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		// Copies the 200 by 200 matrix pixel by pixel, black where a module is set and white
		// elsewhere. It is then written as qr.png in the app's files directory before the scanner
		// screen is built.
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		ImageIO.write(image, "png", new File(app.getFilesDir(), "qr.png"));

		final DeviceManageActivityTwo hub = hub("MainActivity", true, true, true, true, false, false, false);
		AddP2PDeviceActivity add = openAdd(hub);
		add.findViewById(R.id.home_addp2pdevice_p2p_2code).performClick();
		Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// The scanner's result code and intent are handed to the add screen by hand, as Android
		// would when the scanner closes.
		shadowOf(add).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("REC3", ((EditText) add.findViewById(R.id.home_addp2pdevice_p2p_devuuid)).getText().toString());
		assertEquals("PW", ((EditText) add.findViewById(R.id.home_addp2pdevice_p2p_passwd)).getText().toString());
		added(hub, add);
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !names(hub).isEmpty();
			}
		});
		// Only Device 01 is listed, because signIn emptied the local P2P store. The P2P store also
		// keeps the password read from the picture.
		assertEquals("Device 01;", names(hub));
		assertEquals("PW", P2PDeviceDb.getInstance(app).findDevice("REC3").getPassword());
	}

	/** The cloud refuses an unknown id, a wrong device password and another account's recorder, each with the app's own message. */
	@Test
	public void refusesAnUnknownIdAWrongPasswordAndAnotherAccountsRecorderOnTheCloud() throws Exception {
		CloudServer.start(80);
		signIn("neighbour");
		DeviceConfig held = new DeviceConfig();
		held.setDeviceType(1);
		held.setMac("Hall");
		held.setUuid("REC2");
		held.setPassword("PW");
		// The neighbour's upload gets no handler, so the wait polls DeviceManager until REC2 is
		// known before the second account signs in.
		DeviceManager.getInstance().addDevice2(held, null); // uploaded from the neighbour's phone
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return DeviceManager.getInstance().getDeviceByUuid("REC2") != null;
			}
		});
		signIn("yard"); // on another phone
		AddP2PDeviceActivity add = openAdd(hub("MainActivity", true, true, true, true, false, false, false));
		String[][] tries = {{"NOPE0000", "PW", app.getString(R.string.alertMsg5)}, {"REC3", "wrong", app.getString(R.string.alertMsg14)},
				{"REC2", "PW", app.getString(R.string.addDev_existOtherUser)}};
		// One add screen is reused for all three tries. Each try waits until its own message is
		// the latest toast, and the screen must still be open at the end.
		for (final String[] t : tries) {
			((EditText) add.findViewById(R.id.home_addp2pdevice_p2p_devuuid)).setText(t[0]);
			((EditText) add.findViewById(R.id.home_addp2pdevice_p2p_passwd)).setText(t[1]);
			submit(add);
			waitFor(new BooleanSupplier() {
				public boolean getAsBoolean() {
					return t[2].equals(ShadowToast.getTextOfLatestToast());
				}
			});
		}
		assertFalse(add.isFinishing());
	}

	/** On a cloud account the typed name holds through the refresh, and the device's delete takes its history along. */
	@Test
	public void keepsATypedNameOnTheCloudAndDeletesTheDeviceWithItsHistory() throws Exception {
		CloudServer.start(80);
		signIn("porch");
		// Sign-in leaves setUp's mode 1 in place, so mode 0 is set here for the account case.
		AppSettings.getInstance(app).setLoginMode(0);
		final DeviceManageActivityTwo hub = hub("MainActivity", true, true, true, true, true, false, false);
		AddP2PDeviceActivity add = openAdd(hub);
		((EditText) add.findViewById(R.id.home_addp2pdevice_p2p_devname)).setText("Porch NVR");
		((EditText) add.findViewById(R.id.home_addp2pdevice_p2p_devuuid)).setText("REC1");
		((EditText) add.findViewById(R.id.home_addp2pdevice_p2p_passwd)).setText("PW");
		added(hub, add);
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !names(hub).isEmpty();
			}
		});
		assertEquals("Porch NVR;", names(hub));
		devices(hub).expandGroup(0);
		// Picking channel 1 of the new device and pressing OK writes exactly one type-0 history
		// record. The delete that follows must then empty the history tab.
		devices(hub).performItemClick(null, 1, 0);
		hub.findViewById(R.id.devmanage_ok).performClick();
		assertEquals(1, HistoryDbManager.queryListByType(0).size());
		ExpandableListView list = devices(hub);
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.devmanage_group_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return names(hub).isEmpty();
			}
		});
		RadioGroup tabs = (RadioGroup) hub.findViewById(R.id.devmanage_tabs);
		// The third tab is the history tab, whose list must now have no rows.
		tabs.check(tabs.getChildAt(2).getId());
		assertEquals(0, ((ListView) hub.findViewById(R.id.home_historylist_listview)).getAdapter().getCount());
	}

	@Test
	public void refusesAnEmptyIdAnAddedIdAndAFailedCheck() throws Exception {
		AddP2PDeviceActivity add = openAdd(hub("MainActivity", true, true, true, true, false, false, false));
		submit(add);
		assertEquals(app.getString(R.string.alertMsg2), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.home_addp2pdevice_p2p_devuuid)).setText("REC1");
		submit(add);
		assertEquals(app.getString(R.string.addDev_alertMsg2), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.home_addp2pdevice_p2p_devuuid)).setText("REC3");
		((EditText) add.findViewById(R.id.home_addp2pdevice_p2p_passwd)).setText("wrong");
		submit(add);
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return app.getString(R.string.alertMsg14).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(add.isFinishing());
		assertEquals(2, DeviceManager.getInstance().getDevices2().size());
	}

	@Test
	public void renamesADeviceAfterTheUnsavedChangesDialog() throws Exception {
		final DeviceManageActivityTwo hub = hub("MainActivity", true, true, true, true, false, false, false);
		ExpandableListView list = devices(hub);
		// The settings button on Garage's row starts the settings screen, which is built from the
		// captured intent. The idle lets it load before the name is changed.
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.devmanage_group_setting).performClick();
		final Activity settings = Robolectric.buildActivity(com.valbevan.vssmobile.home.devices.decicesetting.DeviceSettingActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) settings.findViewById(R.id.device_setting_et_name)).setText("Front door");
		// Back with an unsaved name brings up a dialog, and its confirm button saves the name. The
		// new name must reach both the hub list and the local store.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.event_set_confrim).performClick();
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return settings.isFinishing();
			}
		});
		assertEquals("Front door;Hall;", names(hub));
		assertEquals("Front door", DeviceInfoDbManager.findDeviceByUuid("REC1").getMac());
	}

	/** Live view saves a favourite while the hub is away; back, the hub shows it and a tap picks all its channels. */
	@SuppressWarnings("unchecked")
	@Test
	public void showsAFavouriteSavedWhileAwayAndPicksItWhole() throws Exception {
		FavorChaDbManager.upgradeDb();
		// The private static field is reset through reflection so getInstance binds to this test's
		// application.
		Field instance = FavorChaDbManager.class.getDeclaredField("instance"); // it keeps the app of its first use
		instance.setAccessible(true);
		instance.set(null, null);
		DeviceManageActivityTwo hub = hub("MainActivity", true, true, true, true, false, false, false);
		// The favourite is written while the hub is paused, so it can only appear if the hub
		// reloads its favourites on resume.
		controller.pause();
		FavorChaDbManager favourites = FavorChaDbManager.getInstance(app, app.getString(R.string.home_favdev_default));
		favourites.addFavor(1, favourites.getMaxId(), "Front", null);
		int id = favourites.findByName(1, "Front").getId();
		// Adds channels 1 and 2 of the first loaded device, whose id is parsed from its string
		// form, to the new favourite's id.
		for (int no = 1; no <= 2; no++) {
			ChannelInfo2 channel = new ChannelInfo2();
			channel.setDevId(Integer.parseInt(DeviceManager.getInstance().getDevices2().get(0).getDeviceId()));
			channel.setChnNum(no);
			channel.setScjId(id);
			FavoriteChannelDbManager.replaceChannel(1, channel, id);
		}
		controller.resume();
		ExpandableListView list = (ExpandableListView) hub.findViewById(R.id.devmanage_favorites);
		assertEquals("Front", list.getExpandableListAdapter().getGroup(0));
		// Tapping the favourite's group starts live view with both channels at once; the second
		// channel belongs to Garage.
		list.performItemClick(null, 0, 0);
		List<ChannelInfo> picked = (List<ChannelInfo>) shadowOf(hub).getNextStartedActivity().getSerializableExtra("RealPlayer_devices");
		assertEquals(2, picked.size());
		assertEquals("Garage", picked.get(1).getDevice().getMac());
	}

	@Test
	public void deletesADevice() throws Exception {
		final DeviceManageActivityTwo hub = hub("MainActivity", true, true, true, true, false, false, false);
		ExpandableListView list = devices(hub);
		// Group 1 is Hall. After the confirm, only Garage remains in the list and in the local
		// store.
		list.getExpandableListAdapter().getGroupView(1, false, null, list).findViewById(R.id.devmanage_group_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return names(hub).equals("Garage;");
			}
		});
		assertEquals(1, DeviceInfoDbManager.getAllDevices().size());
	}
}
