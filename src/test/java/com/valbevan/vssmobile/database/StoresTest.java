/*
 * Prepares the database the way the launch does, then has each test write through one store
 * manager and read the values back. Setup initialises the database, upgrades the settings store
 * and makes sure the history table exists. The tests cover device settings, the last live windows,
 * history, favourites, saved credentials and flagged alarm events. Several values are saved
 * through one name and read through another, for example push type read back as alarm state, so
 * the tests pin which getter returns which saved field.
 */
package com.valbevan.vssmobile.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.valbevan.vssmobile.model.AlarmEvent;
import com.valbevan.vssmobile.model.ChannelRecord;
import com.valbevan.vssmobile.model.DeviceSettings;
import com.valbevan.vssmobile.model.HistoryRecord;
import com.valbevan.vssmobile.model.RealPlayInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stores prepared as the launch prepares them keep what the screens save. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
	private Context context;

	/**
	 * Runs before every test and keeps the launch order: the settings upgrade and the history
	 * table come only after DatabaseInitializer.init has prepared the database.
	 */
	@Before
	public void prepareAsSplashDoes() {
		context = RuntimeEnvironment.getApplication();
		DatabaseInitializer.init(context);
		SettingDbManager.upgradeDatabase();
		HistoryDbManager.ensureTable();
	}

	@Test
	public void settingsStartWithDefaultsAndKeepWhatIsSaved() {
		DeviceSettings settings = SettingDbManager.getSetting();
		assertEquals(1, settings.getPush());
		assertEquals(0, settings.getPsdProtection());
		settings.setPushType(11);
		settings.setSleepBeginTime("22:00:00");
		settings.setPasswordState(1);
		SettingDbManager.saveSetting(settings);
		// Upgrading a second time, after a save, checks that the upgrade keeps saved values
		// instead of putting the defaults (push 1, protection 0) back.
		SettingDbManager.upgradeDatabase();

		DeviceSettings read = SettingDbManager.getSetting();
		// The push type saved as 11 comes back through getAlarmState, and the sleep begin time
		// through getAlarmStartTime.
		assertEquals(11, read.getAlarmState());
		assertEquals("22:00:00", read.getAlarmStartTime());
		assertEquals(1, read.getPasswordState());
	}

	@Test
	public void lastLiveWindowsAreKeptPerAccountType() {
		// Three cloud inserts, two of them identical, must leave two cloud rows, so a repeated
		// record adds no row; the local insert is counted apart, giving a local count of 1.
		RealPlayInfoDbManager.insertCloudRecord(4, 2, "UUID-B", 1);
		RealPlayInfoDbManager.insertCloudRecord(4, 1, "UUID-A", 3);
		RealPlayInfoDbManager.insertCloudRecord(4, 1, "UUID-A", 3);
		RealPlayInfoDbManager.insertLocalRecord(1, 0, "7", 2);

		List<RealPlayInfo> cloud = RealPlayInfoDbManager.getCloudList();
		assertEquals(2, RealPlayInfoDbManager.getCloudCount());
		// The first entry of the cloud list is the later record, UUID-A with channel 3, not the
		// first one inserted.
		assertEquals("UUID-A", cloud.get(0).getUuid());
		assertEquals(3, cloud.get(0).getChannelNum());
		assertEquals(1, RealPlayInfoDbManager.getLocalCount());
	}

	@Test
	public void historyFavouritesAndCredentialsRoundTrip() {
		HistoryRecord record = new HistoryRecord();
		record.setDeviceId(5);
		record.setChannelNo(2);
		record.setUuid("UUID-C");
		record.setTime("2024-05-06 07:08:09");
		// Type 1 is used both to insert and to query, so the record is found under the same type.
		HistoryDbManager.insertRecord(1, record);
		HistoryRecord read = HistoryDbManager.queryListByType(1).get(0);
		assertEquals(5, read.getDevId());
		assertEquals(2, read.getChannelNo());

		FavoriteDbManager.saveFavorite(1, 1, 5, 2, 0, "UUID-C");
		ChannelRecord favourite = FavoriteDbManager.queryFavoritesByFavId(1, 1).get(0);
		// The third argument of saveFavorite, 5, comes back as the record type and the fourth, 2,
		// as the channel.
		assertEquals(5, favourite.getRecordType());
		assertEquals(2, favourite.getChannelNo());

		AppInfoDb accounts = AppInfoDb.getInstance(context);
		accounts.saveCredentials("gus", "pw");
		// The first saved account is read by id 1 as a pair whose index 1 is the password; after
		// deleteById(1) the same lookup returns null.
		assertEquals("pw", accounts.getCredentials(1)[1]);
		accounts.deleteById(1);
		assertNull(accounts.getCredentials(1));
	}

	@Test
	public void flaggedEventsAreReadByDeviceTimeChannelAndType() {
		EventDbManager store = EventDbManager.getInstance(context);
		// Each row holds the serial, channel, alarm type and time; the media key joins the serial
		// and time, so all three keys differ.
		String[][] rows = {{"SA", "0", "1", "20240101080000"}, {"SA", "1", "2", "20240102080000"}, {"SB", "1", "2", "20240102080000"}};
		for (String[] row : rows) {
			AlarmEvent event = new AlarmEvent();
			event.setMediaKey(row[0] + row[3]);
			event.setDeviceSn(row[0]);
			event.setChannel(row[1]);
			event.setAlarmType(row[2]);
			event.setAlarmTime(row[3]);
			store.saveEvent(event);
		}
		List<AlarmEvent> read = new ArrayList<AlarmEvent>();
		// Null arguments leave a filter unset, so only the serial applies and both SA rows match.
		assertEquals(2, store.queryEvents("SA", null, null, null, null, read).size());
		// The range spans all of the second day and is narrowed to channel 1 and type 2, so only
		// the second SA row is left.
		assertEquals("SA20240102080000", store.queryEvents("SA", "20240102000000", "20240102235959", "1", "2", read).get(0).getMediaKey());
		// The same list was passed to both queries, yet it holds only the last query's single row.
		assertEquals(1, read.size());
		// The only SB row is on channel 1, so filtering on channel 0 finds nothing.
		assertEquals(0, store.queryEvents("SB", null, null, "0", null, read).size());
	}
}
