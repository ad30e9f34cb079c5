/*
 * Checks the app's reminder and push notifications under Robolectric. The reminder path runs from
 * home's start of NotificationService, through the alarm it schedules, to NotificationReceiver
 * posting a notification that opens SplashActivity. When offline, the receiver instead registers a
 * ConnectionReceiver, which posts once a connected broadcast arrives and then unregisters. Push
 * messages are fed straight to FCMIntentService as intent extras, and the instance-ID service is
 * checked for logging the token. StandInServer, the paid flag in BillingStandIn and the static
 * AppConfig.config are cleared before and after each test, since they outlive a single test.
 */
package com.sm.videopopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sm.videopopup.activities.SplashActivity;
import com.sm.videopopup.notification.push.service.FCMInstanceIDListenerService;
import com.sm.videopopup.notification.push.service.FCMIntentService;
import com.sm.videopopup.notification.receiver.ConnectionReceiver;
import com.sm.videopopup.notification.receiver.NotificationReceiver;
import com.sm.videopopup.notification.service.NotificationService;
import com.sm.videopopup.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import billing.BillingStandIn;
import server.StandInServer;

/** Reminder notifications and push messages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Set in setUp, so each test works on the current Robolectric application and its notification
     * manager.
     */
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // Clears state first as well, so a test never starts with what an earlier one left behind.
        reset();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void reset() {
        StandInServer.reset();
        BillingStandIn.setPaid(false);
        AppConfig.config = null;
    }

    @Test
    public void homeSchedulesReminderThatNotifiesAndOpensSplash() throws Exception {
        LaunchHelper.launchHome();
        // Robolectric records started services without running them, so the test takes the
        // NotificationService intent that home started and runs the service itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // Start flags 0 and start id 1, as for a first start.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The service's scheduled alarm holds a PendingIntent whose saved intent targets
        // NotificationReceiver.
        PendingIntent reminder = shadowOf(alarms).getNextScheduledAlarm().operation;
        Intent fired = shadowOf(reminder).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), fired.getComponent().getClassName());
        // Sending the PendingIntent queues the broadcast; idling the main looper then delivers it
        // to the receiver.
        reminder.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = onlyNotification();
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_description), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void offlineReminderWaitsForNetworkThenNotifiesOnce() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Calling onReceive directly while offline posts nothing and registers exactly one
        // ConnectionReceiver, which waits for a connection.
        new NotificationReceiver().onReceive(app, new Intent(app, NotificationReceiver.class));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(1, connectionReceivers());

        // A broadcast while still offline changes nothing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(1, connectionReceivers());

        // A connected Wi-Fi network plus a connectivity broadcast lets the waiting receiver post
        // the reminder.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.notification_description),
                onlyNotification().extras.getString(Notification.EXTRA_TEXT));
        // The count back at 0 shows the receiver removed itself after posting its one
        // notification.
        assertEquals(0, connectionReceivers());
    }

    @Test
    public void pushMessageIsNotifiedAndTokenLogged() {
        // As asserted below, the gcm.notification.body value becomes the title and the description
        // value becomes the text.
        push("gcm.notification.body", "Hello", "description", "World");
        Notification notification = onlyNotification();
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", notification.extras.getString(Notification.EXTRA_TEXT));

        Robolectric.buildService(FCMInstanceIDListenerService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        // The first log entry under the tag must equal FirebaseInstanceId's current token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), ShadowLog.getLogsForTag("FCM Token").get(0).msg);
    }

    @Test
    public void pushShowsNothingForDataOnlyOrOnceAdsRemoved() throws Exception {
        // A message without gcm.notification.body posts nothing.
        push("description", "World");
        assertEquals(0, shadowOf(notifications).size());

        // Ads removed by a paid purchase.
        BillingStandIn.setPaid(true);
        // With BillingStandIn set to paid, starting the purchase from home removes ads, and after
        // that even a full message posts nothing.
        LaunchHelper.launchHome().startPurchase();
        push("gcm.notification.body", "Hello", "description", "World");
        assertEquals(0, shadowOf(notifications).size());
    }

    /**
     * Takes extras as key, value pairs; an odd count makes extras[i + 1] run past the end and
     * throw.
     */
    private void push(String... extras) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < extras.length; i += 2)
            message.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(FCMIntentService.class, message).create().startCommand(0, 1);
    }

    /**
     * Fails unless exactly one notification is posted and it has a content intent.
     */
    private Notification onlyNotification() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        assertNotNull(all.get(0).contentIntent);
        return all.get(0);
    }

    /**
     * Counts the application's registered receivers that are ConnectionReceiver instances, which
     * shows whether the offline path is still waiting.
     */
    private int connectionReceivers() {
        return (int) shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof ConnectionReceiver).count();
    }
}
