package com.valbevan.vssmobile.common;

import android.content.Context;
import android.util.DisplayMetrics;

import com.valbevan.vssmobile.database.HistoryDbManager;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.model.DeviceSettings;
import com.valbevan.vssmobile.model.HistoryRecord;
import com.valbevan.vssmobile.model.PushConfig;
import com.valbevan.vssmobile.server.RemoteApi;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.ConfigParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide registry: the application context, the folders the stores and media classes use,
 * and the size and frame rate of the clip being recorded.
 */
public class AppContext {
	private static final AppContext instance = new AppContext();

	private Context context;
	private String picturesPath;
	private String videoPath;
	private String appPicturesPath;
	private String ptzPointPath;
	private String appVideosPath;
	private String jniPath;
	private String coverPath;
	private String cameraPath;
	private String thumbnailPath;
	private int videoWidth;
	private int videoHeight;
	private int videoFrameRate;
	private String eventImageDir;
	private final SettingManager settingManager = new SettingManager();

	public static AppContext getInstance() {
		return instance;
	}

	private AppContext() {
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The folder of the app's database files (the application's databases folder). */
	public String getDbDir() {
		File dir = context.getDatabasePath("zeno").getParentFile();
		dir.mkdirs();
		return dir.getPath();
	}

	public String getDatabaseDir() {
		return getDbDir();
	}

	public String getDbPath() {
		return getDbDir();
	}

	public String getAppRunPath() {
		return getDbDir();
	}

	public void setPicturesPath(String path) {
		picturesPath = path;
	}

	public String getPicturesDir() {
		return picturesPath;
	}

	/** Recorded clips and snapshots share the videos folder. */
	public void setVideoPath(String path) {
		videoPath = path;
	}

	public String getVideosDir() {
		return videoPath;
	}

	public String getRecordDir() {
		return videoPath;
	}

	public void setAppPicturesPath(String path) {
		appPicturesPath = path;
	}

	public void setPtzPointPath(String path) {
		ptzPointPath = path;
	}

	public String getPtzPointDir() {
		return ptzPointPath;
	}

	/** The app's own videos folder holds the clips listed as temporary videos. */
	public void setAppVideosPath(String path) {
		appVideosPath = path;
	}

	public String getTempVideoDir() {
		return appVideosPath;
	}

	public void setJniPath(String path) {
		jniPath = path;
	}

	public void setCoverPath(String path) {
		coverPath = path;
	}

	public String getCoverDir() {
		return coverPath;
	}

	public void setCameraPath(String path) {
		cameraPath = path;
	}

	/** The system gallery's camera folder, where the album saves copies. */
	public String getCameraDir() {
		return cameraPath;
	}

	public void setThumbnailPath(String path) {
		thumbnailPath = path;
	}

	public String getThumbnailDir() {
		return thumbnailPath;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public int getVideoFrameRate() {
		return videoFrameRate;
	}

	public void setVideoFrameRate(int videoFrameRate) {
		this.videoFrameRate = videoFrameRate;
	}

	/** The folder of the alarm pictures (event.EventImages). */
	public void setEventImageDir(String path) {
		eventImageDir = path;
	}

	public String getEventImageDir() {
		return eventImageDir;
	}

	/** The app's stored preferences, flushed by the push settings screen after a save. */
	public AppSettings getDataStore() {
		return AppSettings.getInstance(context);
	}

	/** The settings in use, read again from SettingDbManager after a settings screen saves them. */
	public SettingManager getSettingManager() {
		return settingManager;
	}

	public SettingManager getPushManager() {
		return settingManager;
	}

	/** Told when a device's settings were saved, so the device hub shows them again. */
	public interface DeviceChangeListener {
		void onDeviceChanged();
	}

	private com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo deviceManageActivity;
	private DeviceChangeListener deviceChangeListener;
	private com.valbevan.vssmobile.home.devices.decicesetting.DeviceSettingActivity deviceSettingActivity;
	private com.valbevan.vssmobile.home.devices.decicesetting.BasicConfig basicConfig;
	private com.valbevan.vssmobile.home.devices.decicesetting.AdvancedConfig advancedConfig;

	/** The device hub while it is open, else null. */
	public com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo getDeviceManageActivity() {
		return deviceManageActivity;
	}

	public void setDeviceManageActivity(com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo activity) {
		deviceManageActivity = activity;
	}

	public DeviceChangeListener getDeviceChangeListener() {
		return deviceChangeListener;
	}

	public void setDeviceChangeListener(DeviceChangeListener listener) {
		deviceChangeListener = listener;
	}

	public com.valbevan.vssmobile.home.devices.decicesetting.DeviceSettingActivity getDeviceSettingActivity() {
		return deviceSettingActivity;
	}

	public void setDeviceSettingActivity(com.valbevan.vssmobile.home.devices.decicesetting.DeviceSettingActivity activity) {
		deviceSettingActivity = activity;
	}

	public com.valbevan.vssmobile.home.devices.decicesetting.BasicConfig getBasicConfig() {
		return basicConfig;
	}

	public void setBasicConfig(com.valbevan.vssmobile.home.devices.decicesetting.BasicConfig config) {
		basicConfig = config;
	}

	public com.valbevan.vssmobile.home.devices.decicesetting.AdvancedConfig getAdvancedConfig() {
		return advancedConfig;
	}

	public void setAdvancedConfig(com.valbevan.vssmobile.home.devices.decicesetting.AdvancedConfig config) {
		advancedConfig = config;
	}

	public static class SettingManager {
		private DeviceSettings settings;

		public void refresh() {
			settings = SettingDbManager.getSetting();
		}

		/** Drops the settings held since the last read, after a screen saved new ones. */
		public void clearSession() {
			refresh();
		}
	}

	public SettingManager getSessionManager() {
		return settingManager;
	}

	private com.valbevan.vssmobile.MainActivity mainActivity;

	/** The home screen, which the sign-in and account screens refresh in place. */
	public void registerActivity(com.valbevan.vssmobile.MainActivity activity) {
		mainActivity = activity;
	}

	public com.valbevan.vssmobile.MainActivity getMainActivity() {
		return mainActivity;
	}

	private DisplayMetrics metrics;

	/** The home screen's display size. */
	public void setMetrics(DisplayMetrics metrics) {
		this.metrics = metrics;
	}

	/**
	 * After a cloud login: the account's play history, which uploadHistory keeps on the cloud
	 * (RemoteApi.downloadFavorites), replaces the local history of that type. An account that
	 * has none keeps the local one.
	 */
	public void loadRemoteData(String token, int type, Context context) {
		try {
			JSONArray history = new JSONObject(RemoteApi.downloadFavorites(token, type)).optJSONArray("history");
			if (history == null) {
				return;
			}
			List<HistoryRecord> records = new ArrayList<>();
			for (int i = 0; i < history.length(); i++) {
				HistoryRecord record = new HistoryRecord();
				JSONObject o = history.getJSONObject(i);
				// each property goes back through its setter (the upload wrote the getters)
				for (Method m : HistoryRecord.class.getMethods()) {
					String key = m.getName().length() > 3 ? Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4) : "";
					if (m.getName().startsWith("set") && m.getParameterTypes().length == 1 && o.has(key)) {
						m.invoke(record, m.getParameterTypes()[0] == int.class ? (Object) o.getInt(key) : o.getString(key));
					}
				}
				records.add(record);
			}
			HistoryDbManager.deleteByType(type);
			for (HistoryRecord record : records) {
				HistoryDbManager.insertRecord(type, record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private com.valbevan.vssmobile.home.HistoryLayout historyLayout;
	private com.valbevan.vssmobile.home.HistoryLayoutCloud historyLayoutCloud;

	/** The history panel built last, which the panel's buttons reload. */
	public com.valbevan.vssmobile.home.HistoryLayout getHistoryLayout() {
		return historyLayout;
	}

	public void setHistoryLayout(com.valbevan.vssmobile.home.HistoryLayout layout) {
		historyLayout = layout;
	}

	public com.valbevan.vssmobile.home.HistoryLayoutCloud getHistoryLayoutCloud() {
		return historyLayoutCloud;
	}

	public void setHistoryLayoutCloud(com.valbevan.vssmobile.home.HistoryLayoutCloud layout) {
		historyLayoutCloud = layout;
	}

	/**
	 * Uploads the account's history, device groups, favourite folders and their channels and the
	 * favourite layouts of that type (RemoteApi.uploadFavorites sends them together); 0 is
	 * success. uploadHistory, uploadFavorites and uploadFavoriteGroups each stand for this.
	 */
	public int uploadHistory(String token, int type) {
		return uploadFavorites(token, type, context);
	}

	public int uploadFavorites(String token, int type, Context context) {
		String user = context.getString(com.valbevan.anniview.R.string.home_favdev_default);
		return RemoteApi.uploadFavorites(token, type, HistoryDbManager.queryListByType(type),
				com.valbevan.vssmobile.database.FavorDevDbManager.getInstance(context, user).listAll(type),
				com.valbevan.vssmobile.database.FavorChaDbManager.getInstance(context, user).listAll(type),
				com.valbevan.vssmobile.database.FavoriteDbManager.queryAllFavorites(type),
				com.valbevan.vssmobile.database.FavoriteChannelDbManager.queryAllChannels(type),
				com.valbevan.vssmobile.database.FavoriteRealPlayDbManager.queryRealPlays(type));
	}

	public int uploadFavoriteGroups(String token, int type, Context context) {
		return uploadFavorites(token, type, context);
	}

	/** After a cloud login: the account's alarm-push configuration is stored as the local settings. */
	public void loadSettings(String token, int type) {
		PushConfig config = ConfigParser.parseConfig(RemoteApi.downloadPushConfig(getDataStore().getCloudAccount(), token));
		if (config != null) {
			DeviceSettings settings = SettingDbManager.getSetting();
			settings.setAlarmState(!config.isOpen() ? 0 : config.isAlarm() ? 11 : 10);
			settings.setPushKey(config.getKey());
			settings.setPushSecret(config.getSecret());
			SettingDbManager.saveSetting(settings);
			settingManager.refresh();
		}
	}
}
