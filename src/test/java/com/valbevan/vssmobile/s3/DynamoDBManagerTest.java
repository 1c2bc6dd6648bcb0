/*
 * Runs one sequence against CloudServer on port 80. It adds three unread D1 events at t1 to t3 and
 * one D2 event, checks counts and the newest-first query, then marks, flags and deletes D1 events.
 * Last, it stops the server and expects a zero count.
 */
package com.valbevan.vssmobile.s3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valbevan.vssmobile.model.AlarmEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** The event list's calls on the cloud event store: list, unread count, read, flag, delete. */
@RunWith(RobolectricTestRunner.class)
public class DynamoDBManagerTest {

	@Test
	public void eventStoreCalls() throws Exception {
		CloudServer.start(80);
		String t1 = "2024-06-01 08:00:00", t2 = "2024-06-01 09:00:00", t3 = "2024-06-01 10:00:00";
		for (String t : new String[]{t1, t2, t3}) CloudServer.addEvent("D1", 1, t, 1);
		CloudServer.addEvent("D2", 2, t1, 1);
		List<String> d1 = Arrays.asList("D1");
		assertEquals(3, DynamoDBManager.getUnReadEventTopCount(d1, 100));
		// The counts of the listed devices add up: 3 for D1 plus 1 for D2.
		assertEquals(4, DynamoDBManager.getUnReadEventTopCount(Arrays.asList("D1", "D2"), 100));
		List<AlarmEvent> newest = DynamoDBManager.queryEvents(d1, 2);
		assertEquals(2, newest.size());
		// Newest first, capped at 2, so the list holds t3 and then t2.
		assertEquals(t3, newest.get(0).getAlarmTime());
		// The second entry is t2: its media key joins the device, the two numbers given to
		// addEvent and t2's digits.
		assertEquals("D1_1_1_20240601090000", newest.get(1).getMediaKey());

		DynamoDBManager.updateStatus("D1", t3);
		// Marking t3 read leaves t1 and t2 unread.
		assertEquals(2, DynamoDBManager.getUnReadEventTopCount(d1, 100));
		// only the newest "top" events count: t3 (read) and t2
		assertEquals(1, DynamoDBManager.getUnReadEventTopCount(d1, 2));

		DynamoDBManager.updateAlarmLevel("D1", t1, 100);
		assertEquals(100, CloudServer.event("D1", t1).getInt("alarmLevel"));
		DynamoDBManager.deleteItem(t2, "D1");
		assertNull(CloudServer.event("D1", t2));
		// With t2 gone and t3 read, only t1 is left unread, even after its alarm level changed.
		assertEquals(1, DynamoDBManager.getUnReadEventTopCount(d1, 100));

		CloudServer.stop();
		// Once the server is down, the count falls to 0 and no exception reaches the test.
		assertEquals(0, DynamoDBManager.getUnReadEventTopCount(d1, 100));
	}
}
