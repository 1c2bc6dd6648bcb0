/*
 * Forwards each refreshed Firebase instance token to PushInitializer.sendTokenToServer and skips
 * null or empty tokens. The server flag is true only when AppSettings reports server type 1, and
 * errors are printed without sending.
 */
package com.valbevan.vssmobile.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.valbevan.vssmobile.utils.AppSettings;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private AppSettings preferences = null;

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        try {
            String token = FirebaseInstanceId.getInstance().getToken();

            if (token != null && !token.equals("")) {
                if (preferences == null) {
                    preferences = AppSettings.getInstance(getApplicationContext());
                }
                boolean useServer = (preferences.getServerType() == 1);
                PushInitializer.sendTokenToServer(getApplicationContext(), token, useServer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
