/*
 * Lets a logged-in user view and change the server-side push settings: an on/off switch, a
 * time-range switch, and begin and end times. onCreate loads the local DeviceSettings, then
 * downloads the remote config on a background thread and posts message 1 or 0 to handler. The
 * handler updates the switches and times and saves them locally. Saving uploads the current screen
 * state on another thread, and on success message 2 writes the same values to the local settings
 * and refreshes the push manager.
 */
package com.valbevan.vssmobile.push;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.model.DeviceSettings;
import com.valbevan.vssmobile.model.PushConfig;
import com.valbevan.vssmobile.server.RemoteApi;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.ConfigParser;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

/**
 * 推送设置界面
 *
 */

public class PushSetupActivity extends BaseActivity {
	private DeviceUINavigationBar navigationBar;
	private AppSettings prefs;

	/** 从服务器加载推送配置信息 */
	private String downloadedConfig = "";

	private LinearLayout beginTimeLayout;
	private LinearLayout endTimeLayout;

	// 下载推送配置对话框
	private Dialog downloadDialog;
	// 上传推送配置对话框
	private Dialog uploadDialog;
	// 推送开启或关闭开关
	private ToggleButton openSwitch;
	// 开始时间或结束时间开关
	private ToggleButton timeRangeSwitch;
	// 开始时间
	private TextView beginTimeText;
	// 结束时间
	private TextView endTimeText;

	private String uploadPayload = "";
	/**
	 * The begin and end times last confirmed by a download or a successful upload; handler
	 * messages 1 and 2 copy them into pushConfig.
	 */
	String pushBeginTime;
	String pushEndTime;
	/**
	 * Encodes the switches as 0 (off), 10 (on, no time range) or 11 (on, within the time range).
	 * The switch listeners and the download handler set it, and it is saved into pushConfig after
	 * a download or a successful upload.
	 */
	int pushStatus;
	/**
	 * Locally stored settings from SettingDbManager. The handler's local PushConfig has the same
	 * name and hides this field, which is why the handler writes through PushSetupActivity.this.
	 */
	DeviceSettings pushConfig = null;
	/**
	 * 0 selects the primary server address and any other value the backup address, for both
	 * download and upload.
	 */
	private int serverType;

	/**
	 * Runs on the main thread and receives the two background threads' results: 0 download failed,
	 * 1 download succeeded, 2 upload succeeded, 3 upload failed. Each case dismisses the dialog
	 * shown for that request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				downloadDialog.dismiss();
				Toast.makeText(PushSetupActivity.this, getResources().getString(R.string.push_download_fail),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				downloadDialog.dismiss();
				// A non-empty response that does not parse gets the same failure toast as an empty
				// one, and nothing is saved.
				PushConfig pushConfig = ConfigParser.parseConfig(downloadedConfig);
				if (pushConfig == null) {
					Toast.makeText(PushSetupActivity.this, getResources().getString(R.string.push_download_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PushSetupActivity.this, getResources().getString(R.string.push_download_success),
							Toast.LENGTH_SHORT).show();
					pushBeginTime = pushConfig.getBeginTime();
					pushEndTime = pushConfig.getEndTime();
					beginTimeText.setText(pushBeginTime);
					endTimeText.setText(pushEndTime);

					// 推送开启
					if (!pushConfig.isOpen()) {
						// setChecked fires the listeners set in onCreate only when the state
						// changes, and those listeners also show or hide the time rows. pushStatus
						// is still set here so it is right even when no listener fires.
						openSwitch.setChecked(false);
						timeRangeSwitch.setChecked(false);
						timeRangeSwitch.setEnabled(false);
						pushStatus = 0;
					} else {
						openSwitch.setChecked(true);
						timeRangeSwitch.setEnabled(true);
						if (!pushConfig.isTimeRangeEnabled()) {
							timeRangeSwitch.setChecked(false);
							pushStatus = 10;
						} else {
							timeRangeSwitch.setChecked(true);
							pushStatus = 11;
						}
					}
					// Storing, flushing and refreshing here makes the downloaded server state the
					// local state as soon as the download completes.
					PushSetupActivity.this.pushConfig.setPushStatus(pushStatus);
					PushSetupActivity.this.pushConfig.setBeginTime(pushBeginTime);
					PushSetupActivity.this.pushConfig.setEndTime(pushEndTime);

					SettingDbManager.saveSetting(PushSetupActivity.this.pushConfig);
					AppContext.getInstance().getDataStore().flush();
					AppContext.getInstance().getPushManager().refresh();
				}
				break;
			case 2:
				// The upload thread set pushBeginTime and pushEndTime before posting this message,
				// so the local copy gets the times just uploaded; pushStatus is whatever the
				// switches last set.
				PushSetupActivity.this.pushConfig.setPushStatus(pushStatus);
				PushSetupActivity.this.pushConfig.setBeginTime(pushBeginTime);
				PushSetupActivity.this.pushConfig.setEndTime(pushEndTime);
				SettingDbManager.saveSetting(PushSetupActivity.this.pushConfig);
				AppContext.getInstance().getDataStore().flush();

				AppContext.getInstance().getPushManager().refresh();
				uploadDialog.dismiss();
				Toast.makeText(PushSetupActivity.this, getResources().getString(R.string.push_upload_success),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				uploadDialog.dismiss();
				Toast.makeText(PushSetupActivity.this, getResources().getString(R.string.push_upload_fail),
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}
	};

	private OnClickListener buttonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's tag selects the action: 1 goes back and 2 saves. A missing or
			// non-numeric tag maps to -1 and does nothing.
			int index = HandlerUtils.toIntOrDefault(v.getTag(), -1);
			switch (index) {
			case 1:
				// A null event is fine here because onKeyDown's back branch never reads it.
				PushSetupActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				break;
			case 2:
				// 保存推送配置信息
				if (AppConfig.token.equals("")) {
					// An empty token means no login, so nothing is uploaded.
					Toast.makeText(PushSetupActivity.this, getResources().getString(R.string.sync_login_first),
							Toast.LENGTH_SHORT).show();
				} else {
					// 上传推送配置信息
					uploadDialog = createProgressDialog(false);
					uploadDialog.show();

					// The times come from the text views, so the upload carries what the user last
					// picked rather than pushBeginTime and pushEndTime.
					final String beginText = beginTimeText.getText().toString();
					final String endText = endTimeText.getText().toString();
					if (beginText == null || beginText.equals("")) {
						return;
					}
					if (endText == null || endText.equals("")) {
						return;
					}
					final String address = serverType == 0 ? prefs.getServerAddress() : prefs
							.getBackupServerAddress();

					// Only the uploaded copy goes through DateUtils.encodeValue; after success the
					// plain text is what is kept locally.
					final String beginTimeEncode = DateUtils.encodeValue(beginText);
					final String endTimeEncode = DateUtils.encodeValue(endText);
					final boolean isPushOpen = openSwitch.isChecked();
					final boolean isTimeRangePush = timeRangeSwitch.isChecked();

					final PushConfig pushConfig = new PushConfig();
					pushConfig.setBeginTime(beginTimeEncode);
					pushConfig.setEndTime(endTimeEncode);
					pushConfig.setOpenEnabled(isPushOpen);
					pushConfig.setTimeRangeEnabled(isTimeRangePush);

					new Thread() {
						@Override
						public void run() {
							// A result of 0 counts as success; any other code posts message 3 and
							// leaves the stored times unchanged.
							int sc = RemoteApi.uploadPushConfig(address, AppConfig.token, pushConfig);
							if (sc == 0) {
								pushBeginTime = beginText;
								pushEndTime = endText;
								HandlerUtils.sendMessage(handler, 2);
							} else {
								HandlerUtils.sendMessage(handler, 3);
							}
						}
					}.start();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 时间选择
	 */
	private OnClickListener timeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The begin and end rows are told apart by view id; each opens a 24-hour picker preset
			// to the time currently shown.
			switch (v.getId()) {
			case R.id.layout_begin_time:
				String beginTime = beginTimeText.getText().toString();
				if (beginTime == null || beginTime.equals("")) {
					return;
				}

				// parseTimeParts must return at least hour and minute, which preset the picker.
				int[] text = DateUtils.parseTimeParts(beginTime);
				TimePickerDialog.OnTimeSetListener beginTimeListener = new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Builds a zero-padded HH:mm:00 string, so hour 9 and minute 5 give
						// 09:05:00, matching the shown format.
						String hStr = hourOfDay + "";
						hStr = hourOfDay < 10 ? "0" + hStr : hStr;
						String mStr = minute + "";
						mStr = minute < 10 ? "0" + mStr : mStr;
						String beginTime = hStr + ":" + mStr + ":00";
						String endTime = endTimeText.getText().toString();

						// 处理结束时间是00:00:00的情况
						if (endTime.equals("00:00:00")) {
							// An end of 00:00:00 is compared as 23:59:59 so it acts as end of day
							// and any begin time passes; only the comparison uses it, not the
							// shown end.
							endTime = "23:59:59";
						}
						// A begin that is not before the end is rejected with a toast, and the old
						// value stays.
						if (DateUtils.isTimeBefore(beginTime, endTime)) {
							beginTimeText.setText(beginTime);
						} else {
							Toast.makeText(
									PushSetupActivity.this,
									getResources().getString(R.string.start_before_end), Toast.LENGTH_SHORT).show();
						}
					}
				};

				TimePickerDialog beginTimeDialog = new TimePickerDialog(PushSetupActivity.this, beginTimeListener,
						text[0], text[1], true);
				beginTimeDialog.show();
				break;
			case R.id.layout_end_time:
				String endTime = endTimeText.getText().toString();
				if (endTime == null || endTime.equals("")) {
					return;
				}
				int[] time = DateUtils.parseTimeParts(endTime);
				TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						String hStr = hourOfDay + "";
						hStr = hourOfDay < 10 ? "0" + hStr : hStr;
						String mStr = minute + "";
						mStr = minute < 10 ? "0" + mStr : mStr;
						String endTime = hStr + ":" + mStr + ":00";
						String beginTime = beginTimeText.getText().toString();
						// The new end must come after the shown begin time; otherwise a toast
						// appears and the old end stays.
						if (DateUtils.isTimeBefore(beginTime, endTime)) {
							endTimeText.setText(endTime);
						} else {
							Toast.makeText(PushSetupActivity.this,
									getResources().getString(R.string.end_after_start), Toast.LENGTH_SHORT).show();
						}
					}

				};
				TimePickerDialog endTimeDialog = new TimePickerDialog(PushSetupActivity.this, endTimeListener, time[0], time[1], true);
				endTimeDialog.show();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏系统默认的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pushsetup);

		navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_activity_pushsetup);
		navigationBar.getBtn_left().setOnClickListener(buttonClickListener);
		navigationBar.getBtn_right().setOnClickListener(buttonClickListener);

		// 加载app配置
		prefs = AppSettings.getInstance(this);

		// 从客户端数据库获取push配置
		pushConfig = SettingDbManager.getSetting();
		serverType = prefs.getServerType();

		// 查找layout布局
		beginTimeLayout = (LinearLayout) findViewById(R.id.layout_begin_time);
		endTimeLayout = (LinearLayout) findViewById(R.id.layout_end_time);

		// 下载配置对话框
		downloadDialog = createProgressDialog(true);
		// 查找控件
		openSwitch = (ToggleButton) findViewById(R.id.switchbutton_open_activity_pushsetup);
		timeRangeSwitch = (ToggleButton) findViewById(R.id.switchbutton_time_activity_pushsetup);
		beginTimeText = (TextView) findViewById(R.id.tvbegin_activity_pushsetup);
		endTimeText = (TextView) findViewById(R.id.tvend_activity_pushsetup);

		// 添加监听器
		beginTimeLayout.setOnClickListener(timeClickListener);
		endTimeLayout.setOnClickListener(timeClickListener);
		// The address is picked once here from serverType; the upload path applies the same rule
		// again.
		final String address = serverType == 0 ? prefs.getServerAddress() : prefs.getBackupServerAddress();

		// 从服务器获取配置下来
		if (!AppConfig.token.equals("")) {
			// Without a token nothing is downloaded and only a login toast is shown.
			downloadDialog.show();
			new Thread() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					// Runs off the main thread and hands the result to the handler: message 0 for
					// an empty response, 1 otherwise.
					downloadedConfig = RemoteApi.downloadPushConfig(address, AppConfig.token);
					Log.e("pushtoken", address);
					Log.e("jsonString", downloadedConfig);
					if (downloadedConfig.equals("")) {
						HandlerUtils.sendMessage(handler, 0);
					} else {
						HandlerUtils.sendMessage(handler, 1);
					}
				}
			}.start();
		} else {
			Toast.makeText(PushSetupActivity.this, getResources().getString(R.string.sync_login_first),
					Toast.LENGTH_SHORT).show();
		}

		// 推送开启设置
		openSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 如果是开启
				if (isChecked) {
					// Turning push on enables the time-range switch with status 10. Turning it off
					// also unchecks and disables that switch; if it was checked, its listener
					// fires and hides the time rows.
					timeRangeSwitch.setEnabled(true);
					pushStatus = 10;
				} else {
					timeRangeSwitch.setChecked(false);
					timeRangeSwitch.setEnabled(false);
					pushStatus = 0;
				}
			}
		});

		timeRangeSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 开启时间选择
				if (isChecked) {
					// Status is 11 when a time range applies and 10 otherwise; the begin and end
					// rows are visible only while this switch is on.
					pushStatus = 11;
					beginTimeLayout.setVisibility(View.VISIBLE);
					endTimeLayout.setVisibility(View.VISIBLE);
				} else {
					pushStatus = 10;
					beginTimeLayout.setVisibility(View.GONE);
					endTimeLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	private Dialog createProgressDialog(boolean download) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.remind_dialog, null);
		TextView textView = (TextView) v.findViewById(R.id.text_remind_dialog);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_layout);

		if (download) {
			textView.setText(getResources().getString(R.string.config_downloading));
		} else {
			textView.setText(getResources().getString(R.string.config_uploading));
		}
		// 创建自定义样式的Dialog
		Dialog dialog = new Dialog(this, R.style.loading_dialog);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return dialog;
	}

	// 捕获按下返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the screen without saving, so unsaved switch or time changes are
		// lost.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
