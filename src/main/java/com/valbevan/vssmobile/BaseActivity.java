package com.valbevan.vssmobile;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screens' base: each screen is registered with the application while it lives, so that
 * VSSApplication.exit() can finish them all.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VSSApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		VSSApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
