/*
 * Handles Firebase data messages the same way ExternalReceiver handles RECEIVE broadcasts. A
 * message whose data has a mediakey is split on underscores and dropped when the device's push
 * setting reads 1. Otherwise it becomes a one-line notification (time, device MAC, channel, event
 * name) whose tap broadcasts the mediakey and num as JSON to NotificationReceiver. The application
 * context and PushSettingDb are looked up on first use and kept for later messages on this service
 * instance.
 */
package com.valbevan.vssmobile.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valbevan.anniview.R;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.database.PushSettingDb;
import com.valbevan.vssmobile.model.AlarmEvent;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.HandlerUtils;

import java.util.Map;

import org.json.JSONObject;

public class FCMServer extends FirebaseMessagingService {
    /**
     * Unlike ExternalReceiver's counter, this one starts at 0 in every process, so the first id is
     * 1 and ids begin again after a process restart.
     */
    private static int notificationCounter = 0;

    /**
     * Both are filled lazily on the first message that has a mediakey and reused afterwards.
     */
    private PushSettingDb settingsManager = null;
    private Context appContext = null;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Any exception is printed and the message is dropped without a notification, but super is
        // still called. Examples are a mediakey with fewer than three parts or a formatted time
        // shorter than eight characters.
        try {
            if (message != null) {
                Map<String, String> data = message.getData();
                if (data != null) {
                    String mediakey = data.get("mediakey");
                    if (mediakey != null) {
                        if (appContext == null) {
                            appContext = getApplicationContext();
                        }
                        if (settingsManager == null) {
                            settingsManager = PushSettingDb.getInstance(appContext);
                        }
                        String[] mediakeys = mediakey.split("[_]");
                        String uuid = mediakeys[0];
                        // status starts at 1 but is only checked when the settings store exists;
                        // if getInstance gave null, the notification is shown without a check.
                        int status = 1;
                        if (settingsManager != null) {
                            status = settingsManager.isPushOpen(uuid);
                            // This return leaves the method at once, so a muted device skips both
                            // the log line and the super.onMessageReceived call below.
                            if (status == 1) return;
                        }
                        DeviceConfig device = DeviceManager.getInstance().getDeviceByUuid(uuid);
                        String deviceName = "";
                        if (device != null) {
                            deviceName = device.getMac();
                        }
                        if (deviceName.length() > 10) {
                            deviceName = deviceName.substring(0, 9) + "...";
                        }
                        // The channel is shown one-based, so index 2 shows as 3, and an unparsable
                        // part defaults to 0 and shows as 1. A negative index shows the
                        // event_channel_free text.
                        int channelIndex = HandlerUtils.toIntOrDefault((Object) mediakeys[1], 0);
                        String channelId;
                        if (channelIndex >= 0) {
                            int channel = channelIndex + 1;
                            channelId = "" + channel;
                        } else {
                            channelId = appContext.getResources().getString(R.string.event_channel_free);
                        }
                        String time = DateUtils.formatTime(mediakeys[mediakeys.length - 1]);
                        // Only the last eight characters of the formatted timestamp are kept.
                        time = time.substring(time.length() - 8, time.length());
                        int eventType = HandlerUtils.parseIntOrDefault(mediakeys[2], 0);
                        String eventName = AlarmEvent.getEventName(appContext, eventType);
                        // Event names over 10 characters keep their first 9 plus "...", as the
                        // device name does.
                        if (eventName.length() > 10) {
                            eventName = eventName.substring(0, 9) + "...";
                        }

                        String messageData = time + "   " + deviceName + "   " + appContext.getString(R.string.event_channel) + channelId + "   " + eventName;
                        String num = data.get("num");
                        JSONObject noticeData = new JSONObject();
                        noticeData.put("mediakey", mediakey);
                        noticeData.put("num", num);
                        showNotification(appContext, messageData, noticeData);
                    }

                    // Runs for every message with data, logging null when there is no mediakey.
                    Log.i("FCMServer", "onMessageReceived()  mediakey: " + mediakey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onMessageReceived(message);
    }

    private void showNotification(Context context, String message,
                                  JSONObject noticeData) {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // Acquiring with ACQUIRE_CAUSES_WAKEUP and releasing right away turns the screen on
        // without holding the lock; ON_AFTER_RELEASE keeps it lit briefly after release.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, context.getPackageName());
        wl.acquire();
        wl.release();

        // The id doubles as the PendingIntent request code, so each notification keeps its own
        // noticeData extra under FLAG_UPDATE_CURRENT.
        int NOTIFICATION_ID = ++notificationCounter;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);


        Intent actionIntent = new Intent(context, NotificationReceiver.class);
        actionIntent.putExtra("noticeData", noticeData.toString());
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                NOTIFICATION_ID, actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(message).setContentIntent(pendingIntent).setWhen(System.currentTimeMillis()).setAutoCancel(true);

        Notification notificaion = builder.getNotification();
        // Assigning flags overwrites the builder's flags with auto-cancel alone; DEFAULT_ALL adds
        // default sound, vibration and lights.
        notificaion.flags = Notification.FLAG_AUTO_CANCEL;
        notificaion.defaults = Notification.DEFAULT_ALL;
        notificationManager.notify(NOTIFICATION_ID, notificaion);
        Log.i("ExternalReceiver", "onReceive() noticeData: " + noticeData.toString()
                + "index: " + NOTIFICATION_ID);
    }
}
