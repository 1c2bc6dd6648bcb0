/*
 * Shows and edits the account's push settings: a master push switch, a sleep switch with begin and
 * end times, and one push switch per device. On create, a worker thread downloads the push config.
 * The main-thread handler then fills the switches and records the loaded values as a baseline.
 * Device toggles are only queued in pendingChanges. A save turns them into register and unregister
 * lists and posts them, together with the push config, from a worker thread that reports back
 * through the handler. Leaving by back or the left button compares the current state with the
 * baseline and asks before discarding changes.
 */
package com.valbevan.vssmobile.event;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.database.P2PDeviceDb;
import com.valbevan.vssmobile.database.PushSettingDb;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceCommand;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.DeviceSettings;
import com.valbevan.vssmobile.model.PushConfig;
import com.valbevan.vssmobile.server.RemoteApi;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.ConfigParser;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks on the push switch, the sleep switch and both time labels through its own
 * onClick.
 */
public class EventSettingActivity extends BaseActivity implements OnClickListener {

	private Context context;
	private Dialog loadingDialog;
	private Dialog uploadDialog;
	private DeviceUINavigationBar navBar = null;

	private ListView listView;
	private ImageView pushSwitch;
	private ImageView sleepSwitch;
	private LinearLayout sleepTimeLayout;
	private TextView sleepText;
	private TextView sleepBeginText;
	private TextView sleepEndText;
	private ImageView userGuide;

	/**
	 * Push and sleep flags as last loaded or saved; hasUnsavedChanges compares the live flags
	 * against these.
	 */
	private boolean origPushEnabled;
	private boolean origSleepEnabled;
	/**
	 * Live flags changed by the switches. sleepEnabled keeps its value while push is off, so
	 * turning push back on restores the sleep switch.
	 */
	private boolean pushEnabled;
	private boolean sleepEnabled;
	private AppSettings userPrefs;
	private int serverMode;
	private String unusedText = "";
	/**
	 * Raw push config text written by the download thread in onCreate and parsed by the handler on
	 * message 1; an empty result means the download gave nothing.
	 */
	private String deviceConfig = "";
	/**
	 * Sleep times last received from or accepted by the server; the text views hold edited values
	 * until a save succeeds.
	 */
	private String beginTime = "";
	private String endTime = "";
	/**
	 * Summary written into the local setting: 0 when push is off, 10 when push is on without
	 * sleep, 11 when both are on.
	 */
	private int pushType;

	private P2PDeviceDb configStore;
	private PushSettingDb pushStore;
	private List<DeviceConfig> devices;
	private List<Map<String, Object>> deviceItems;

	/**
	 * Locally stored setting loaded in onCreate; it receives pushType and the times after a
	 * download or a successful upload and is saved through SettingDbManager.
	 */
	private DeviceSettings pushConfig = null;

	/**
	 * Queued device toggles, one entry per uuid, each holding isOpen (0 on, 1 off), uuid and the
	 * DeviceCommand built at tap time. Cleared only by a successful upload.
	 */
	private List<Map<String, Object>> pendingChanges = new ArrayList<Map<String, Object>>();
	/**
	 * Built from pendingChanges by collectChanges as the uuids to register and to unregister; a
	 * list is emptied only when its server calls succeed.
	 */
	private List<String> openUuids = new ArrayList<String>();
	private List<String> closeUuids = new ArrayList<String>();

	/**
	 * hasUnsavedChanges overwrites these with the current label text before comparing them against
	 * beginTime and endTime.
	 */
	private String savedBeginTime = "";
	private String savedEndTime = "";
	private DeviceAdapter adapter;

	public EventSettingActivity() {
		deviceItems = new ArrayList<Map<String, Object>>();
	}

	/**
	 * Runs on the main thread and takes the worker threads' results: 0 means the download gave
	 * nothing, 1 the download succeeded, 2 the upload succeeded, 3 the upload failed. Dialog and
	 * view work for those threads happens here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadingDialog.dismiss();
				break;
			case 1:
				loadingDialog.dismiss();
				// If parsing gives null the switches keep their layout state, but the baseline and
				// local setting below are still written from the current fields.
				PushConfig oConfg = ConfigParser.parsePushConfig(deviceConfig);
				if (oConfg != null) {
					beginTime = oConfg.getSleepBeginTime();
					endTime = oConfg.getSleepEndTime();

					if (beginTime != null && !beginTime.equals("")) {
						sleepBeginText.setText(beginTime);
					}
					if (endTime != null && !endTime.equals("")) {
						sleepEndText.setText(endTime);
					}
					// Push off forces sleep off and makes the sleep switch unclickable, so
					// pushType is 0 whatever the sleep flag says.
					if (!oConfg.isPushEnabled()) {
						pushEnabled = false;
						sleepEnabled = false;
						pushType = 0;
						pushSwitch.setImageResource(R.drawable.switch_off);
						sleepSwitch.setClickable(false);
					} else {
						pushEnabled = true;
						pushSwitch.setImageResource(R.drawable.switch_on);
						sleepSwitch.setClickable(true);
						if (!oConfg.isSleepEnabled()) {
							pushType = 10;
							sleepSwitch.setImageResource(R.drawable.switch_off);
							sleepEnabled = false;
						} else {
							pushType = 11;
							sleepSwitch.setImageResource(R.drawable.switch_on);
							sleepTimeLayout.setVisibility(View.VISIBLE);
							sleepEnabled = true;
						}
						
					}

					if (pushEnabled) {
						sleepText.setTextColor(ContextCompat.getColor(context,R.color.set_text_color));
					} else {
						sleepText.setTextColor(ContextCompat.getColor(context, R.color.dark_stroke));
					}
				}
				// Record the loaded state as the baseline; without it, hasUnsavedChanges would
				// report changes right after loading.
				origPushEnabled = pushEnabled;
				origSleepEnabled = sleepEnabled;
				savedBeginTime = beginTime;
				savedEndTime = endTime;
				// Mirror the server state into the local setting and refresh the setting manager
				// so it reads the new values.
				pushConfig.setPushType(pushType);
				pushConfig.setSleepBeginTime(beginTime);
				pushConfig.setSleepEndTime(endTime);
				SettingDbManager.saveSetting(pushConfig);
				AppContext.getInstance().getSettingManager().refresh();
				// Rows are redrawn because their text colour and switch images depend on
				// pushEnabled.
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (uploadDialog.isShowing()) {
					uploadDialog.dismiss();
				}
				// Upload accepted: store the new summary locally and drop the queued device
				// toggles, so a later save sends only the push config.
				pushConfig.setPushType(pushType);
				pushConfig.setSleepBeginTime(beginTime);
				pushConfig.setSleepEndTime(endTime);
				SettingDbManager.saveSetting(pushConfig);
				AppContext.getInstance().getSettingManager().refresh();
				pendingChanges.clear();
				Toast.makeText(EventSettingActivity.this, getResources().getString(R.string.push_upload_success), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (uploadDialog.isShowing()) {
					uploadDialog.dismiss();
				}
				Toast.makeText(EventSettingActivity.this, getResources().getString(R.string.push_upload_fail), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_event_setting);

		context = EventSettingActivity.this;
		userPrefs = AppSettings.getInstance(context);
		configStore = P2PDeviceDb.getInstance(context);
		pushStore = PushSettingDb.getInstance(context);
		// The download dialog is created up front; the upload dialog is created fresh on each
		// save.
		loadingDialog = createProgressDialog(true);
		serverMode = userPrefs.getServerMode();
		devices = DeviceManager.getInstance().getDevices2();
		pushConfig = SettingDbManager.getSetting();
		// initViews must run before init, which attaches the adapter to listView.
		initViews();
		init();
		String szMsg = "";
		// Server mode 0 uses the main server address and any other mode the alternate one;
		// saveSettings and the row listener make the same choice.
		if (serverMode == 0) {
			szMsg = userPrefs.getServerAddress();
		} else {
			szMsg = userPrefs.getAlternateServerAddress();
		}
		final String serverUrl = szMsg;
		// Without a login token nothing is downloaded, so the switches stay as laid out and the
		// baseline fields keep their defaults.
		if (!AppConfig.token.equals("")) {
			loadingDialog.show();
			new Thread() {
				@Override
				public void run() {
					// Network call off the main thread; the result is handed over through
					// deviceConfig and the handler message.
					deviceConfig = RemoteApi.downloadPushConfig(serverUrl, AppConfig.token);
					if (deviceConfig.equals("")) {
						HandlerUtils.sendMessage(handler, 0);
					} else {
						HandlerUtils.sendMessage(handler, 1);
					}
				}

			}.start();

		} else {
			Toast.makeText(EventSettingActivity.this, getResources().getString(R.string.sync_login_first), Toast.LENGTH_SHORT).show();
		}
	}

	private void init() {
		// The adapter reads deviceItems directly, so rows added after setAdapter still show when
		// the list is drawn.
		adapter = new DeviceAdapter();
		listView.setAdapter(adapter);
		for (int i = 0; i < devices.size(); i++) {
			Map<String, Object> idItem = new HashMap<String, Object>();
			DeviceConfig iDeviceConfig = devices.get(i);
			String szName = iDeviceConfig.getMac();
			String szUuid = iDeviceConfig.getUuid();
			// Per-device state comes from the local push store: 0 shows the row switch on and any
			// other value shows it off.
			int pushType = pushStore.isPushOpen(szUuid);
			idItem.put("name", szName);
			idItem.put("uuid", szUuid);
			idItem.put("pushType", pushType);
			deviceItems.add(idItem);
		}

	}

	private void initViews() {
		navBar = (DeviceUINavigationBar) findViewById(R.id.navigation_activity_event_setting);
		listView = (ListView) findViewById(R.id.event_setting_lv);
		userGuide = (ImageView) findViewById(R.id.event_userguid);

		pushSwitch = (ImageView) findViewById(R.id.push_switch);
		pushSwitch.setOnClickListener(this);
		sleepSwitch = (ImageView) findViewById(R.id.sleep_switch);
		sleepSwitch.setOnClickListener(this);
		sleepBeginText = (TextView) findViewById(R.id.sleep_begin_time);
		sleepBeginText.setOnClickListener(this);
		sleepEndText = (TextView) findViewById(R.id.sleep_end_time);
		sleepEndText.setOnClickListener(this);
		sleepTimeLayout = (LinearLayout) findViewById(R.id.sleep_time);
		sleepText = (TextView) findViewById(R.id.sleep_text);

		// Both nav buttons share one listener class, which tells them apart by their view tag.
		navBar.getBtn_left().setOnClickListener(new NavClickListener());
		navBar.getBtn_right().setOnClickListener(new NavClickListener());
		// The guide overlay shown by the right button; tapping it hides it and carries out the
		// save that the first tap skipped.
		userGuide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					userGuide.setVisibility(View.GONE);
					prepareChanges();
					saveSettings(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.push_switch:
			// Turning push off greys the sleep switch and hides the times but leaves sleepEnabled
			// alone; turning it on restores sleep from that flag. Example: push on with sleep on
			// (11), then off gives 0, then on again gives 11.
			if (pushEnabled) {
				pushEnabled = false;
				pushSwitch.setImageResource(R.drawable.switch_off);

				sleepSwitch.setImageResource(R.drawable.switch_off);
				sleepTimeLayout.setVisibility(View.GONE);
				sleepText.setTextColor(ContextCompat.getColor(context, R.color.dark_stroke));
				sleepSwitch.setImageResource(R.drawable.switch_off_gray);
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
				pushType = 0;
			} else {
				pushEnabled = true;
				pushSwitch.setImageResource(R.drawable.switch_on);
				sleepSwitch.setClickable(true);
				sleepText.setTextColor(ContextCompat.getColor(context,R.color.set_text_color));
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
				if (sleepEnabled) {
					sleepSwitch.setImageResource(R.drawable.switch_on);
					sleepTimeLayout.setVisibility(View.VISIBLE);
					pushType = 11;
				} else {
					sleepTimeLayout.setVisibility(View.GONE);
					sleepSwitch.setImageResource(R.drawable.switch_off);
					pushType = 10;
				}
			}
			break;
		case R.id.sleep_switch:
			// Acts only while push is on; the visibility of the time row stands for the current
			// sleep state.
			if (pushEnabled) {
				if (sleepTimeLayout.getVisibility() == View.GONE) {
					pushType = 11;
					sleepSwitch.setImageResource(R.drawable.switch_on);
					sleepTimeLayout.setVisibility(View.VISIBLE);
					sleepEnabled = true;
				} else {
					pushType = 10;
					sleepSwitch.setImageResource(R.drawable.switch_off);
					sleepTimeLayout.setVisibility(View.GONE);
					sleepEnabled = false;
				}
			}

			break;
		case R.id.sleep_begin_time:
			// The picker opens at the hour and minute parsed from the label in 24-hour mode and is
			// skipped if the label is empty. The choice is written to the label only, not to
			// beginTime.
			String beginTimeText = sleepBeginText.getText().toString();
			if (beginTimeText != null && !beginTimeText.equals("")) {
				int[] time = DateUtils.parseTime(beginTimeText);
				TimePickerDialog timePickerDialog = new TimePickerDialog(this,
						new OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								String hour;
								String min;
								// Zero-pads to two digits and fixes the seconds at 00, so 7:05
								// becomes 07:05:00.
								hour = hourOfDay + "";
								if (hourOfDay < 10) {
									hour = "0" + hour;
								}
								min = minute + "";
								if (minute < 10) {
									min = "0" + min;
								}
								String time = hour + ":" + min + ":" + "00";
								sleepBeginText.setText(time);
							}
						}, time[0], time[1], true);
				timePickerDialog.show();
			}
			break;

		case R.id.sleep_end_time:
			// Same as the begin picker, but the result goes to the end label.
			String endTimeText = sleepEndText.getText().toString();
			if (endTimeText != null && !endTimeText.equals("")) {
				int[] time = DateUtils.parseTime(endTimeText);
				TimePickerDialog timePickerDialog = new TimePickerDialog(this,
						new OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								String hour;
								String min;
								hour = hourOfDay + "";
								if (hourOfDay < 10) {
									hour = "0" + hour;
								}
								min = minute + "";
								if (minute < 10) {
									min = "0" + min;
								}
								// End times get seconds 59, so 22:30 becomes 22:30:59.
								String time = hour + ":" + min + ":" + "59";
								sleepEndText.setText(time);
							}
						}, time[0], time[1], true);
				timePickerDialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a progress dialog from remind_dialog whose text reads downloading or uploading
	 * depending on the flag.
	 */
	private Dialog createProgressDialog(boolean isDownload) {
		LayoutInflater inflater = LayoutInflater.from(EventSettingActivity.this);
		View v = inflater.inflate(R.layout.remind_dialog, null); // 得到加载view
		TextView textView = (TextView) v.findViewById(R.id.text_remind_dialog);

		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_layout);
		if (isDownload) {
			textView.setText(getResources().getString(R.string.config_downloading));
		} else {
			textView.setText(getResources().getString(R.string.config_uploading));
		}
		Dialog dialog = new Dialog(EventSettingActivity.this, R.style.loading_dialog); // 创建自定义样式dialog
		dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT)); // 设置布局
		return dialog;
	}

	/**
	 * Rebuilds the open and close lists from the queued toggles before a save; with nothing queued
	 * the lists are left as they are.
	 */
	private void prepareChanges() {
		if (pendingChanges != null && pendingChanges.size() > 0) {
			collectChanges();
		}
	}

	/**
	 * Uploads the current push and sleep settings and any queued device toggles from a worker
	 * thread, then reports through the handler. Both time labels must be non-empty; otherwise the
	 * upload dialog is dismissed and nothing is sent.
	 */
	private void saveSettings(final boolean needFinish) {
		try {
			if (AppConfig.token.equals("")) {
				Toast.makeText(EventSettingActivity.this, getResources().getString(R.string.sync_login_first), Toast.LENGTH_SHORT).show();
			} else {
				uploadDialog = createProgressDialog(false);
				uploadDialog.show();
				// Times come from the labels rather than the fields, so picker edits are included;
				// DateUtils.convertTime converts them only for the upload.
				final String beginTime = sleepBeginText.getText().toString();
				final String endTime = sleepEndText.getText().toString();
				if (beginTime != null && !beginTime.equals("") && endTime != null && !endTime.equals("")) {
					final String start = DateUtils.convertTime(beginTime);
					final String end = DateUtils.convertTime(endTime);
					final PushConfig pushconfig = new PushConfig();
					pushconfig.setSleepBeginTime(start);
					pushconfig.setSleepEndTime(end);
					pushconfig.setPushEnabled(pushEnabled);
					pushconfig.setSleepEnabled(sleepEnabled);
					String szMsg = "";
					if (serverMode == 0) {
						szMsg = userPrefs.getServerAddress();
					} else {
						szMsg = userPrefs.getAlternateServerAddress();
					}
					final String serverUrl = szMsg;
					// Taken on the calling thread; the command of the first queued entry serves
					// both the register and the unregister call.
					final boolean hasPending = pendingChanges != null && pendingChanges.size() > 0;
					final DeviceCommand deviceCommand = hasPending ? (DeviceCommand) pendingChanges.get(0).get("device") : null;
					new Thread() {
						@Override
						public void run() {
							if (hasPending) {
								int registerEvent;
								int unregisterEvent;
								int setDevicePush;
								// 2 marks a list that was empty and so not sent; a call returning
								// 0 counts as success.
								if (openUuids.size() > 0) {
									registerEvent = RemoteApi.postOpenApi(deviceCommand, openUuids, "mobiledevice.registerEx");
								} else {
									registerEvent = 2;
								}
								if (closeUuids.size() > 0) {
									unregisterEvent = RemoteApi.postOpenApi(deviceCommand, closeUuids, "mobiledevice.unregisterEx");
								} else {
									unregisterEvent = 2;
								}
								setDevicePush = RemoteApi.uploadPushConfig(serverUrl, AppConfig.token, pushconfig);

								// Stored state is updated for each list whose call succeeded, and
								// that list is emptied only if the config upload also succeeded.
								// Example: open [A], close empty, register 0, config 0 gives A
								// stored as 0, openUuids cleared, success.
								if (registerEvent == 0 && unregisterEvent == 0) {
									for (int i = 0; i < openUuids.size(); i++) {
										String szUuid = openUuids.get(i);
										pushStore.setPushOpen(szUuid, 0);
									}

									for (int i = 0; i < closeUuids.size(); i++) {
										String szUuid = closeUuids.get(i);
										pushStore.setPushOpen(szUuid, 1);
									}
									if (setDevicePush == 0 && registerEvent == 0 && unregisterEvent == 0) {
										openUuids.clear();
										closeUuids.clear();
									}

								} else if (registerEvent == 0 && unregisterEvent == 2) {
									for (int i = 0; i < openUuids.size(); i++) {
										String szUuid = openUuids.get(i);
										pushStore.setPushOpen(szUuid, 0);
									}
									if (setDevicePush == 0 && registerEvent == 0) {
										openUuids.clear();
									}
								} else if (registerEvent == 2 && unregisterEvent == 0) {
									for (int i = 0; i < closeUuids.size(); i++) {
										String szUuid = closeUuids.get(i);
										pushStore.setPushOpen(szUuid, 1);
									}
									if (setDevicePush == 0 && unregisterEvent == 0) {
										closeUuids.clear();
									}
								}
								// Success needs the config upload and every queued device call to
								// have gone through. If toggles were flipped back so both lists
								// are empty, both codes are 2, no branch above runs, and success
								// depends on the config upload alone.
								if (setDevicePush == 0 && openUuids.size() == 0 && closeUuids.size() == 0) {
									// The accepted label times become the new server times and
									// baseline, and then the activity closes.
									EventSettingActivity.this.beginTime = beginTime;
									EventSettingActivity.this.endTime = endTime;
									savedBeginTime = EventSettingActivity.this.beginTime;
									savedEndTime = EventSettingActivity.this.endTime;
									origPushEnabled = pushEnabled;
									origSleepEnabled = sleepEnabled;
									HandlerUtils.sendMessage(handler, 2);
									EventSettingActivity.this.finish();
								} else {
									HandlerUtils.sendMessage(handler, 3);
								}
								// Pending toggles are kept after a failed upload and are collected
								// again on the next attempt.
							} else {
								// With no queued toggles only the push config is sent; success
								// here also requires needFinish.
								int result = RemoteApi.uploadPushConfig(serverUrl, AppConfig.token, pushconfig);
								if (0 == result && needFinish) {
									EventSettingActivity.this.beginTime = beginTime;
									EventSettingActivity.this.endTime = endTime;
									savedBeginTime = EventSettingActivity.this.beginTime;
									savedEndTime = EventSettingActivity.this.endTime;
									origPushEnabled = pushEnabled;
									origSleepEnabled = sleepEnabled;
									HandlerUtils.sendMessage(handler, 2);
									EventSettingActivity.this.finish();
								} else {
									HandlerUtils.sendMessage(handler, 3);
								}
							}
						}
					}.start();
				} else {
					uploadDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks whether to save before leaving, sized to 80% of the display width and 16.5% of its
	 * height. Confirm saves with the open and close lists that hasUnsavedChanges just rebuilt;
	 * cancel leaves without saving.
	 */
	private void showExitConfirmDialog() {

		final AlertDialog dialog = new AlertDialog.Builder(EventSettingActivity.this,R.style.save_dialog).create();
		dialog.show();
		View view = getLayoutInflater().inflate(R.layout.event_set_dialog, null);
		Window w = dialog.getWindow();
		w.setContentView(view);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams WMLP = w.getAttributes();
		WMLP.height = (int) (display.getHeight() * 0.165);
		WMLP.width = (int) (display.getWidth() * 0.8);
		w.setAttributes(WMLP);
		TextView confirm = (TextView) view.findViewById(R.id.event_set_confrim);
		TextView cancel = (TextView) view.findViewById(R.id.event_set_cancel);

		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				saveSettings(true);
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				EventSettingActivity.this.finish();
			}
		});

	}

	/**
	 * Only toggles whose new value differs from the stored pushType are queued. An isOpen of 0
	 * goes to openUuids and any other value to closeUuids. Each call rebuilds those lists.
	 */
	private void collectChanges() {
		try {
			openUuids.clear();
			closeUuids.clear();
			for (int i = 0; i < pendingChanges.size(); i++) {
				// The row listener creates every entry as a HashMap. Any exception ends the loop
				// and keeps the lists built so far.
				HashMap<String, Object> entry = (HashMap<String, Object>) pendingChanges.get(i);
				String szUuid = entry.get("uuid").toString();
				int newType = (Integer) entry.get("isOpen");
				// Comparing with the store means a device switched back to its stored value is not
				// sent. Example: stored 1, tapped on then off, gives isOpen 1, so neither list
				// gets it.
				int oldPushType = pushStore.isPushOpen(szUuid);
				if (newType != oldPushType) {
					if (newType == 0) {
						openUuids.add(szUuid);
					} else {
						closeUuids.add(szUuid);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when queued toggles differ from the store, the push or sleep flag differs from the
	 * baseline, or a label time differs from beginTime or endTime; hasChanges starts from the
	 * argument.
	 */
	private boolean hasUnsavedChanges(boolean unused) {
		boolean hasChanges = unused;

		// The current label times are copied here so the comparison below sees edits made with the
		// pickers.
		savedBeginTime = sleepBeginText.getText().toString();
		savedEndTime = sleepEndText.getText().toString();

		if (pendingChanges != null && pendingChanges.size() > 0) {
			// This also leaves openUuids and closeUuids ready for the save that the exit dialog
			// offers.
			collectChanges();
			if (openUuids.size() > 0 || closeUuids.size() > 0) {
				hasChanges = true;
			}
		}

		if (!((origPushEnabled == pushEnabled) && (origSleepEnabled == sleepEnabled) && savedEndTime.equals(endTime) && savedBeginTime.equals(beginTime))) {
			hasChanges = true;
		}
		return hasChanges;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed in every case, so the default handling never also closes the
		// screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (hasUnsavedChanges(false)) {
				showExitConfirmDialog();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An upload dialog may still be showing when the activity ends, because the worker calls
		// finish right after signalling the handler.
		if (uploadDialog != null && uploadDialog.isShowing()) {
			uploadDialog.dismiss();
		}
	}

	/**
	 * Shows one row per device from deviceItems, with its name and a switch; a tap queues a
	 * pending change instead of calling the server.
	 */
	private class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return deviceItems.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int itemPosition, View convertView,ViewGroup parent) {
			Map<String, Object> idItem = deviceItems.get(itemPosition);
			String name = (String) idItem.get("name");
			// Row state comes from the map's pushType, which the listener updates, so redraws keep
			// unsaved toggles.
			int pushType = (Integer) idItem.get("pushType");
			ItemViewHolder vhItem;
			if (convertView == null) {
				LayoutInflater idInflate = LayoutInflater.from(context);
				convertView = idInflate.inflate(R.layout.layout_event_setting_item, null);
				vhItem = new ItemViewHolder();
				vhItem.nameView = (TextView) convertView.findViewById(R.id.event_setting_item_name);
				vhItem.switchView = (ImageView) convertView.findViewById(R.id.event_setting_item_switch);
				convertView.setTag(vhItem);
			} else {
				vhItem = (ItemViewHolder) convertView.getTag();
			}

			vhItem.nameView.setText(name);
			// While master push is off, names use the dark_stroke colour and switches use the grey
			// images.
			if(!pushEnabled){
				vhItem.nameView.setTextColor(ContextCompat.getColor(context, R.color.dark_stroke));
			}else{
				vhItem.nameView.setTextColor(ContextCompat.getColor(context, R.color.set_text_color));
			}
			if (pushType == 0) {
				if (pushEnabled) {
					vhItem.switchView.setImageResource(R.drawable.switch_on);
				} else {
					vhItem.switchView.setImageResource(R.drawable.switch_on_gray);
				}
			} else {
				if (pushEnabled) {
					vhItem.switchView.setImageResource(R.drawable.switch_off);
				} else {
					vhItem.switchView.setImageResource(R.drawable.switch_off_gray);
				}
			}
			// The position is stored as a string in the tag so the shared listener can find the
			// row; a recycled view gets its tag replaced.
			Map<String, Object> o = new HashMap<String, Object>();
			o.put("position", String.valueOf(itemPosition));
			vhItem.switchView.setTag(o);
			vhItem.switchView.setOnClickListener(listener);
			return convertView;
		}

		class ItemViewHolder {
			private TextView nameView;
			private ImageView switchView;
		}

		/**
		 * Shared by all row switches; it does nothing while master push is off.
		 */
		private OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pushEnabled) {
					int position = HandlerUtils.parseInt((String) ((Map<String, Object>) v.getTag()).get("position"), 0);
					Map<String, Object> idItem = deviceItems.get(position);
					final String szUuid = (String) idItem.get("uuid");
					ImageView switchView = (ImageView) v.findViewById(R.id.event_setting_item_switch);
					int vid = v.getId();

					switch (vid) {
					case R.id.event_setting_item_switch:
						if (AppConfig.token.equals("")) {
							Toast.makeText(context, getResources().getString(R.string.sync_login_first), Toast.LENGTH_SHORT).show();
						} else {
							String szMsg = "";
							if (serverMode == 0) {
								szMsg = userPrefs.getServerAddress();
							} else {
								szMsg = userPrefs.getAlternateServerAddress();
							}
							final String serverUrl = szMsg;

							// A row with an empty uuid or an empty server address is refused with
							// a toast before anything is queued.
							if (szUuid.equals("")) {
								Toast.makeText(context, getResources().getString(R.string.toast_select_p2p), Toast.LENGTH_SHORT).show();
							} else if (serverUrl.equals("")) {
								Toast.makeText(context,
										getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
							} else {
								// 0 means the device is registered for push, 1 means it is unregistered
								int nIsOpen;
								// The current state is read from the image: a switch showing
								// switch_off is turned on (isOpen 0), and any other image is
								// turned off (isOpen 1).
								Drawable drawableOn = ContextCompat.getDrawable(context,R.drawable.switch_off);
								Drawable drawable = switchView.getDrawable();
								// 通过判断两个Drawable的常量状态是否一致来判断它们是否相等
								if (drawableOn.getConstantState().equals(drawable.getConstantState())) {
									// 打开开关
									switchView.setImageResource(R.drawable.switch_on);
									idItem.put("pushType", 0);
									nIsOpen = 0;
								} else {
									// 关闭开关
									switchView.setImageResource(R.drawable.switch_off);
									idItem.put("pushType", 1);
									nIsOpen = 1;
								}
								List<String> uuids = new ArrayList<String>();
								uuids.add(szUuid);
								DeviceCommand oCmd = new DeviceCommand();
								oCmd.setToken(AppConfig.token);
								oCmd.setServerAddress(serverUrl);
								// Server type 1 goes with the main address (mode 0), and 2 with
								// the alternate one.
								if (serverMode == 0) {
									oCmd.setServerType(1);
								} else {
									oCmd.setServerType(2);
								}

								// One entry per uuid: a repeat tap on the same device only updates
								// isOpen of the existing entry and keeps its first command.
								// Example: tapping A on, then off, leaves a single entry with
								// isOpen 1.
								if (pendingChanges.size() == 0) {
									Map<String, Object> o = new HashMap<String, Object>();
									o.put("isOpen", nIsOpen);
									o.put("uuid", szUuid);
									o.put("device", oCmd);
									pendingChanges.add(o);
								} else {
									boolean bHasPush = false;
									HashMap<String, Object> o = new HashMap<String, Object>();
									for (int i = 0; i < pendingChanges.size(); i++) {
										HashMap<String, Object> entry = (HashMap<String, Object>) pendingChanges.get(i);
										String settingUuid = entry.get("uuid").toString();
										if (szUuid.equals(settingUuid)) {
											bHasPush = true;
											o = entry;
										}
									}
									if (bHasPush) {
										o.put("isOpen", nIsOpen);
									} else {
										o.put("isOpen", nIsOpen);
										o.put("uuid", szUuid);
										o.put("device", oCmd);
										pendingChanges.add(o);
									}
								}
							}
						}

						break;
					}
				}

			}
		};

	}

	/**
	 * Reads the button's tag as an integer, with 1 passed as the default: 1 leaves the screen and
	 * 2 saves.
	 */
	private class NavClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			int action = HandlerUtils.toInt(v.getTag(), 1);
			switch (action) {
			// 左侧导航按钮
			case 1:
				// Leaving with changes asks first; the check also rebuilds the lists that the
				// confirm button saves.
				if (hasUnsavedChanges(false)) {
					showExitConfirmDialog();
				} else {
					EventSettingActivity.this.finish();
				}

				break;
			// 右侧导航按钮
			case 2:
				String lan = getResources().getConfiguration().locale.getCountry();
				// The user guide appears once, in server mode 1 and for the CN, TW or HK locales
				// only; on that tap it is shown instead of saving.
				if (!userPrefs.isUserGuideShown() && userPrefs.getServerMode() == 1 && (lan.equals("CN") || lan.equals("TW") || lan.equals("HK"))) {
					try {
						userGuide.setVisibility(View.VISIBLE);
						userPrefs.setUserGuideShown(true);
						userPrefs.flush();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					prepareChanges();
					saveSettings(true);
				}
				break;
			}
		}
	}
}
