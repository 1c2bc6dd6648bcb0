package com.valbevan.vssmobile.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.adapter.EventListAdapter;
import com.valbevan.vssmobile.database.EventDbManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.AlarmEvent;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.s3.DynamoDBManager;
import com.valbevan.vssmobile.s3.S3Client;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * The event centre: the alarm events of the phone's devices from the cloud event store, with the
 * flagged events kept in EventDbManager, flagged first and then newest first. The list object is
 * shared with EventListAdapter, which changes it in place. The live screen is reachable through
 * getInstance().
 */
public class EventActivity extends BaseActivity {
	private static EventActivity instance;

	private final ArrayList<AlarmEvent> events = new ArrayList<AlarmEvent>();
	/** Media keys of the events the cloud store returned. */
	private final Set<String> cloudKeys = new HashSet<String>();
	private EventListAdapter adapter;
	private ListView listView;
	private TextView emptyView;
	private boolean isScroll = false;

	public static EventActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_event);
		instance = this;
		ShareSDK.initSDK(this);

		DeviceUINavigationBar navBar = (DeviceUINavigationBar) findViewById(R.id.navigation_activity_event);
		navBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		navBar.getBtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EventActivity.this, EventSettingActivity.class));
			}
		});

		emptyView = (TextView) findViewById(R.id.event_empty);
		listView = (ListView) findViewById(R.id.event_list);
		adapter = new EventListAdapter(this, events, getResources().getDisplayMetrics().widthPixels);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				isScroll = scrollState != SCROLL_STATE_IDLE;
				if (isScroll) {
					adapter.resetScroll();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
		loadEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The detail screen may have marked an event read.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** Reads the cloud store and the flagged events on a worker thread. */
	private void loadEvents() {
		final Context context = getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				List<String> uuids = new ArrayList<String>();
				List<DeviceConfig> devices = DeviceManager.getInstance().getDevices2();
				if (devices != null) {
					for (DeviceConfig device : devices) {
						if (device.getUuid() != null && device.getUuid().trim().length() > 0) {
							uuids.add(device.getUuid().trim());
						}
					}
				}
				List<AlarmEvent> cloud = uuids.isEmpty() ? new ArrayList<AlarmEvent>()
						: DynamoDBManager.queryEvents(uuids, 100);
				List<AlarmEvent> flagged = EventDbManager.getInstance(context).queryEvents(null, null, null,
						null, null, new ArrayList<AlarmEvent>());
				Message msg = loadHandler.obtainMessage(0, new Object[] { cloud, flagged });
				loadHandler.sendMessage(msg);
			}
		}.start();
	}

	private final Handler loadHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			Object[] lists = (Object[]) msg.obj;
			List<AlarmEvent> cloud = (List<AlarmEvent>) lists[0];
			List<AlarmEvent> flagged = (List<AlarmEvent>) lists[1];
			events.clear();
			cloudKeys.clear();
			Set<String> flaggedKeys = new HashSet<String>();
			for (AlarmEvent event : flagged) {
				flaggedKeys.add(event.getMediaKey());
			}
			for (AlarmEvent event : cloud) {
				cloudKeys.add(event.getMediaKey());
				if (!flaggedKeys.contains(event.getMediaKey())) {
					events.add(event);
				}
			}
			// The local copy of a flagged event is kept, also after the cloud store has dropped it.
			for (AlarmEvent event : flagged) {
				events.add(event);
			}
			for (AlarmEvent event : events) {
				if (event.getDeviceName() == null || event.getDeviceName().equals("")) {
					DeviceConfig device = DeviceManager.getInstance().getDeviceByUuid(event.getDeviceSn());
					event.setDeviceName(device != null ? device.getMac() : event.getDeviceSn());
				}
			}
			updateEvents(events);
		}
	};

	/** Whether the cloud store holds the event (otherwise it is only kept here as flagged). */
	public boolean containsEvent(String mediaKey) {
		return cloudKeys.contains(mediaKey);
	}

	public void showEmptyView() {
		emptyView.setText(R.string.event_empty);
		emptyView.setVisibility(View.VISIBLE);
	}

	/** Orders the list, flagged events first and then newest first, and shows it. */
	public void updateEvents(ArrayList<AlarmEvent> list) {
		Collections.sort(list, new Comparator<AlarmEvent>() {
			@Override
			public int compare(AlarmEvent a, AlarmEvent b) {
				boolean fa = HandlerUtils.toInt(a.getAlarmLevel(), 0) >= 100;
				boolean fb = HandlerUtils.toInt(b.getAlarmLevel(), 0) >= 100;
				if (fa != fb) {
					return fa ? -1 : 1;
				}
				return String.valueOf(b.getAlarmTime()).compareTo(String.valueOf(a.getAlarmTime()));
			}
		});
		if (list.isEmpty()) {
			showEmptyView();
		} else {
			emptyView.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	/** While the list scrolls, the rows ignore swipes. */
	public boolean getIsScroll() {
		return isScroll;
	}

	/**
	 * Shares an alarm: its type as the text, with its picture, kept here at localPath, or else fetched
	 * from the store by its cloud name, path, and kept under the name localPath first.
	 */
	public static void shareEvent(final Context context, final String type, final String localPath, final String path) {
		if (!new File(localPath).isFile() && path.length() > 0) {
			new Thread() {
				@Override
				public void run() {
					Bitmap picture = S3Client.getPicture(path);
					if (picture != null) {
						EventImages.saveBitmap(picture, localPath);
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							shareEvent(context, type, EventImages.resolvePath(localPath), "");
						}
					});
				}
			}.start();
			return;
		}
		OnekeyShare oks = new OnekeyShare();
		oks.S();
		oks.setTitle(type);
		oks.setText(type);
		if (new File(localPath).isFile()) {
			oks.setImagePath(localPath);
		}
		oks.show(context);
	}
}
