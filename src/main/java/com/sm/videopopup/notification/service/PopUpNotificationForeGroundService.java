/*
 * Runs a foreground service whose notification offers play-all, pause-all and stop-all controls
 * for the pop-up players held by PopUpPlayerService. Each button sends an Intent back to this same
 * service, and onStartCommand applies that action to the VideoModel entries in the shared player
 * list. ACTION_START_FOREGROUND_SERVICE posts the notification and sets IS_NOTIFICATION_OPEN.
 * stopForegroundService removes the notification, stops the service and clears the flag. Callers
 * in the same process can also bind and reach the instance through LocalBinder.
 */
package com.sm.videopopup.notification.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.sm.videopopup.R;
import com.sm.videopopup.datalayers.model.VideoModel;
import com.sm.videopopup.utils.analytics.Logger;

import java.util.ArrayList;

public class PopUpNotificationForeGroundService extends Service {

    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_PLAY = "ACTION_PLAY";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    private static final String ACTION_STOP = "ACTION_STOP";
    private static final String TAG_FOREGROUND_SERVICE = "FOREGROUND_SERVICE";
    /**
     * True from startForegroundService until stopForegroundService; it is static so other classes
     * can check whether the control notification is showing.
     */
    public static boolean IS_NOTIFICATION_OPEN;
    IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // An Intent without an action carries no command and falls through to the default
            // start result.
            if (action == null) {
                return super.onStartCommand(intent, flags, startId);
            }
            ArrayList<VideoModel> allList = PopUpPlayerService.getInstance().getAllList();
            if (allList != null) {
                // The switch sits inside a loop over the list, so the action runs once per entry
                // and is not dispatched at all when the list is empty.
                for (int i = 0, len = allList.size(); i < len; i++) {
                    switch (action) {
                        case ACTION_START_FOREGROUND_SERVICE:
                            startForegroundService();
                            break;
                        case ACTION_PLAY:
                            playAndPauseAllPopUpPlayer(ACTION_PLAY, allList);
                            break;
                        case ACTION_PAUSE:
                            playAndPauseAllPopUpPlayer(ACTION_PAUSE, allList);
                            break;
                        case ACTION_STOP:
                            stopAllPopUpPlayer(allList);
                            break;
                    }
                }
            } else {
                // With no list from PopUpPlayerService there is nothing to control, so the service
                // stops itself.
                stopForegroundService();
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void playAndPauseAllPopUpPlayer(String state, ArrayList<VideoModel> allList) {
        for (VideoModel model : allList) {
            // Any state other than ACTION_PAUSE is treated as play; the button shows the icon for
            // the opposite action, so a paused player shows the play icon.
            if (state.equals(ACTION_PAUSE)) {
                model.getPlayer().setPlayWhenReady(false);
                model.getIvPlayPauseButton().setBackground(getResources().getDrawable(R.drawable.ic_play_small));
            } else {
                model.getPlayer().setPlayWhenReady(true);
                model.getIvPlayPauseButton().setBackground(getResources().getDrawable(R.drawable.ic_pause_small));
            }
        }
    }

    private void stopAllPopUpPlayer(ArrayList<VideoModel> allList) {
        // closePlayer receives each model's view, player and model; an empty list means nothing is
        // left to close, so the foreground service is stopped.
        if (!allList.isEmpty()) {
            for (int i = 0; i < allList.size(); i++) {
                PopUpPlayerService.getInstance().closePlayer(allList.get(i).getView(), allList.get(i).getPlayer(), allList.get(i));
            }
        } else {
            stopForegroundService();
        }
    }


    private void startForegroundService() {
        IS_NOTIFICATION_OPEN = true;
        // The package name doubles as the notification channel ID.
        String channelID = getPackageName();
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Notification channels exist only from Android O (API 26), where a channel must be
        // created before a notification can be posted on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(channelID,
                    "PopUp Notification ForeGround Service",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelID);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        notificationBuilder.setStyle(style);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setSmallIcon(R.drawable.ic_splash);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round));
        notificationBuilder.setContentTitle(getString(R.string.control_app_for_hear));
        notificationBuilder.setColor(ContextCompat.getColor(this,R.color.navigation_header_color));
        notificationBuilder.setContentText(getString(R.string.foreground_notification_message_text));
        style.setBigContentTitle(getString(R.string.control_app_for_hear));
        style.bigText(getString(R.string.foreground_notification_message_text));
        notificationBuilder.setFullScreenIntent(pendingIntent, true);

        Intent playIntent = new Intent(this, PopUpNotificationForeGroundService.class);
        playIntent.setAction(ACTION_PLAY);
        // All three PendingIntents share request code 0, but their Intents differ by action, so
        // Android keeps them as separate PendingIntents instead of reusing one.
        PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);
        NotificationCompat.Action playAction = new NotificationCompat.Action(0,
                getString(R.string.play_all), pendingPlayIntent);
        notificationBuilder.addAction(playAction);

        Intent pauseIntent = new Intent(this, PopUpNotificationForeGroundService.class);
        pauseIntent.setAction(ACTION_PAUSE);
        PendingIntent pendingPauseIntent = PendingIntent.getService(this, 0,
                pauseIntent, 0);
        NotificationCompat.Action pauseAction = new NotificationCompat.Action(0,
                getString(R.string.pause_all), pendingPauseIntent);
        notificationBuilder.addAction(pauseAction);

        Intent stopIntent = new Intent(this, PopUpNotificationForeGroundService.class);
        stopIntent.setAction(ACTION_STOP);
        PendingIntent pendingStopIntent = PendingIntent.getService(this, 0,
                stopIntent, 0);
        NotificationCompat.Action stopAction = new NotificationCompat.Action(0,
                getString(R.string.stop_all), pendingStopIntent);
        notificationBuilder.addAction(stopAction);

        // Promotes the service to the foreground with notification ID 1, which
        // stopForeground(true) later removes.
        startForeground(1, notificationBuilder.build());
    }

    public void stopForegroundService() {
        Logger.logError(TAG_FOREGROUND_SERVICE, "Stop foreground service.");
        // Passing true also removes the notification; stopSelf then ends the service.
        stopForeground(true);
        stopSelf();
        IS_NOTIFICATION_OPEN = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same LocalBinder, created along with the service.
        return mBinder;
    }

    /**
     * Lets callers in the same process get the running service instance directly, for example to
     * call stopForegroundService.
     */
    class LocalBinder extends Binder {
        PopUpNotificationForeGroundService getService() {
            return PopUpNotificationForeGroundService.this;
        }
    }
}
