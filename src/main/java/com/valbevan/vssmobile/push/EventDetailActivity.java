/*
 * Shows one alarm's details. onCreate takes the alarm from the notification JSON through
 * parseNotice when that extra is present, else from the shared EventListAdapter row, and closes
 * the screen when neither yields one. show then fills the text views, prefers the device's name
 * from DeviceManager, and loads the last picture from a local file. Failing that, it fetches the
 * picture on a worker thread, saves it and hands it to showPicture on the UI thread.
 */
package com.valbevan.vssmobile.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.adapter.EventListAdapter;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.event.EventImages;
import com.valbevan.vssmobile.model.AlarmEvent;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.s3.S3Client;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import org.json.JSONObject;

import java.io.File;

/**
 * One alarm: its type, device, channel, time and last picture. It is the event list's row
 * "position", or the alarm of a tapped notification, "noticeData" = {mediakey, num}.
 */
public class EventDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android refuses window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_event_detail);
		DeviceUINavigationBar navBar = (DeviceUINavigationBar) findViewById(R.id.navigation_event_detail);
		navBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		AlarmEvent event = null;
		String noticeData = getIntent().getStringExtra("noticeData");
		int position = getIntent().getIntExtra("position", -1);
		// A notification extra wins over a list position; position defaults to -1 so a missing
		// extra fails the range check.
		if (noticeData != null) {
			event = parseNotice(noticeData);
		} else if (EventListAdapter.getInstance() != null && position >= 0
				&& position < EventListAdapter.getInstance().getCount()) {
			event = (AlarmEvent) EventListAdapter.getInstance().getItem(position);
		}
		if (event == null) {
			// The return keeps show from running with a null alarm.
			finish();
			return;
		}
		show(event);
	}

	/** The alarm named by a media key deviceSn_channel_alarmType_..._alarmTime, with num pictures. */
	static AlarmEvent parseNotice(String noticeData) {
		try {
			JSONObject json = new JSONObject(noticeData);
			String mediaKey = json.getString("mediakey");
			String[] parts = mediaKey.split("[_]");
			// Example: mediakey A_2_5_t gives device A, channel 2, type 5, time t; parts between
			// index 2 and the last are ignored, and fewer than four parts give null.
			if (parts.length < 4) {
				return null;
			}
			AlarmEvent event = new AlarmEvent();
			event.setMediaKey(mediaKey);
			event.setDeviceSn(parts[0]);
			event.setChannel(parts[1]);
			event.setAlarmType(parts[2]);
			event.setAlarmTime(parts[parts.length - 1]);
			event.setMediaNum(json.optString("num", "0"));
			// A notification names no picture suffix: the store keeps JPEG pictures.
			event.setMediaExt(".jpg");
			return event;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void show(AlarmEvent event) {
		String deviceName = event.getDeviceName();
		DeviceConfig device = DeviceManager.getInstance().getDeviceByUuid(event.getDeviceSn());
		if (device != null) {
			deviceName = device.getMac();
		}
		// -1 is the fallback; a negative channel reads as the free-channel text, others are shown
		// plus one, so channel 0 reads 1.
		int channel = HandlerUtils.toInt(event.getChannel(), -1);
		((TextView) findViewById(R.id.event_detail_type)).setText(
				AlarmEvent.getEventName(this, HandlerUtils.toInt(event.getAlarmType(), 0)));
		((TextView) findViewById(R.id.event_detail_device)).setText(getString(R.string.event_device) + "  "
				+ (deviceName == null ? event.getDeviceSn() : deviceName));
		((TextView) findViewById(R.id.event_detail_channel)).setText(getString(R.string.event_channel) + "  "
				+ (channel < 0 ? getString(R.string.event_channel_free) : String.valueOf(channel + 1)));
		((TextView) findViewById(R.id.event_detail_time)).setText(getString(R.string.event_time) + "  "
				+ DateUtils.formatTime(event.getAlarmTime()));

		// The last picture, under the name the event list gives it; one not kept here yet is fetched
		// from the store under its key and kept.
		int count = HandlerUtils.toInt(event.getMediaNum(), 0);
		if (count > 0) {
			// The local name uses the last picture's index and swaps colons for underscores, so
			// key A:B with count 3 gives A_B_2.jpeg; the store key keeps the colons and the
			// event's own suffix.
			final String name = (event.getMediaKey() + "_" + (count - 1)).replace(":", "_") + ".jpeg";
			final String key = event.getMediaKey() + "_" + (count - 1) + event.getPictureSuffix();
			String path = EventImages.resolvePath(name);
			Bitmap bitmap = new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
			if (bitmap != null) {
				showPicture(bitmap);
			} else {
				new Thread() {
					@Override
					public void run() {
						final Bitmap fetched = S3Client.getPicture(key);
						// A null fetch shows and saves nothing, so the next opening asks the store
						// again.
						if (fetched != null) {
							EventImages.saveBitmap(fetched, name);
							// Views may only be changed on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showPicture(fetched);
								}
							});
						}
					}
				}.start();
			}
		}
	}

	private void showPicture(Bitmap bitmap) {
		((ImageView) findViewById(R.id.event_detail_picture)).setImageBitmap(bitmap);
		findViewById(R.id.event_detail_nopicture).setVisibility(View.GONE);
	}
}
