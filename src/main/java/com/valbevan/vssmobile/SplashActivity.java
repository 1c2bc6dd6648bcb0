/*
 * Startup screen that prepares servers, push, databases and the logic layer, then routes to the
 * verify, login or main screen. onCreate configures region servers and push, runs database setup
 * and one-off data resets, and starts a background thread that initialises Logic and
 * DeviceManager. That thread posts to launchHandler, so navigateNext runs on the main thread and
 * only after that initialisation finishes. navigateNext first swaps the login mode for upgrades
 * from a range of stored version codes, then picks the next screen from the verify setting, the
 * stored credentials and the login mode.
 */
package com.valbevan.vssmobile;

import P2P.SDK;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Window;

import com.baidu.android.pushservice.PushManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valbevan.anniview.R;
import com.valbevan.mobilelogic.LOGIC_INIT_PARAM;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.bdpush.BaiduPushConfig;
import com.valbevan.vssmobile.common.ProductType;
import com.valbevan.vssmobile.database.AppInfoDb;
import com.valbevan.vssmobile.database.DatabaseInitializer;
import com.valbevan.vssmobile.database.FavorChaDbManager;
import com.valbevan.vssmobile.database.FavorDevDbManager;
import com.valbevan.vssmobile.database.FavoriteChannelDbManager;
import com.valbevan.vssmobile.database.FavoriteDbManager;
import com.valbevan.vssmobile.database.HistoryDbManager;
import com.valbevan.vssmobile.database.P2PDeviceDb;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.ChannelInfo2;
import com.valbevan.vssmobile.push.PushInitializer;
import com.valbevan.vssmobile.server.RemoteApi;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppEnv;
import com.valbevan.vssmobile.utils.AppSettings;

import java.util.List;

public class SplashActivity extends BaseActivity {
	/**
	 * Inclusive bounds on the previously stored versionCode that trigger the login-mode swap in
	 * navigateNext.
	 */
	private static int upgradeVersionMax = 201704261;
	private static int upgradeVersionMin = 201704110;
	private Handler launchHandler;
	private AppSettings settings;  
	AppInfoDb deviceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppConfig.splashStarted = true;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.splash);
		
		// Created on the main thread, so messages from the init thread are handled there; the
		// launching intent's noticeData is read at that point and passed along.
		launchHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String notice = getIntent().getStringExtra("noticeData");
				navigateNext(notice);
			}
		};
		// For these two product types, the stored region endpoints configure RemoteApi and the SDK
		// host, with built-in defaults when no region has been chosen yet.
		if (AppEnv.productType == ProductType.VSS_Laveiew_Mobile ||AppEnv.productType == ProductType.VSS_Laview_Patrol) {
			SharedPreferences mobilePreference = getSharedPreferences("COUNTRY", 0);
			String mobileWebUrl = mobilePreference.getString("web_info", "http://us.provider.example");
			String mobileRegUrl = mobilePreference.getString("reg_info", "http://us.cms.provider.example:9601");
			String mobilecmshost = mobilePreference.getString("CMShostUrl", "cms.platform.example");
			RemoteApi.configureServers(mobileWebUrl,mobileRegUrl, mobilecmshost);
			SDK.setServerHost(mobilecmshost);
		}
		settings = AppSettings.getInstance(this);
		PushInitializer.init(getApplicationContext());
		// Push type 1 starts Baidu push. Otherwise a Firebase token is requested on a background
		// thread only while the stored one is empty, and any failure is printed.
		if(settings.getPushType() == 1){
			PushManager.startWork(getApplicationContext(), 0,BaiduPushConfig.getMetaValue(this, "api_key"));
		}else if(settings.getFirebaseToken().equals("")){
			new Thread(){

				@Override
				public void run() {
					super.run();
					try {
						FirebaseInstanceId.getInstance().ff();
						FirebaseInstanceId.getInstance().getToken();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

		}
	    // Database setup runs on the main thread before the init thread starts.
	    deviceManager =AppInfoDb.getInstance(this);
	    DatabaseInitializer.init(this);
	    FavorChaDbManager.upgradeDb();
	    FavorDevDbManager.upgradeDb();
	    SettingDbManager.upgradeDatabase();
	    // One-off reset: each favourite channel returned for (1, 1) that has status 1 is written
	    // back with status 0, and the others are rewritten unchanged. Clearing the flag keeps the
	    // reset from repeating while the flag stays false.
	    if (AppConfig.needResetFavoriteChannels) {
	        List<ChannelInfo2> list = FavoriteChannelDbManager.queryChannels(1, 1);
	        if(list != null) {
	            for(ChannelInfo2 chl : list) {
	                if(chl.getStatus()==1)
	                    chl.setStatus(0);
	                FavoriteChannelDbManager.replaceChannel(1, chl, 1);
	            }
	        }
	    	AppConfig.needResetFavoriteChannels = false;
	    }
	    // Same one-shot pattern: favourites are cleared once, then the flag is turned off.
	    if (AppConfig.needClearFavorites) {
	    	FavoriteDbManager.clearFavorites(1);
	    	AppConfig.needClearFavorites = false;
	    }
	    HistoryDbManager.ensureTable();
	    P2PDeviceDb.createDatabase();
		// Logic and DeviceManager initialise off the main thread; the empty message to
		// launchHandler is the only trigger for navigateNext.
		new Thread() {
			@Override
			public void run() {
				LOGIC_INIT_PARAM param = new LOGIC_INIT_PARAM();
				Logic.instance().init(param);
				DeviceManager.getInstance().init(getApplicationContext());
				launchHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	private void navigateNext(final String notice) {
		try {
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			int oldVersionCode = sp.getInt("versionCode", 0);
			// Example: a stored code of 201704150 lies inside the range, so mode 0 becomes 1 or
			// mode 1 becomes 0. A fresh install reads 0 and skips the swap. Other modes, such as
			// -1, are left alone.
			if (oldVersionCode >= upgradeVersionMin && oldVersionCode <= upgradeVersionMax) {
				if(settings.getLoginMode() == 0){
					settings.setLoginMode(1);
				}else if(settings.getLoginMode() == 1){
					settings.setLoginMode(0);
				}
		        	settings.flush();
			}
			// The current versionCode is stored with commit() whenever it differs, so the next
			// launch compares against this version.
			if (versionCode != oldVersionCode) {
				sp.edit().putInt("versionCode", versionCode).commit();
			}
			// Posting with zero delay runs the routing on a later pass of the main looper instead
			// of inline.
			Handler x = new Handler();
			x.postDelayed(new Runnable() {
				@Override
				public void run() {
					// With verification enabled, the verify screen always comes next; if
					// getCredentials(1) is null, login mode is reset to -1 first.
					if (settings.isVerifyEnabled()) {
						if (deviceManager.getCredentials(1)==null) {
							settings.setLoginMode(-1);
							settings.flush();
						}
							Intent intent = new Intent(SplashActivity.this, VerifyActivity.class);
							startActivity(intent);
							finish();
					} else {
						// Without credentials, local mode 1 goes to MainActivity and any other
						// mode is reset to -1 and goes to the login screen. With credentials,
						// MainActivity opens and receives noticeData when it is non-empty.
						if(deviceManager.getCredentials(1)==null){
							 if (settings.getLoginMode() == 1) {
					    	 Intent intent = new Intent(SplashActivity.this,
										MainActivity.class);
								startActivity(intent);
					    	 }else{
					    		settings.setLoginMode(-1); 
					    		settings.flush();
					    		Intent intent=new Intent(SplashActivity.this, CloudviewActivity.class);
					    		startActivity(intent);
							}
							finish();
						}else {						
							Intent intent = new Intent(SplashActivity.this, MainActivity.class);
							if(notice != null && !notice.equals("")){
								intent.putExtra("noticeData", notice);
							};
							startActivity(intent);
							finish();
						}
					}
				}
			}, 0);
		} catch (Exception e) {
			// Any exception, such as a failed package lookup, is printed and leaves the splash
			// screen without navigating.
			e.printStackTrace();
		}
	}
}
