package com.valbevan.vssmobile.startup;

import android.content.Context;

import android.app.Application;
import com.valbevan.vssmobile.common.AppContext;

/**
 * Runs once when the process starts: registers the application context that the stores and
 * folders are found through.
 */
public class AppInitializer {
	private static final AppInitializer instance = new AppInitializer();

	public static AppInitializer getInstance() {
		return instance;
	}

	public void init(Context context, Application application) {
		AppContext.getInstance().setContext(context);
	}
}
