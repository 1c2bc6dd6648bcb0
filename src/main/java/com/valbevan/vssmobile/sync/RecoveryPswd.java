package com.valbevan.vssmobile.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.server.RemoteApi;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

/**
 * Forgotten password: the cloud sends a new password to the account's e-mail address
 * (RemoteApi.retrievePassword).
 */
public class RecoveryPswd extends BaseActivity {
	private EditText usernameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recoverypswd);
		usernameEdit = (EditText) findViewById(R.id.recovery_username);
		((DeviceUINavigationBar) findViewById(R.id.navigation_recoverypswd)).getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.recovery_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = usernameEdit.getText().toString().trim();
				if (name.equals("")) {
					ToastUtils.show(RecoveryPswd.this, R.string.sync_username_null);
					return;
				}
				new Thread() {
					@Override
					public void run() {
						HandlerUtils.sendMessage(resultHandler, RemoteApi.retrievePassword(name));
					}
				}.start();
			}
		});
	}

	/** 0 sent, -1 no such user, -2 no e-mail address on the account, else a server error. */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ToastUtils.show(RecoveryPswd.this, msg.what == 0 ? R.string.retrieve_password_success : msg.what == -1 ? R.string.not_user
					: msg.what == -2 ? R.string.retrieve_password_nomail : R.string.network_error_server);
			if (msg.what == 0) {
				finish();
			}
		}
	};
}
