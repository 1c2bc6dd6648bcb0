/*
 * Turns push broadcasts into status-bar notifications and saves registration ids. For a c2dm
 * RECEIVE broadcast, onReceive splits the mediakey extra on underscores and skips devices whose
 * push setting reads 1. Otherwise it builds a one-line message from the time, device MAC, channel
 * and event name, and passes it with the raw mediakey and num to showNotification.
 * showNotification wakes the screen and posts a notification whose tap broadcasts that JSON to
 * NotificationReceiver. A REGISTRATION broadcast only stores the registration id in AppSettings.
 */
package com.valbevan.vssmobile.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.database.PushSettingDb;
import com.valbevan.vssmobile.model.AlarmEvent;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.HandlerUtils;

import org.json.JSONObject;

public class ExternalReceiver extends BroadcastReceiver {
    /**
     * This counter is shared by every receiver instance in the process and is seeded from the clock
     * in a new process, so earlier ids are not reused. Each notification takes the next value.
     */
    private static int notificationCounter = (int) (System.currentTimeMillis() / 1000);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is caught at the end and only printed, so that broadcast produces no
        // notification and no saved id. Examples are a missing extras bundle or a mediakey with
        // fewer than three underscore-separated parts.
        try {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                PushSettingDb pushSettingDb = PushSettingDb.getInstance(context);
                String action = intent.getAction();
                if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
                    String mediakey = bundle.getString("mediakey");
                    if (mediakey != null) {
                        // Parts used: [0] device uuid, [1] zero-based channel index, [2] event
                        // type, and the last part a timestamp for DateUtils.formatTime.
                        String[] mediakeys = mediakey.split("[_]");
                        String uuid = mediakeys[0];
                        int status = pushSettingDb.isPushOpen(uuid);
                        // Only a value other than 1 from isPushOpen lets the notification through;
                        // an unknown device still proceeds with an empty name.
                        if (status != 1) {
                            DeviceConfig device = DeviceManager
                                    .getInstance().getDeviceByUuid(uuid);
                            String deviceName = "";
                            if (device != null) {
                                deviceName = device.getMac();
                            }
                            // Names over 10 characters keep their first 9 plus "...", so the
                            // 12-character ABCDEFGHIJKL becomes ABCDEFGHI..., still 12 long.
                            if (deviceName.length() > 10) {
                                deviceName = deviceName.substring(0, 9) + "...";
                            }
                            int channelIndex = HandlerUtils
                                    .toIntOrDefault((Object) mediakeys[1], 0);
                            String channelId;
                            // The index is shown one-based, so index 2 shows as channel 3, and 0
                            // (also the default for a non-numeric part) shows as 1. A negative
                            // index shows the event_channel_free text instead.
                            if (channelIndex >= 0) {
                                int channel = channelIndex + 1;
                                channelId = "" + channel;
                            } else {
                                channelId = context
                                        .getResources()
                                        .getString(R.string.event_channel_free);
                            }
                            String time = DateUtils
                                    .formatTime(mediakeys[mediakeys.length - 1]);
                            // Keeps only the last eight characters of the formatted timestamp; a
                            // shorter formatted value throws and is caught above.
                            time = time.substring(time.length() - 8, time.length());
                            int eventType = HandlerUtils.parseIntOrDefault(
                                    mediakeys[2], 0);
                            String eventName = AlarmEvent.getEventName(context,
                                    eventType);
                            if (eventName.length() > 10) {
                                eventName = eventName.substring(0, 9) + "...";
                            }

                            // The parts are joined with three spaces into one line, which becomes
                            // the notification title.
                            String message = time + "   " + deviceName + "   "
                                    + context.getString(R.string.event_channel)
                                    + channelId + "   " + eventName;

                            // num is copied as received; a null value leaves the key out of the
                            // JSON. NotificationReceiver gets mediakey and num back when the
                            // notification is tapped.
                            String num = bundle.getString("num");
                            JSONObject noticeData = new JSONObject();
                            noticeData.put("mediakey", mediakey);
                            noticeData.put("num", num);
                            showNotification(context, message, noticeData);
                        }
                    }
                } else if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
                    // flush writes the id just set to storage.
                    AppSettings prefs = AppSettings.getInstance(context);
                    String reg_id = bundle.getString("registration_id");
                    prefs.setRegistrationId(reg_id);
                    prefs.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(Context context, String message,
                                  JSONObject noticeData) {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on, and releasing at once means no
        // lock outlives this call; ON_AFTER_RELEASE lets the screen stay on briefly afterwards.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, context.getPackageName());
        wl.acquire();
        wl.release();

        // The same id is the PendingIntent request code. Each notification therefore gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT cannot overwrite the noticeData of notifications
        // still shown.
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
        // Assigning flags replaces whatever the builder set with auto-cancel alone; DEFAULT_ALL
        // adds the default sound, vibration and lights.
        notificaion.flags = Notification.FLAG_AUTO_CANCEL;
        notificaion.defaults = Notification.DEFAULT_ALL;
        notificationManager.notify(NOTIFICATION_ID, notificaion);
        Log.i("ExternalReceiver", "onReceive() noticeData: " + noticeData.toString()
                + "i: " + NOTIFICATION_ID);
    }
}
