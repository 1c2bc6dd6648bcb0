package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The favourite group (scj id) the history panels add channels to, kept in prefs "ConfigStore";
 * 1 until another is stored. The panels read it as the interval or the stream type.
 */
public class ConfigStore {
	private static ConfigStore instance;
	private final SharedPreferences prefs;

	private ConfigStore(Context context) {
		prefs = context.getSharedPreferences("ConfigStore", Context.MODE_PRIVATE);
	}

	public static synchronized ConfigStore getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigStore(context.getApplicationContext());
		}
		return instance;
	}

	public int getInterval() {
		return prefs.getInt("group", 1);
	}

	public int getStreamType() {
		return getInterval();
	}
}
