/*
 * Each time it is started, sets a repeating alarm that broadcasts to NotificationReceiver about
 * once a day.
 */
package com.sm.videopopup.notification.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sm.videopopup.notification.receiver.NotificationReceiver;

/**
 * Schedules the daily reminder that NotificationReceiver turns into a notification.
 */
public class NotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            // Uses the same request code and intent on every start, so the existing PendingIntent
            // matches and the alarm is replaced rather than added again.
            PendingIntent reminder = PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationReceiver.class), 0);
            // The first alarm fires one day from now. Being inexact lets the system batch it with
            // other alarms.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, reminder);
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
