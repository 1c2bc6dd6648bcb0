package com.valbevan.vssmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.database.AppInfoDb;
import com.valbevan.vssmobile.utils.AppSettings;

/**
 * The launch check of the lock code that more/PasswordActivity sets. The right code goes on as
 * SplashActivity does without the lock: to MainActivity with a stored account or in local use,
 * else to the sign-in screen. A wrong code stays here; back leaves the app.
 */
public class VerifyActivity extends BaseActivity {
	private EditText passwordEdit;
	private AppSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_verify);
		settings = AppSettings.getInstance(this);
		passwordEdit = (EditText) findViewById(R.id.verify_password);
		findViewById(R.id.verify_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!passwordEdit.getText().toString().equals(settings.getPassword())) {
					Toast.makeText(VerifyActivity.this, R.string.password_error, Toast.LENGTH_SHORT).show();
					passwordEdit.setText("");
					return;
				}
				boolean main = AppInfoDb.getInstance(VerifyActivity.this).getCredentials(1) != null || settings.getLoginMode() == 1;
				startActivity(new Intent(VerifyActivity.this, main ? MainActivity.class : CloudviewActivity.class));
				finish();
			}
		});
	}
}
