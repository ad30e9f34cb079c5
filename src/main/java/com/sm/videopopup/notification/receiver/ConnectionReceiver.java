/*
 * Listens for connectivity broadcasts and, once the application reports a network connection,
 * shows the app-name notification with a fresh unique ID. It then unregisters itself, so each
 * registration yields at most one notification. While offline, each broadcast is ignored and the
 * receiver stays registered.
 */
package com.sm.videopopup.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sm.videopopup.R;
import com.sm.videopopup.application.BaseApplication;
import com.sm.videopopup.utils.AppUtils;

/*for receiving notification after network connection*/
public class ConnectionReceiver extends BroadcastReceiver {
    Context context;
    String channelId = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        BaseApplication myApp = (BaseApplication) context.getApplicationContext();
        if (myApp.isNetworkConnected()) {
            channelId = context.getPackageName() + "ANDROID";
            Intent notificationIntent = AppUtils.createSplashIntent(context);
            String appName = context.getResources().getString(R.string.app_name);
            String description = context.getResources().getString(R.string.notification_description);
            AppUtils.showNotification(context, channelId, myApp.generateUniqueId(), appName, description, notificationIntent);
            // It unregisters from the application context, the same context that
            // NotificationReceiver uses to register it.
            context.getApplicationContext().unregisterReceiver(this);
        }

    }
}
