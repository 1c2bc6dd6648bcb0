/*
 * Tests of the channel picker against a freshly initialised database holding one device stored
 * with port "4"; the picker is expected to list four channels for it. Each test expands the first
 * group, clicks channel rows by flat position, presses the play button and then reads the
 * activity's result. The first test passes the channels already shown and checks three things:
 * only new channels come back under "AddChannelList", the full list comes back under
 * "AddChannelActivity", and the chosen channels are written to history. The second test starts the
 * picker with the "BackPlayerActivity" flag and checks that one channel comes back together with
 * today's day of the month.
 */
package com.valbevan.vssmobile.playview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ExpandableListView;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.database.DatabaseInitializer;
import com.valbevan.vssmobile.database.DeviceInfoDbManager;
import com.valbevan.vssmobile.database.HistoryDbManager;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.utils.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The channel picker, started with the channels already shown; it returns the ones added. */
@RunWith(RobolectricTestRunner.class)
public class AddChannelActivityTest {

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void returnsTheAddedChannelsAndRecordsThemAsHistory() {
		Application app = RuntimeEnvironment.getApplication();
		// The database must be initialised before the history table is ensured and before any
		// device is inserted; both tests keep this order.
		DatabaseInitializer.init(app);
		HistoryDbManager.ensureTable();
		AppSettings.getInstance(app).setLoginMode(1);
		DeviceConfig device = new DeviceConfig();
		device.setMac("Office");
		device.setPort("4");
		DeviceInfoDbManager.insertDevice(device);
		// The device is read back from the database, so the shown channel refers to the stored
		// record rather than the unsaved object.
		device = DeviceInfoDbManager.getAllDevices().get(0);
		ChannelInfo shown = new ChannelInfo();
		shown.setDevice(device);
		shown.setChannelNo(1);
		shown.setAlarmType(1);
		ArrayList<ChannelInfo> current = new ArrayList<ChannelInfo>();
		current.add(shown);

		AddChannelActivity picker = Robolectric.buildActivity(AddChannelActivity.class,
				new Intent(app, AddChannelActivity.class).putExtra("AddChannelActivity", current)).setup().get();
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.lv_activity_addchannel);
		assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));
		// With group 0 expanded, flat position 0 is the group header and positions 1 to 4 are its
		// channels, so position 1 is channel 1 and position 3 is channel 3.
		list.expandGroup(0);
		// channel 1 is shown already and stays; channel 3 is added
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 3, 0);
		picker.findViewById(R.id.play_addchannel_activity).performClick();

		// The picker is expected to finish with result code 1.
		assertEquals(1, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		List<ChannelInfo> added = (List<ChannelInfo>) result.getSerializableExtra("AddChannelList");
		assertEquals(1, added.size());
		assertEquals(3, added.get(0).getChannelNo());
		// The full list holds the shown channel plus the added one.
		assertEquals(2, ((List<?>) result.getSerializableExtra("AddChannelActivity")).size());
		// Both the kept channel and the added one are expected to be recorded under history type
		// 1.
		assertEquals(2, HistoryDbManager.queryListByType(1).size());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void inPlaybackOneChannelIsReturnedWithToday() {
		Application app = RuntimeEnvironment.getApplication();
		DatabaseInitializer.init(app);
		HistoryDbManager.ensureTable();
		AppSettings.getInstance(app).setLoginMode(1);
		DeviceConfig device = new DeviceConfig();
		device.setPort("4");
		DeviceInfoDbManager.insertDevice(device);

		AddChannelActivity picker = Robolectric.buildActivity(AddChannelActivity.class,
				new Intent(app, AddChannelActivity.class).putExtra("BackPlayerActivity", true)).setup().get();
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.lv_activity_addchannel);
		list.expandGroup(0);
		// Flat position 2 in the expanded group is channel 2.
		list.performItemClick(null, 2, 0);
		picker.findViewById(R.id.play_addchannel_activity).performClick();

		assertEquals(1, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(2, ((List<ChannelInfo>) result.getSerializableExtra("AddChannelList")).get(0).getChannelNo());
		// The result also carries today's day of the month under "day".
		assertEquals(Calendar.getInstance().get(Calendar.DATE), result.getIntExtra("day", 0));
	}
}
