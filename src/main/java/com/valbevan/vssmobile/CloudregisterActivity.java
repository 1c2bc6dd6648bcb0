/*
 * Collects a name, password, confirmation and mail, and checks them on the main thread. It then
 * sends the signup from a worker thread and hands the server's state back through resultHandler.
 * The wait dialog is shown just before that thread starts and is dismissed only in the handler,
 * and the thread's run posts exactly one state whether the request succeeds or throws.
 */
package com.valbevan.vssmobile;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.model.UserInfo;
import com.valbevan.vssmobile.server.RemoteApi;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import org.json.JSONObject;

/**
 * Registers a cloud account (RemoteApi.signup, which also registers the sync account). On
 * success the screen closes with result 1.
 */
public class CloudregisterActivity extends BaseActivity {
	private EditText usernameEdit, passwordEdit, confirmEdit, mailEdit;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cloudregister);
		usernameEdit = (EditText) findViewById(R.id.register_username);
		passwordEdit = (EditText) findViewById(R.id.register_password);
		confirmEdit = (EditText) findViewById(R.id.register_confirm_password);
		mailEdit = (EditText) findViewById(R.id.register_mail);
		progressDialog = ToastUtils.createProgressDialog(this, R.string.sync_register);
		((DeviceUINavigationBar) findViewById(R.id.navigation_cloudregister)).getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.register_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final UserInfo user = new UserInfo();
				// The name and mail are trimmed but the password is kept as typed, so spaces in it
				// count and must match the confirmation exactly.
				user.setUserName(usernameEdit.getText().toString().trim());
				user.setPassword(passwordEdit.getText().toString());
				user.setMail(mailEdit.getText().toString().trim());
				user.setPhone("");
				// Checks run in order and only the first failure is shown: an empty name or
				// password, then an empty confirmation, then a mismatch. For example, name "a",
				// password "x" and an empty confirmation toasts the confirm message.
				if (user.getUserName().equals("") || user.getPassword().equals("")) {
					ToastUtils.show(CloudregisterActivity.this, R.string.sync_username_null);
				} else if (confirmEdit.getText().toString().equals("")) {
					ToastUtils.show(CloudregisterActivity.this, R.string.sync_confirm_password_null);
				} else if (!user.getPassword().equals(confirmEdit.getText().toString())) {
					ToastUtils.show(CloudregisterActivity.this, R.string.sync_password_donot_match);
				} else {
					progressDialog.show();
					new Thread() {
						@Override
						public void run() {
							// Starts at 1, which the handler treats as a server error, so a
							// network failure, a reply that is not JSON, or one without "state"
							// all end in the server-error toast.
							int state = 1;
							try {
								state = new JSONObject(RemoteApi.signup(user)).getInt("state");
							} catch (Exception e) {
								e.printStackTrace();
							}
							HandlerUtils.sendMessage(resultHandler, state);
						}
					}.start();
				}
			}
		});
	}

	/** The server's state: 0 registered, -1 the name is taken, anything else a server error. */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is built with the activity on the main thread, so this runs there and
			// may touch the dialog and views.
			progressDialog.dismiss();
			if (msg.what == 0) {
				Toast.makeText(CloudregisterActivity.this, R.string.sync_register_success, Toast.LENGTH_SHORT).show();
				// The navigation bar's back button closes without setting this result.
				setResult(1);
				finish();
			} else {
				Toast.makeText(CloudregisterActivity.this, msg.what == -1 ? R.string.sync_user_exists : R.string.network_error_server, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
