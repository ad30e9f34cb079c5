/*
 * Turns incoming Firebase messages into local notifications. onMessageReceived reads the data map
 * and picks a notification ID, then hands off to sendOtherNotification. That method shows a
 * notification only for messages that carry a notification payload, and only while the
 * REMOVE_ADS_KEY preference is false.
 */
package com.sm.videopopup.notification.push.service;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sm.videopopup.activities.SplashActivity;
import com.sm.videopopup.application.BaseApplication;
import com.sm.videopopup.datalayers.storage.AppPref;
import com.sm.videopopup.utils.AppUtils;

import java.util.Date;
import java.util.Map;
import java.util.Random;

public class FCMIntentService extends FirebaseMessagingService {
    public long id;

    public int NOTIFICATION_ID = 0;
    String action = "";
    String channelId = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null)
            return;

        channelId = getPackageName() + "PUSH";

        Map<String, String> data = remoteMessage.getData();
        action = data.get("action");
        try {
            // Long.parseLong throws NumberFormatException for a missing or non-numeric "id", so id
            // then keeps its previous value.
            id = Long.parseLong(data.get("id"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            long timeInMillis = new Date().getTime();
            // Whole seconds since the epoch, reduced modulo Integer.MAX_VALUE so the cast to int
            // stays non-negative; for example 5,000,000 ms gives ID 5000.
            NOTIFICATION_ID = (int) (timeInMillis / 1000L % Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
            // nextInt(8999) yields 0..8998, so the fallback ID lies in 10..9008.
            NOTIFICATION_ID = new Random().nextInt(9000 - 1) + 10;
        }

        sendOtherNotification(data, remoteMessage);
    }

    private void sendOtherNotification(Map<String, String> data, RemoteMessage remoteMessage) {
        if (remoteMessage.getNotification() == null) {
            return;
        }
        String message = remoteMessage.getNotification().getBody();

        boolean adsEnabled = true;
        try {
            // Reading the static flag can fail if BaseApplication cannot be initialised; the catch
            // then keeps the default of true.
            adsEnabled = BaseApplication.isAdsEnabled;
        } catch (ExceptionInInitializerError | Exception | NoClassDefFoundError e) {
            e.printStackTrace();
        }

        String description = data.get("description");
        // With ads disabled, the notification gets an empty Intent instead of one that targets
        // SplashActivity.
        Intent resultIntent = adsEnabled ? new Intent(getApplicationContext(), SplashActivity.class) : null;
        if (resultIntent == null)
            resultIntent = new Intent();

        if (!AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false))
            AppUtils.showNotification(this, channelId, NOTIFICATION_ID, message, description, resultIntent);
    }

}
