package com.valbevan.vssmobile.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The usage statistics the home screen uploads on Wi-Fi: the action counts that utils.Analytics
 * keeps (prefs "Analytics") and where the app is used (the chosen region, prefs "COUNTRY", and
 * the phone's country). clear() starts the counts anew once they are uploaded.
 */
public class StatisticsDb {
	private static StatisticsDb instance;
	private final Context context;

	private StatisticsDb(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized StatisticsDb getInstance(Context context) {
		if (instance == null) {
			instance = new StatisticsDb(context);
		}
		return instance;
	}

	/** One row: region code, region name, the phone's country. */
	public List<String[]> getGeoData() {
		SharedPreferences country = context.getSharedPreferences("COUNTRY", 0);
		List<String[]> rows = new ArrayList<String[]>();
		rows.add(new String[]{country.getString("ac", ""), country.getString("cn_name", ""), Locale.getDefault().getCountry()});
		return rows;
	}

	/** Rows of action name and count. */
	public List<String[]> getClickData() {
		List<String[]> rows = new ArrayList<String[]>();
		for (Map.Entry<String, ?> e : context.getSharedPreferences("Analytics", 0).getAll().entrySet()) {
			rows.add(new String[]{e.getKey(), String.valueOf(e.getValue())});
		}
		return rows;
	}

	public void clear() {
		context.getSharedPreferences("Analytics", 0).edit().clear().commit();
	}
}
