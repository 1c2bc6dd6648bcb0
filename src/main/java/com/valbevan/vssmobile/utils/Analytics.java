package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valbevan.vssmobile.model.ActionType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Counts the user's actions (track, also reached as record) in memory. start(context, event) adds
 * those counts, and one count of the app event (2 after the first sync, 4 on exit), to prefs
 * "Analytics" on its own thread; isDone tells when that is written.
 */
public class Analytics {
	private static final Map<ActionType, Integer> counts = new EnumMap<ActionType, Integer>(ActionType.class);
	private volatile boolean done = true;

	public static synchronized void track(ActionType action) {
		Integer count = counts.get(action);
		counts.put(action, count == null ? 1 : count + 1);
	}

	public static void record(ActionType action) {
		track(action);
	}

	public void start(Context context, final int event) {
		done = false;
		final SharedPreferences prefs = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE);
		new Thread() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = prefs.edit();
				synchronized (Analytics.class) {
					for (Map.Entry<ActionType, Integer> entry : counts.entrySet()) {
						String key = entry.getKey().name();
						editor.putInt(key, prefs.getInt(key, 0) + entry.getValue());
					}
					counts.clear();
				}
				editor.putInt("event" + event, prefs.getInt("event" + event, 0) + 1).commit();
				done = true;
			}
		}.start();
	}

	public boolean isDone() {
		return done;
	}
}
