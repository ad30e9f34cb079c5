/*
 * Shows the app-name notification when its broadcast arrives, or defers it until the network comes
 * back. When offline, it registers a ConnectionReceiver for connectivity and Wi-Fi state changes,
 * and that receiver shows the notification itself on reconnect.
 */
package com.sm.videopopup.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.sm.videopopup.R;
import com.sm.videopopup.application.BaseApplication;
import com.sm.videopopup.utils.AppUtils;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * The ConnectionReceiver registered by this instance while offline; null when none is pending.
     */
    public ConnectionReceiver connectionReceiver;
    String channelId = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseApplication myApp = (BaseApplication) context.getApplicationContext();
        if (myApp.isNetworkConnected()) {
            channelId = context.getPackageName() + "ANDROID";
            Intent notificationIntent = AppUtils.createSplashIntent(context);
            String appName = context.getResources().getString(R.string.app_name);
            String description = context.getResources().getString(R.string.notification_description);
            AppUtils.showNotification(context, channelId, myApp.generateUniqueId(), appName, description, notificationIntent);

            // Once the notification has been shown here, a deferred receiver is dropped so the
            // next connectivity change does not show a second one.
            if (connectionReceiver != null) {
                context.unregisterReceiver(connectionReceiver);
                connectionReceiver = null;
            }
        } else {
            // The null check keeps repeated offline broadcasts to this instance from registering
            // more than one ConnectionReceiver.
            if (connectionReceiver == null) {
                connectionReceiver = new ConnectionReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                context.getApplicationContext().registerReceiver(connectionReceiver, intentFilter);
            }
        }
    }
}
