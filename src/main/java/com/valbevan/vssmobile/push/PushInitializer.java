package com.valbevan.vssmobile.push;

import android.content.Context;
import android.content.Intent;

import com.valbevan.vssmobile.SplashActivity;

import com.valbevan.vssmobile.database.PushSettingDb;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceCommand;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.server.RemoteApi;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The app's side of alarm push: registers the devices of the account for push with the open API,
 * and keeps each device's push state in PushSettingDb (0 registered, 1 not).
 */
public class PushInitializer {

	/**
	 * Registers (op 0) or unregisters (op 1) the devices for push, as the push channel of this
	 * phone, on a worker thread. The stored state of each device follows a successful call.
	 */
	public static void updateDeviceList(final List<String> uuids, final int op, final Context context) {
		final DeviceCommand cmd = buildCommand(context);
		new Thread() {
			@Override
			public void run() {
				String method = op == 0 ? "mobiledevice.registerEx" : "mobiledevice.unregisterEx";
				if (RemoteApi.postOpenApi(cmd, uuids, method) == 0) {
					PushSettingDb store = PushSettingDb.getInstance(context);
					for (String uuid : uuids) {
						store.setPushOpen(uuid, op);
					}
				}
			}
		}.start();
	}

	public static void sendPushList(List<String> uuids, int op, Context context) {
		updateDeviceList(uuids, op, context);
	}

	/** Registers again the changed devices whose push is on, so the server has them as they are. */
	public static void updateDeviceConfigs(ArrayList<DeviceConfig> devices, Context context) {
		List<String> uuids = new ArrayList<String>();
		PushSettingDb store = PushSettingDb.getInstance(context);
		for (DeviceConfig device : devices) {
			if (store.isPushOpen(device.getUuid()) == 0) {
				uuids.add(device.getUuid());
			}
		}
		if (uuids.size() > 0) {
			updateDeviceList(uuids, 0, context);
		}
	}

	/** Opens the push settings store with the application's context before any push arrives. */
	public static void init(Context context) {
		PushSettingDb.getInstance(context.getApplicationContext());
	}

	/** After a sign-in: registers again the account's devices whose push is on, for this phone. */
	public static void initPush(Context context) {
		List<DeviceConfig> devices = DeviceManager.getInstance().getDevices2();
		if (devices != null) {
			updateDeviceConfigs(new ArrayList<DeviceConfig>(devices), context);
		}
	}

	/**
	 * Keeps a new Firebase token; while signed in with Firebase as the push channel (useServer is
	 * false, push type 0), the devices are registered again under it. With Baidu (useServer) the
	 * token is only kept.
	 */
	public static void sendTokenToServer(Context context, String token, boolean useServer) {
		AppSettings settings = AppSettings.getInstance(context);
		settings.setFirebaseToken(token);
		settings.flush();
		if (!useServer && !AppConfig.token.equals("")) {
			initPush(context);
		}
	}

	/** A tapped alarm notification opens the app, which shows the alarm of noticeData. */
	public static void showPushNotification(Context context, JSONObject noticeData) {
		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra("noticeData", noticeData.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/** Whether uuid, the first part of a media key, is a device of this phone's list. */
	public static boolean isMediaKeyValid(String uuid) {
		return uuid != null && uuid.length() > 0 && DeviceManager.getInstance().getDeviceByUuid(uuid) != null;
	}

	/** Login type 1 with the Firebase token, or 2 with the Baidu token, as the push channel is. */
	private static DeviceCommand buildCommand(Context context) {
		AppSettings settings = AppSettings.getInstance(context);
		DeviceCommand cmd = new DeviceCommand();
		if (settings.getLoginType() == 0) {
			cmd.setLoginId(settings.getAccountId());
			cmd.setLoginType(1);
		} else {
			cmd.setLoginId(settings.getAlternateId());
			cmd.setLoginType(2);
		}
		cmd.setToken(AppConfig.token);
		return cmd;
	}
}
