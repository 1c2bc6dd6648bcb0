package com.valbevan.vssmobile.sync;

import P2P.SDK;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.server.RemoteApi;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The region list. A region (res array country_codes: code|name|web|reg|IDM host|CMS host) is
 * stored in prefs "COUNTRY", which choose the servers at launch, and is applied at once; the
 * screen closes with result 1 and extras "ac" and "cn_name".
 */
public class CountryCodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_countrycode);
		((DeviceUINavigationBar) findViewById(R.id.navigation_countrycode)).getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final String[] regions = getResources().getStringArray(R.array.country_codes);
		List<String> labels = new ArrayList<String>();
		for (String region : regions) {
			String[] r = region.split("\\|");
			labels.add(r[0] + " " + r[1]);
		}
		ListView list = (ListView) findViewById(R.id.country_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] r = regions[position].split("\\|");
				getSharedPreferences("COUNTRY", 0).edit().putString("ac", r[0]).putString("cn_name", r[1]).putString("web_info", r[2])
						.putString("reg_info", r[3]).putString("IDMhostUrl", r[4]).putString("CMShostUrl", r[5]).commit();
				AppConfig.webInfo = r[2];
				AppConfig.regInfo = r[3];
				AppConfig.idmHostUrl = r[4];
				AppConfig.cmsHostUrl = r[5];
				RemoteApi.configureServers(r[2], r[3], r[5]);
				SDK.setServerHost(r[5]);
				setResult(1, new Intent().putExtra("ac", r[0]).putExtra("cn_name", r[1]));
				finish();
			}
		});
	}
}
