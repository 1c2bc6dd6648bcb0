/*
 * Robolectric tests for the screen that shows one alarm's type, device, channel, time and picture.
 * The first test builds it from a notification's JSON, with a device stored under the same id and
 * a picture already saved in EventImages under the notice's media key. The second starts the local
 * CloudServer, adds two events for one device, loads them into an EventListAdapter and opens the
 * screen by list position. The server, started only by the second test, is stopped once after all
 * tests.
 */
package com.valbevan.vssmobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.adapter.EventListAdapter;
import com.valbevan.vssmobile.database.DeviceInfoDbManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.event.EventCentreTest;
import com.valbevan.vssmobile.event.EventImages;
import com.valbevan.vssmobile.model.AlarmEvent;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.s3.DynamoDBManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

/** The alarm of a tapped notification: its type, device, channel, time and last picture. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {

	@AfterClass
	public static void stopServer() {
		CloudServer.stop();
	}

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void showsTheNotifiedAlarm() {
		// Tables are created and the device inserted before login2, so DeviceManager knows Hall
		// under uuid ED1.
		DeviceInfoDbManager.createTables();
		DeviceConfig device = new DeviceConfig();
		device.setUuid("ED1");
		device.setMac("Hall");
		DeviceInfoDbManager.insertDevice(device);
		DeviceManager.getInstance().login2("", "", "", null);
		new EventImages(RuntimeEnvironment.getApplication());
		// The picture is named with the notice's mediakey plus _1, which the screen is expected to
		// find locally.
		EventImages.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "ED1_2_259_20240601100000_1.jpeg");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
				.putExtra("noticeData", "{\"mediakey\":\"ED1_2_259_20240601100000\",\"num\":\"2\"}");
		Activity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
		assertEquals("Video blind", text(detail, R.id.event_detail_type));
		assertEquals("Device  Hall", text(detail, R.id.event_detail_device));
		assertEquals("Channel  3", text(detail, R.id.event_detail_channel));
		assertEquals("Time  2024-06-01 10:00:00", text(detail, R.id.event_detail_time));
		assertNotNull(((ImageView) detail.findViewById(R.id.event_detail_picture)).getDrawable());
		assertEquals(View.GONE, detail.findViewById(R.id.event_detail_nopicture).getVisibility());
	}

	@Test
	public void fetchesAndKeepsTheStoredPicture() throws Exception {
		CloudServer.start(80);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The first event gets two pictures and the second none; the returned key names the first.
		String key = CloudServer.addEvent("ED2", 0, "20240601110000", 257, png.toByteArray(), png.toByteArray());
		CloudServer.addEvent("ED2", 0, "20240601120000", 257);
		new EventImages(RuntimeEnvironment.getApplication());
		// The events queried for ED2, up to 100, are loaded into an EventListAdapter before either
		// screen is opened by position.
		new EventListAdapter(RuntimeEnvironment.getApplication(),
				new ArrayList<AlarmEvent>(DynamoDBManager.queryEvents(Arrays.asList("ED2"), 100)), 100);

		// newest first: the event without a picture, then the one with two
		Activity none = Robolectric.buildActivity(EventDetailActivity.class, new Intent().putExtra("position", 0)).setup().get();
		final Activity detail = Robolectric.buildActivity(EventDetailActivity.class, new Intent().putExtra("position", 1)).setup().get();
		// Waits for the picture to be fetched, then checks it was kept under imageDir as key plus
		// _1.jpeg, while the event without pictures shows the no-picture view.
		EventCentreTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) detail.findViewById(R.id.event_detail_picture)).getDrawable() != null;
			}
		});
		assertEquals(View.GONE, detail.findViewById(R.id.event_detail_nopicture).getVisibility());
		assertTrue(new File(EventImages.imageDir, key + "_1.jpeg").isFile());
		assertEquals(View.VISIBLE, none.findViewById(R.id.event_detail_nopicture).getVisibility());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
