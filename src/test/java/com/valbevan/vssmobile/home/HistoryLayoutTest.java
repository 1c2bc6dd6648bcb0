/*
 * Tests the history panels and the hub's history and favourites tabs on one local device, Office
 * (uuid NVR1, port 4). setUp uses a plain activity as host, stores the device and logs in with
 * empty credentials so DeviceManager holds it. It writes two history records, for channels 1 and
 * 2, under type 0 and again under type 1. Tests either build HistoryLayoutCloud or HistoryLayout
 * directly on the host, or start the hub with chosen tabs. They check the favourites saved, the
 * live-view intents started, the history written and the history removed with its device.
 */
package com.valbevan.vssmobile.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.database.DatabaseInitializer;
import com.valbevan.vssmobile.database.DeviceInfoDbManager;
import com.valbevan.vssmobile.database.FavoriteDbManager;
import com.valbevan.vssmobile.database.HistoryDbManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.HistoryRecord;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.utils.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

/** The history panels of the device hub, on local devices: favourites and multi-view. */
@RunWith(RobolectricTestRunner.class)
public class HistoryLayoutTest {
	private Activity host;
	/**
	 * Database id of Office, parsed from its string form, which the history records point at.
	 */
	private int devId;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		DatabaseInitializer.init(host);
		HistoryDbManager.ensureTable();
		AppSettings.getInstance(host).setLoginMode(1);
		DeviceConfig device = new DeviceConfig();
		device.setDeviceType(1);
		device.setMac("Office");
		device.setUuid("NVR1");
		device.setPort("4");
		DeviceInfoDbManager.insertDevice(device);
		devId = Integer.parseInt(DeviceInfoDbManager.getAllDevices().get(0).getDeviceId());
		// the app's start loads the devices into DeviceManager, which gives each its handle (did)
		DeviceManager.getInstance().init(host);
		DeviceManager.getInstance().login2("", "", "", null);
		for (int channel = 1; channel <= 2; channel++) {
			HistoryRecord record = new HistoryRecord();
			record.setDevId(devId);
			record.setChannelNo(channel);
			record.setUuid("");
			// Channel 1 gets 10:01:00 and channel 2 gets 10:02:00.
			record.setTime("2024-01-02 10:0" + channel + ":00");
			// The same record object is inserted under type 1 and under type 0, so each type holds
			// two records.
			HistoryDbManager.insertRecord(1, record);
			HistoryDbManager.insertRecord(0, record);
		}
	}

	@Test
	public void multiViewOpensLiveViewOnThePickedChannelsAndRecordsThem() {
		// Built with type 1, so the list shows the two type-1 records.
		HistoryLayoutCloud panel = new HistoryLayoutCloud(host, null, 1);
		ListView list = (ListView) panel.findViewById(R.id.home_historylist_listview);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 0);
		// Both rows are picked, yet the favourite group keeps a single row.
		panel.findViewById(R.id.home_historylist_bottomlayout01).performClick();
		// a favourite group keeps one channel per device
		assertEquals(1, FavoriteDbManager.queryFavoritesByFavId(1, 1).size());
		panel.findViewById(R.id.home_historylist_bottomlayout03).performClick();
		Intent live = shadowOf(host).getNextStartedActivity();
		assertEquals(RealPlayerActivity.class.getName(), live.getComponent().getClassName());
		List<ChannelInfo> picked = (List<ChannelInfo>) live.getSerializableExtra("RealPlayer_devices");
		assertEquals(2, picked.size());
		// live view plays a channel by its device's handle
		assertEquals(DeviceManager.getInstance().getDevices2().get(0).getDeviceIndex(), picked.get(0).getDevice().getDeviceIndex());
		// Opening live view records both picked channels, raising type-1 history from 2 to 4.
		assertEquals(4, HistoryDbManager.queryListByType(1).size());
	}

	@Test
	public void aChannelPickedInTheHubForLiveViewIsRecorded() {
		// Only the device list and history tabs are on. With Office expanded, flat position 4 is
		// channel 4 because position 0 is the group header.
		Intent intent = new Intent(host, DeviceManageActivityTwo.class).putExtra("IsRealPlayer", "RealPlayerActivity")
				.putExtra("DevicesList", true).putExtra("DevHistory", true);
		DeviceManageActivityTwo hub = Robolectric.buildActivity(DeviceManageActivityTwo.class, intent).setup().get();
		ExpandableListView devices = (ExpandableListView) hub.findViewById(R.id.devmanage_devices);
		devices.expandGroup(0);
		devices.performItemClick(null, 4, 0);
		hub.findViewById(R.id.devmanage_ok).performClick();
		List<HistoryRecord> history = HistoryDbManager.queryListByType(1);
		// One new type-1 record is added to the two from setUp, and it is the first entry
		// returned.
		assertEquals(3, history.size());
		assertEquals(4, history.get(0).getChannelNo());
	}

	/** The hub with the given tabs, started from the home screen. */
	private DeviceManageActivityTwo hub(String... tabs) {
		Intent intent = new Intent(host, DeviceManageActivityTwo.class).putExtra("IsRealPlayer", "MainActivity").putExtra("FavoriteRealPlay", true);
		for (String tab : tabs) {
			intent.putExtra(tab, true);
		}
		return Robolectric.buildActivity(DeviceManageActivityTwo.class, intent).setup().get();
	}

	/**
	 * Checks the radio button at the given child index: 1 is favourites and 2 is history, as the
	 * tests use them.
	 */
	private static void show(DeviceManageActivityTwo hub, int tab) {
		RadioGroup tabs = (RadioGroup) hub.findViewById(R.id.devmanage_tabs);
		tabs.check(tabs.getChildAt(tab).getId());
	}

	@Test
	public void theHistoryTabDropsTheRecordsOfADeletedDevice() throws Exception {
		DeviceManageActivityTwo hub = hub("DevicesList", "DevHistory");
		ExpandableListView devices = (ExpandableListView) hub.findViewById(R.id.devmanage_devices);
		devices.getExpandableListAdapter().getGroupView(0, false, null, devices).findViewById(R.id.devmanage_group_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits up to 500 rounds for the local store to empty. There is no final assertion here,
		// so a timeout shows up in the checks that follow.
		for (int i = 0; i < 500 && !DeviceInfoDbManager.getAllDevices().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		show(hub, 2);
		assertEquals(0, ((ListView) hub.findViewById(R.id.home_historylist_listview)).getAdapter().getCount());
		assertEquals(0, HistoryDbManager.queryListByType(1).size());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aFavouriteSavedInTheHistoryTabShowsInTheFavouritesTabAndOpensLiveView() {
		DeviceManageActivityTwo hub = hub("DevFavorite", "DevHistory");
		show(hub, 2);
		((ListView) hub.findViewById(R.id.home_historylist_listview)).performItemClick(null, 0, 0);
		hub.findViewById(R.id.home_historylist_bottomlayout01).performClick();
		show(hub, 1);
		ExpandableListView favourites = (ExpandableListView) hub.findViewById(R.id.devmanage_favorites);
		// The newly saved favourite is the last group and carries the default favourite name.
		int last = favourites.getExpandableListAdapter().getGroupCount() - 1;
		assertEquals(host.getString(R.string.home_favdev_default), favourites.getExpandableListAdapter().getGroup(last));
		favourites.performItemClick(null, last, 0);
		List<ChannelInfo> picked = (List<ChannelInfo>) shadowOf(hub).getNextStartedActivity().getSerializableExtra("RealPlayer_devices");
		assertEquals("Office", picked.get(0).getDevice().getMac());
		assertEquals(2, picked.get(0).getChannelNo());
	}

	@Test
	public void theOlderPanelAddsFavouritesAndOpensLiveView() {
		// Built with type 1, the older panel picks its second row and saves it, giving one
		// favourite row. The live view it opens carries one channel.
		HistoryLayout panel = new HistoryLayout(host, null, 1);
		ListView list = (ListView) panel.findViewById(R.id.home_historylist_listview);
		list.performItemClick(null, 1, 0);
		panel.findViewById(R.id.home_historylist_bottomlayout01).performClick();
		// the older panel lists and saves the history of the type it was built with
		assertEquals(1, FavoriteDbManager.queryFavoritesByFavId(1, 1).size());
		panel.findViewById(R.id.home_historylist_bottomlayout03).performClick();
		Intent live = shadowOf(host).getNextStartedActivity();
		assertEquals(1, ((List<ChannelInfo>) live.getSerializableExtra("RealPlayer_devices")).size());
	}
}
