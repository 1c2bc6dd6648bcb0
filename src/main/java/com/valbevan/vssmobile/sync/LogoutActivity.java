package com.valbevan.vssmobile.sync;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.database.AppInfoDb;
import com.valbevan.vssmobile.database.CloudDeviceDbManager;
import com.valbevan.vssmobile.more.ModifyPasswordActivity;
import com.valbevan.vssmobile.server.RemoteApi;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.BitmapLoader;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.io.File;
import java.io.InputStream;

/**
 * The cloud account's page: its name and picture, a new picture (RemoteApi.uploadAvatar), the
 * password change (more/ModifyPasswordActivity) and log out: the servers are told, the stored
 * account and the cloud device table are dropped, and the app goes back to local use with the
 * phone's own devices.
 */
public class LogoutActivity extends BaseActivity implements View.OnClickListener {
	private static final int PICK_IMAGE = 1;
	private ImageView headImage;
	private Bitmap picked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logout);
		((DeviceUINavigationBar) findViewById(R.id.navigation_logout)).getBtn_left().setOnClickListener(this);
		headImage = (ImageView) findViewById(R.id.logout_head);
		String[] account = AppInfoDb.getInstance(this).getCredentials(1);
		((TextView) findViewById(R.id.logout_user)).setText(account != null ? account[0] : AppConfig.userName);
		if (new File(AppConfig.headImagePath).isFile()) {
			headImage.setImageBitmap(BitmapLoader.load(AppConfig.headImagePath, this));
		}
		findViewById(R.id.logout_avatar).setOnClickListener(this);
		findViewById(R.id.logout_modify_password).setOnClickListener(this);
		findViewById(R.id.logout_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.logout_avatar:
				startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_IMAGE);
				break;
			case R.id.logout_modify_password:
				startActivity(new Intent(this, ModifyPasswordActivity.class));
				break;
			case R.id.logout_submit:
				logout();
				break;
			default:
				finish();
				break;
		}
	}

	private void logout() {
		new Thread() {
			@Override
			public void run() {
				RemoteApi.logout();
			}
		}.start();
		AppConfig.token = "";
		AppInfoDb.getInstance(this).deleteById(1);
		CloudDeviceDbManager.clearCloudDevices();
		AppSettings settings = AppSettings.getInstance(this);
		settings.setLoginMode(1);
		settings.flush();
		// as the sign-in screen does for local use: DeviceManager signs out and loads the local devices
		MainActivity.cloudLogin(this, "", "", null, null, settings.getLocalAccount());
		if (AppContext.getInstance().getMainActivity() != null) {
			AppContext.getInstance().getMainActivity().init();
		}
		ToastUtils.show(this, R.string.sync_logout_success);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			try {
				picked = BitmapFactory.decodeStream(in);
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (picked == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				HandlerUtils.sendMessage(avatarHandler, RemoteApi.uploadAvatar(AppConfig.token, picked));
			}
		}.start();
	}

	/** The upload's state: 0 stores the picture as the account's head image everywhere. */
	private Handler avatarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				BitmapLoader.saveBitmap(picked, AppConfig.headImagePath);
				headImage.setImageBitmap(picked);
				MainActivity.setHeadBitmap(picked);
			}
			ToastUtils.show(LogoutActivity.this, msg.what == 0 ? R.string.sync_avatar_success : R.string.sync_avatar_fail);
		}
	};
}
