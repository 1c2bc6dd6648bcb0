/*
 * Lists the devices and favourites as expandable rows of channels, shows the play history, and
 * hands the picked channels to whoever started it. The extras read in onCreate fix the tabs and
 * the pick style, and every pick ends in deliver. loadDevices rebuilds the device rows and then
 * calls loadFavorites, because favourites are found by matching their records against the devices
 * just loaded. The selected list is shared by both lists, so a channel picked in one shows checked
 * in the other. The hub registers with AppContext and ListenerManager in onCreate and undoes this
 * in onDestroy.
 */
package com.valbevan.vssmobile.home.devices;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.database.FavorChaDbManager;
import com.valbevan.vssmobile.database.FavoriteChannelDbManager;
import com.valbevan.vssmobile.database.FavoriteDbManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.device.ListenerManager;
import com.valbevan.vssmobile.device.SyncListener;
import com.valbevan.vssmobile.home.AddP2PDeviceActivity;
import com.valbevan.vssmobile.home.HistoryLayoutCloud;
import com.valbevan.vssmobile.home.devices.decicesetting.DeviceSettingActivity;
import com.valbevan.vssmobile.model.ChannelInfo;
import com.valbevan.vssmobile.model.ChannelInfo2;
import com.valbevan.vssmobile.model.ChannelRecord;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device hub: the devices, the favourites and the play history in tabs. The starter's extras
 * choose the tabs (DevicesList; DevFavorite or ChanFavorite; DevHistory) and the pick: one channel
 * or device (IsSingleChannel, IsSingleDevice), else up to 16 channels, and a whole favourite at once
 * with FavoriteRealPlay. A pick goes back to the starter named by IsRealPlayer under the extra it
 * reads; from the home screen it opens live view. A device row opens its settings or deletes it,
 * and the title bar's button adds a device.
 */
public class DeviceManageActivityTwo extends BaseActivity implements View.OnClickListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
		RadioGroup.OnCheckedChangeListener, SyncListener, AppContext.DeviceChangeListener {

	/**
	 * Holds the IsRealPlayer extra, which is both the starter's name and the key its preselected
	 * channels arrive under; for starters other than live view and playback, it is also the key
	 * the result goes back under.
	 */
	private String caller;
	/**
	 * singlePick is also true when IsSingleDevice is set. A single pick skips the selection and
	 * delivers at once.
	 */
	private boolean singleDevice, singlePick, favoriteRealPlay;
	/**
	 * Mode 0 matches favourite records to devices by uuid. Any other mode matches them by device
	 * id.
	 */
	private int mode;
	/**
	 * The multi-pick, capped at 16 by onChildClick. Entries match by device and channel number
	 * through indexOf, not by object.
	 */
	private final ArrayList<ChannelInfo> selected = new ArrayList<ChannelInfo>();
	/**
	 * The group positions of deviceAdapter and the tags on the row buttons index into this list,
	 * so it is replaced only while deviceAdapter is rebuilt from it.
	 */
	private List<DeviceConfig> devices = new ArrayList<DeviceConfig>();
	private ChannelAdapter deviceAdapter, favoriteAdapter;
	/**
	 * Ordered like the tab children: 0 devices, 1 favourites, 2 the history frame.
	 */
	private View[] pages;
	private HistoryLayoutCloud history;

	/**
	 * Runs loadDevices on the thread that built the activity; onSyncCloudChanged and
	 * refreshDevices post here.
	 */
	public Handler refreshDeviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadDevices();
		}
	};

	/**
	 * Reloads only the favourites, matching them against the devices from the last loadDevices.
	 */
	public Handler refreshFavoriteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadFavorites();
		}
	};

	// obj is the deleted device's id; what is 0 on success, else the error.
	private Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(DeviceManageActivityTwo.this, msg.what == 0 ? R.string.toast_delete_success
					: R.string.devmanage_delete_failed, Toast.LENGTH_SHORT).show();
			// Reloads on failure as well, so the list always shows what the store now holds.
			loadDevices();
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_devicemanage_two);
		Intent intent = getIntent();
		caller = intent.getStringExtra("IsRealPlayer");
		singleDevice = intent.getBooleanExtra("IsSingleDevice", false);
		singlePick = singleDevice || intent.getBooleanExtra("IsSingleChannel", false);
		favoriteRealPlay = intent.getBooleanExtra("FavoriteRealPlay", false);
		mode = AppSettings.getInstance(this).getMode();
		// The starter's channels come under its own name and stay chosen.
		if (intent.getSerializableExtra(caller) instanceof List) {
			// The cast assumes every element is a ChannelInfo.
			selected.addAll((List<ChannelInfo>) intent.getSerializableExtra(caller));
		}

		DeviceUINavigationBar navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_devicemanage);
		navigationBar.getBtn_left().setOnClickListener(this);
		navigationBar.getBtn_right().setOnClickListener(this);
		findViewById(R.id.devmanage_ok).setOnClickListener(this);
		// The OK button exists only for multi-pick; a single pick delivers on the click itself.
		findViewById(R.id.devmanage_ok).setVisibility(singlePick ? View.GONE : View.VISIBLE);

		deviceAdapter = new ChannelAdapter(true);
		favoriteAdapter = new ChannelAdapter(false);
		pages = new View[] {findViewById(R.id.devmanage_devices), findViewById(R.id.devmanage_favorites),
				findViewById(R.id.devmanage_history)};
		// Only the first two pages are expandable lists. Page 2 is a frame that gets its history
		// panel on first view.
		for (int i = 0; i < 2; i++) {
			ExpandableListView list = (ExpandableListView) pages[i];
			list.setAdapter(i == 0 ? deviceAdapter : favoriteAdapter);
			list.setOnChildClickListener(this);
			list.setOnGroupClickListener(this);
		}
		// Indexed like the tab children and pages; a favourites extra of either kind shows tab 1.
		boolean[] shown = {intent.getBooleanExtra("DevicesList", false),
				intent.getBooleanExtra("DevFavorite", false) || intent.getBooleanExtra("ChanFavorite", false),
				intent.getBooleanExtra("DevHistory", false)};
		RadioGroup tabs = (RadioGroup) findViewById(R.id.devmanage_tabs);
		tabs.setOnCheckedChangeListener(this);
		int first = -1;
		// Walking down from 2 leaves first at the lowest shown tab; for example {false, true,
		// true} gives 1. If no tab is shown, first stays -1, nothing is checked and
		// onCheckedChanged never runs.
		for (int i = 2; i >= 0; i--) {
			tabs.getChildAt(i).setVisibility(shown[i] ? View.VISIBLE : View.GONE);
			first = shown[i] ? i : first;
		}

		AppContext.getInstance().setDeviceManageActivity(this);
		AppContext.getInstance().setDeviceChangeListener(this);
		ListenerManager.getInstance().addSyncListener(this);
		if (first >= 0) {
			// Checking the tab fires onCheckedChanged, which shows that page. The lists stay empty
			// until onResume loads the devices.
			tabs.check(tabs.getChildAt(first).getId());
		}
	}

	/** Also back from live view, which may have added a favourite. */
	@Override
	protected void onResume() {
		super.onResume();
		// Also rebuilds the favourites, since they depend on the devices.
		loadDevices();
	}

	@Override
	protected void onDestroy() {
		ListenerManager.getInstance().removeSyncListener(this);
		// Clears AppContext only if it still points here, so a newer hub that registered itself
		// meanwhile stays hooked up.
		if (AppContext.getInstance().getDeviceManageActivity() == this) {
			AppContext.getInstance().setDeviceManageActivity(null);
			AppContext.getInstance().setDeviceChangeListener(null);
		}
		super.onDestroy();
	}

	/** The port field carries a device's channel count. */
	private void loadDevices() {
		devices = DeviceManager.getInstance().getDevices2();
		deviceAdapter.clear();
		for (DeviceConfig device : devices) {
			List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
			// parseInt falls back to 0, so a missing or non-numeric port gives the device no
			// channels. Channels are numbered from 1; a port of "4" gives channels 1 to 4.
			for (int no = 1; no <= HandlerUtils.parseInt(device.getPort(), 0); no++) {
				channels.add(channel(device, no));
			}
			// The row title is the device's MAC.
			deviceAdapter.add(device.getMac(), channels);
		}
		deviceAdapter.notifyDataSetChanged();
		loadFavorites();
	}

	/**
	 * Favourite channels are matched to the devices by uuid on a cloud account, else by id. What
	 * the history panel saves (favourite 1 of FavoriteDbManager) is the default favourite.
	 */
	private void loadFavorites() {
		favoriteAdapter.clear();
		for (FavorNameInfo favorite : FavorChaDbManager.getInstance(this,
				getString(R.string.home_favdev_default)).listAll(mode)) {
			List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
			for (ChannelInfo2 record : FavoriteChannelDbManager.queryChannels(mode, favorite.getId())) {
				// A record whose device is not among the loaded devices adds nothing.
				addChannel(channels, record.getUuid(), record.getDevId(), record.getChnNum());
			}
			favoriteAdapter.add(favorite.getFavorName(), channels);
		}
		List<ChannelInfo> saved = new ArrayList<ChannelInfo>();
		// The record-type field is passed as the device id for the id match.
		for (ChannelRecord record : FavoriteDbManager.queryFavoritesByFavId(mode, 1)) {
			addChannel(saved, record.getUuid(), record.getRecordType(), record.getChannelNo());
		}
		// The default favourite is added last, and only when at least one of its channels matched
		// a device.
		if (!saved.isEmpty()) {
			favoriteAdapter.add(getString(R.string.home_favdev_default), saved);
		}
		favoriteAdapter.notifyDataSetChanged();
	}

	private void addChannel(List<ChannelInfo> channels, String uuid, int devId, int no) {
		for (DeviceConfig device : devices) {
			// In modes other than 0 the numeric id is compared as text; devId 12 matches the
			// device id "12".
			if (mode == 0 ? device.getUuid().equals(uuid) : device.getDeviceId().equals("" + devId)) {
				channels.add(channel(device, no));
			}
		}
	}

	/**
	 * Each call builds a new ChannelInfo, which is why selection is found by device and number
	 * rather than by identity.
	 */
	private static ChannelInfo channel(DeviceConfig device, int no) {
		ChannelInfo channel = new ChannelInfo();
		channel.setDevice(device);
		channel.setChannelNo(no);
		return channel;
	}

	/**
	 * Returns the position in selected, or -1. Entries without a device never match.
	 */
	private int indexOf(ChannelInfo channel) {
		for (int i = 0; i < selected.size(); i++) {
			ChannelInfo item = selected.get(i);
			if (item.getDevice() != null && item.getDevice().equals(channel.getDevice())
					&& item.getChannelNo() == channel.getChannelNo()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Live view reads result 3 under "RealPlayer_devices", playback RESULT_OK under
	 * "AddChannelList", remote control RESULT_OK under its own name. From the home screen the
	 * channels open live view and the hub stays.
	 */
	private void deliver(List<ChannelInfo> channels) {
		// Copies into an ArrayList for the extra, since a subList view of a favourite is not
		// serializable; the copy also no longer follows later changes to selected.
		ArrayList<ChannelInfo> picked = new ArrayList<ChannelInfo>(channels);
		// History is written on every path, home screen included.
		HistoryLayoutCloud.recordPlayHistory(picked, mode);
		if ("MainActivity".equals(caller)) {
			startActivity(new Intent(this, RealPlayerActivity.class).putExtra("RealPlayer_devices", picked));
			return;
		}
		boolean live = "RealPlayerActivity".equals(caller);
		// The key follows the starter: RealPlayerActivity gives "RealPlayer_devices" with result
		// 3, BackPlayerActivity gives "AddChannelList" with RESULT_OK, and any other starter gives
		// its own name with RESULT_OK.
		String key = live ? "RealPlayer_devices" : "BackPlayerActivity".equals(caller) ? "AddChannelList" : caller;
		setResult(live ? 3 : RESULT_OK, new Intent().putExtra(key, picked));
		finish();
	}

	@Override
	public void onBackPressed() {
		// Result 1 differs from both 3 and RESULT_OK, so a starter can tell that nothing was
		// picked.
		setResult(1);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_left:
			onBackPressed();
			break;
		case R.id.navigation_right:
			// Request code 1 is what onActivityResult checks for.
			startActivityForResult(new Intent(this, AddP2PDeviceActivity.class), 1);
			break;
		case R.id.devmanage_ok:
			if (selected.isEmpty()) {
				Toast.makeText(this, R.string.home_select_chn, Toast.LENGTH_SHORT).show();
			} else {
				deliver(selected);
			}
			break;
		case R.id.devmanage_group_setting:
			// The tag is the row position set in getGroupView.
			startActivity(new Intent(this, DeviceSettingActivity.class).putExtra("deviceKey",
					devices.get((Integer) v.getTag()).getDeviceIndex()));
			break;
		case R.id.devmanage_group_delete:
			// The device is captured at click time, so a reload before the user confirms does not
			// change which device gets deleted.
			final DeviceConfig device = devices.get((Integer) v.getTag());
			new AlertDialog.Builder(this).setMessage(getString(R.string.devmanage_delete_confirm, device.getMac()))
					.setNegativeButton(R.string.alertCancel, null)
					.setPositiveButton(R.string.alertOK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The outcome arrives on deleteHandler.
							DeviceManager.getInstance().deleteDevice2(device.getDeviceId(), deleteHandler);
						}
					}).show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// AddP2PDeviceActivity answers 2 once a device is added; a cloud bind shows after the sync.
		if (requestCode == 1 && resultCode == 2) {
			DeviceManager.getInstance().refreshDevices(refreshDeviceHandler);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The tab's position among its siblings is the page index.
		int page = group.indexOfChild(group.findViewById(checkedId));
		// the history panel may have saved a favourite, and a device may have gone since the history showed
		if (page == 1) {
			loadFavorites();
		} else if (page == 2 && history != null) {
			history.loadHistory(mode);
		} else if (page == 2) {
			// The first visit builds the panel; later visits reload it through loadHistory.
			history = new HistoryLayoutCloud(this, null, mode);
			((FrameLayout) pages[2]).addView(history);
		}
		for (int i = 0; i < pages.length; i++) {
			pages[i].setVisibility(i == page ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int group, long id) {
		ChannelAdapter adapter = (ChannelAdapter) parent.getExpandableListAdapter();
		// In single-device mode a device row delivers that device's channel 1 and does not expand.
		if (adapter == deviceAdapter && singleDevice) {
			deliver(Collections.singletonList(channel(devices.get(group), 1)));
			return true;
		}
		// A favourite row delivers at most its first 16 channels: one with 20 channels sends
		// channels 0 to 15.
		if (adapter == favoriteAdapter && favoriteRealPlay && !singlePick) {
			List<ChannelInfo> channels = adapter.channels.get(group);
			if (channels.isEmpty()) {
				Toast.makeText(this, R.string.home_select_chn, Toast.LENGTH_SHORT).show();
			} else {
				deliver(channels.subList(0, Math.min(16, channels.size())));
			}
			return true;
		}
		// Returning false lets the list expand or collapse the row.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
		ChannelInfo channel = ((ChannelAdapter) parent.getExpandableListAdapter()).getChild(group, child);
		if (singlePick) {
			deliver(Collections.singletonList(channel));
			return true;
		}
		// The click toggles: a picked channel is removed, and a new one is added unless 16 are
		// already picked.
		int index = indexOf(channel);
		if (index >= 0) {
			selected.remove(index);
		} else if (selected.size() >= 16) {
			Toast.makeText(this, R.string.alertMsg23, Toast.LENGTH_SHORT).show();
		} else {
			selected.add(channel);
		}
		// Both lists are refreshed, since the same channel can appear in each.
		deviceAdapter.notifyDataSetChanged();
		favoriteAdapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public void onSyncCloudChanged(List<DeviceConfig> added, List<DeviceConfig> deleted) {
		// Posts rather than reloading directly, so the reload runs on the handler's thread.
		HandlerUtils.sendMessage(refreshDeviceHandler, 0);
	}

	@Override
	public void onDeviceChanged() {
		loadDevices();
	}

	/** Named rows, each with its channels; device rows carry the settings and delete buttons. */
	private class ChannelAdapter extends BaseExpandableListAdapter {
		private final boolean deviceRows;
		private final List<String> names = new ArrayList<String>();
		/**
		 * Visible to onGroupClick. names and channels stay parallel because only add and clear
		 * change them.
		 */
		final List<List<ChannelInfo>> channels = new ArrayList<List<ChannelInfo>>();

		ChannelAdapter(boolean deviceRows) {
			this.deviceRows = deviceRows;
		}

		void clear() {
			names.clear();
			channels.clear();
		}

		void add(String name, List<ChannelInfo> list) {
			names.add(name);
			channels.add(list);
		}

		@Override
		public int getGroupCount() {
			return names.size();
		}

		@Override
		public int getChildrenCount(int group) {
			return channels.get(group).size();
		}

		@Override
		public Object getGroup(int group) {
			return names.get(group);
		}

		@Override
		public ChannelInfo getChild(int group, int child) {
			return channels.get(group).get(child);
		}

		@Override
		public long getGroupId(int group) {
			return group;
		}

		@Override
		public long getChildId(int group, int child) {
			return child;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int group, int child) {
			return true;
		}

		@Override
		public View getGroupView(int group, boolean expanded, View view, ViewGroup parent) {
			// Inflates a new row every time instead of reusing the recycled view.
			view = getLayoutInflater().inflate(R.layout.layout_devicemanage_group, parent, false);
			((TextView) view.findViewById(R.id.devmanage_group_name)).setText(names.get(group));
			for (int id : new int[] {R.id.devmanage_group_setting, R.id.devmanage_group_delete}) {
				View button = view.findViewById(id);
				button.setVisibility(deviceRows ? View.VISIBLE : View.GONE);
				// Favourite rows are tagged too, but their buttons are hidden.
				button.setTag(group);
				button.setOnClickListener(DeviceManageActivityTwo.this);
			}
			return view;
		}

		@Override
		public View getChildView(int group, int child, boolean last, View view, ViewGroup parent) {
			view = getLayoutInflater().inflate(R.layout.layout_devicemanage_child, parent, false);
			ChannelInfo channel = getChild(group, child);
			((TextView) view.findViewById(R.id.devmanage_child_name)).setText(getString(R.string.home_chn) + " " + channel.getChannelNo());
			((ImageView) view.findViewById(R.id.devmanage_child_check)).setImageResource(indexOf(channel) >= 0 ? R.drawable.check_c : R.drawable.check);
			return view;
		}
	}
}
