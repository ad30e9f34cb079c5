/*
 * Logs the current Firebase instance ID token whenever Firebase reports that the token was
 * refreshed.
 */
package com.sm.videopopup.notification.push.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Any exception thrown while fetching or logging the token is printed and swallowed.
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.e("FCM Token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
