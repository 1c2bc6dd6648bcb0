/*
 * Receives the broadcast fired when a push notification is tapped and parses its noticeData extra,
 * the mediakey and num JSON. It hands the result to PushInitializer.showPushNotification; a parse
 * failure is printed and nothing is shown.
 */
package com.valbevan.vssmobile.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null) {
                String noticeData = intent.getStringExtra("noticeData");
                Log.i("NotificationReceiver", "onReceive()  noticeData: " + noticeData);
                JSONObject dataObj = new JSONObject(noticeData);
                PushInitializer.showPushNotification(context, dataObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
