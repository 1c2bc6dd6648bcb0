package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored preferences (prefs "AppSettings"). Values are read once when the instance is
 * made; setters change the instance and flush() stores them.
 * <p>
 * The login mode is -1 before the first sign-in, 0 for a cloud account and 1 for local use; the
 * screens also read it as the account type, mode and current type. The push channel is 0 for
 * Firebase and 1 for Baidu; the screens also read it as the key, login or server type/mode, and
 * its tokens as the first/second key, account/alternate id, cloud/local account and the push
 * settings screens' server/alternate (backup) address.
 */
public class AppSettings {
	private static AppSettings instance;

	private SharedPreferences prefs;
	private int loginMode;
	private int pushType;
	private String firebaseToken;
	private String baiduToken;
	private String registrationId;
	private String password;
	private boolean passwordEnabled;
	private boolean p2pSynced;
	private boolean userGuideShown;
	private boolean notificationEnabled;
	private boolean autoLogin;

	public static synchronized AppSettings getInstance(Context context) {
		if (instance == null) {
			instance = new AppSettings(context.getApplicationContext());
		}
		return instance;
	}

	private AppSettings(Context context) {
		prefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
		loginMode = prefs.getInt("loginMode", -1);
		pushType = prefs.getInt("pushType", 0);
		firebaseToken = prefs.getString("firebaseToken", "");
		baiduToken = prefs.getString("baiduToken", "");
		registrationId = prefs.getString("registrationId", "");
		password = prefs.getString("password", "");
		passwordEnabled = prefs.getBoolean("passwordEnabled", false);
		p2pSynced = prefs.getBoolean("p2pSynced", false);
		userGuideShown = prefs.getBoolean("userGuideShown", false);
		notificationEnabled = prefs.getBoolean("notificationEnabled", true);
		autoLogin = prefs.getBoolean("autoLogin", true);
	}

	public void flush() {
		prefs.edit().putInt("loginMode", loginMode).putInt("pushType", pushType)
				.putString("firebaseToken", firebaseToken).putString("baiduToken", baiduToken)
				.putString("registrationId", registrationId).putString("password", password)
				.putBoolean("passwordEnabled", passwordEnabled).putBoolean("p2pSynced", p2pSynced)
				.putBoolean("userGuideShown", userGuideShown).putBoolean("notificationEnabled", notificationEnabled)
				.putBoolean("autoLogin", autoLogin).commit();
	}

	public int getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	public int getAccountType() {
		return loginMode;
	}

	public void setAccountType(int accountType) {
		this.loginMode = accountType;
	}

	public int getMode() {
		return loginMode;
	}

	public void setState(int state) {
		this.loginMode = state;
	}

	public int getCurrentType() {
		return loginMode;
	}

	public int getPushType() {
		return pushType;
	}

	public int getKeyType() {
		return pushType;
	}

	public int getLoginType() {
		return pushType;
	}

	public int getServerType() {
		return pushType;
	}

	public int getServerMode() {
		return pushType;
	}

	public String getFirebaseToken() {
		return firebaseToken;
	}

	public void setFirebaseToken(String firebaseToken) {
		this.firebaseToken = firebaseToken;
	}

	public String getFirstKey() {
		return firebaseToken;
	}

	public String getAccountId() {
		return firebaseToken;
	}

	public String getCloudAccount() {
		return firebaseToken;
	}

	public String getBaiduToken() {
		return baiduToken;
	}

	public String getSecondKey() {
		return baiduToken;
	}

	public String getAlternateId() {
		return baiduToken;
	}

	public String getLocalAccount() {
		return baiduToken;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public String getServerAddress() {
		return firebaseToken;
	}

	public String getAlternateServerAddress() {
		return baiduToken;
	}

	public String getBackupServerAddress() {
		return baiduToken;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean hasPassword() {
		return password != null && password.length() > 0;
	}

	public void setPasswordEnabled(boolean passwordEnabled) {
		this.passwordEnabled = passwordEnabled;
	}

	public boolean isVerifyEnabled() {
		return passwordEnabled;
	}

	public boolean isP2pSynced() {
		return p2pSynced;
	}

	public void setP2pSynced(boolean p2pSynced) {
		this.p2pSynced = p2pSynced;
	}

	public boolean isUserGuideShown() {
		return userGuideShown;
	}

	public void setUserGuideShown(boolean userGuideShown) {
		this.userGuideShown = userGuideShown;
	}

	public boolean isAlarmPushAsked() {
		return userGuideShown;
	}

	public boolean isNotificationEnabled() {
		return notificationEnabled;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	/** The player's decode mode: 0 (the default) draws decoded YUV frames with OpenGL. */
	public int getPlayerMode() {
		return prefs.getInt("playerMode", 0);
	}

	public int getDecodeMode() {
		return getPlayerMode();
	}

	/** The device settings page in use: 0 (the default) basic, 1 advanced. */
	public int getSettingMode() {
		return prefs.getInt("settingMode", 0);
	}

	/** The network the devices are reached through: the login mode (0 the cloud account). */
	public int getNetworkMode() {
		return loginMode;
	}

	/** The frame rate live view expects; above 15 a single window decodes in hardware. */
	public int getFrameCount() {
		return prefs.getInt("frameCount", 25);
	}
}
