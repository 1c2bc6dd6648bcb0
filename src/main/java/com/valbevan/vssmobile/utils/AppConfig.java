package com.valbevan.vssmobile.utils;

/**
 * Process-wide values of the running app: the signed-in account and its session token, the
 * servers chosen by region, the screen size, and flags the screens share.
 */
public class AppConfig {
	// account
	public static String userName = "";
	public static String password = "";
	public static String userId = "";
	public static String token = "";
	public static String serverToken = "";
	public static String headImagePath = "";
	public static int unreadCount = 0;

	// servers of the region (prefs "COUNTRY")
	public static String webInfo = "";
	public static String regInfo = "";
	public static String idmHostUrl = "";
	public static String cmsHostUrl = "";

	// screen
	public static int width = 0;
	public static int height = 0;

	// state shared by the screens
	public static String recordPath = "";
	public static boolean splashStarted = false;
	public static boolean needResetFavoriteChannels = false;
	public static boolean needClearFavorites = false;
	public static boolean favorChaTableMigrated = false;
	public static boolean favorDevTableMigrated = false;
	/** Cloud uploads live view left for later (RealPlayerActivity.uploadCloudData). */
	public static boolean uploadHistoryPending = false;
	public static boolean uploadFavoritesPending = false;
	public static boolean uploadGroupsPending = false;
	/** Favourite layout name to the login type it was saved under. */
	public static java.util.HashMap<String, Integer> favorTypeMap = new java.util.HashMap<String, Integer>();
	/** Days with recordings per device uuid, channel and month, as the playback calendar fetched them. */
	public static org.json.JSONArray monthRecords = new org.json.JSONArray();
}
