package com.valbevan.vssmobile.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.model.DeviceSettings;
import com.valbevan.vssmobile.more.PasswordActivity;
import com.valbevan.vssmobile.more.VersionActivity;
import com.valbevan.vssmobile.event.EventSettingActivity;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

/**
 * The settings hub of the home screen: the switches of the stored DeviceSettings that the players
 * read (saved at each change), the lock code (more/PasswordActivity, "psdSwitch" on/off/modify),
 * the alarm push settings and the about screen.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private static final int[] SWITCHES = {R.id.set_monitor_audio, R.id.set_stream, R.id.set_save_album, R.id.set_hard_decode, R.id.set_vibrate};
	private DeviceSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		((DeviceUINavigationBar) findViewById(R.id.navigation_setting)).getBtn_left().setOnClickListener(this);
		for (int id : new int[]{R.id.set_password, R.id.set_modify_lock, R.id.set_push, R.id.set_about}) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/** The settings are read again on return, since the lock-code screen saves its own copy. */
	@Override
	protected void onResume() {
		super.onResume();
		settings = SettingDbManager.getSetting();
		int[] values = {settings.getMonitorAudio(), settings.getStream(), settings.getSaveAlbum(), settings.getHardDecode(), settings.getVibrate()};
		for (int i = 0; i < SWITCHES.length; i++) {
			CheckBox box = (CheckBox) findViewById(SWITCHES[i]);
			box.setOnCheckedChangeListener(null);
			box.setChecked(values[i] == 1);
			box.setOnCheckedChangeListener(this);
		}
		boolean locked = AppSettings.getInstance(this).isVerifyEnabled();
		((TextView) findViewById(R.id.set_password)).setText(locked ? R.string.close_password : R.string.set_password);
		findViewById(R.id.set_modify_lock).setVisibility(locked ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCheckedChanged(CompoundButton box, boolean checked) {
		int value = checked ? 1 : 0;
		switch (box.getId()) {
			case R.id.set_monitor_audio:
				settings.setMonitorAudio(value);
				break;
			case R.id.set_stream:
				settings.setStream(value);
				break;
			case R.id.set_save_album:
				settings.setSaveAlbum(value);
				break;
			case R.id.set_hard_decode:
				settings.setHardDecode(value);
				break;
			case R.id.set_vibrate:
				settings.setRemote(value);
				break;
		}
		SettingDbManager.saveSetting(settings);
		AppContext.getInstance().getSettingManager().refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.set_password:
				startActivity(new Intent(this, PasswordActivity.class).putExtra("psdSwitch",
						AppSettings.getInstance(this).isVerifyEnabled() ? "off" : "on"));
				break;
			case R.id.set_modify_lock:
				startActivity(new Intent(this, PasswordActivity.class).putExtra("psdSwitch", "modify"));
				break;
			case R.id.set_push:
				startActivity(new Intent(this, EventSettingActivity.class));
				break;
			case R.id.set_about:
				startActivity(new Intent(this, VersionActivity.class));
				break;
			default:
				finish();
				break;
		}
	}
}
