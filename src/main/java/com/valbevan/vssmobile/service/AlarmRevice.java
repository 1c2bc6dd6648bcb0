package com.valbevan.vssmobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valbevan.vssmobile.VSSApplication;

/**
 * Receives the alarm that VSSApplication sets when its last screen stops ("onStop", five minutes
 * later): if still no screen has started since, the app exits and its device connections close.
 */
public class AlarmRevice extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		VSSApplication app = VSSApplication.getInstance();
		if (intent.getData() != null && "onStop".equals(intent.getData().toString())
				&& app != null && app.getCount() == 0) {
			app.exit();
		}
	}
}
