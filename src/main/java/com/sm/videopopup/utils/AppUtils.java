/*
 * Static helpers used by the app's screens and services. They build intents for the splash screen,
 * the app's settings page, the store page and sharing, post notifications, read video paths from
 * MediaStore, and ask ActivityManager about running services and free memory. The only shared
 * state is screenWidth and screenHeight, which stay 0 until updateScreenSize fills them.
 * isNetworkAvailable relies on the application object being a BaseApplication.
 */
package com.sm.videopopup.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;

import com.sm.videopopup.R;
import com.sm.videopopup.activities.SplashActivity;
import com.sm.videopopup.application.BaseApplication;

import java.util.ArrayList;

public class AppUtils {

    /**
     * Pixels from the last updateScreenSize call; nothing refreshes them, so after a rotation they
     * keep the old orientation's size until it is called again.
     */
    public static int screenWidth;
    public static int screenHeight;

    public static void updateScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static Intent createSplashIntent(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK lets a non-activity context such as a service start the splash screen;
        // CLEAR_TOP removes activities above an existing SplashActivity in the task instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Posts a notification that opens the intent on tap and then goes away. The channel is
     * created on Android 8.0 and up.
     */
    public static void showNotification(Context context, String channelId, int id, String title, String text, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the service nothing is posted and no error is reported.
        if (manager == null)
            return;
        // Channels exist only from API 26; creating one again with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        // The notification id doubles as the request code, so different ids keep separate pending
        // intents, while FLAG_UPDATE_CURRENT makes a repeated id carry the newest intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_splash)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Posting again with the same id replaces the notification already shown.
        manager.notify(id, builder.build());
    }

    /**
     * Opens this app's system settings page; the return arrives in onActivityResult with code.
     */
    public static void openAppSettings(Activity activity, int code) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, code);
    }

    /**
     * Opens the app's store page.
     */
    public static void rateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static boolean isNetworkAvailable(Context context) {
        // The cast holds only while the application object is a BaseApplication; any other
        // application class throws ClassCastException here.
        return ((BaseApplication) context.getApplicationContext()).isNetworkConnected();
    }

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null chooser title leaves the system's default title.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Paths of the videos in one MediaStore bucket; empty when the query gives no cursor.
     */
    public static ArrayList<String> getVideosInBucket(Context context, String bucketId) {
        ArrayList<String> paths = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA};
        // The bucket id is bound through the ? placeholder, and the null sort order leaves row
        // order to the provider.
        String selection = MediaStore.Video.Media.BUCKET_ID + "=?";
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, selection, new String[]{bucketId}, null);
        if (cursor != null) {
            // Throws if the provider gives no DATA column; each row's DATA value is added as
            // returned, in cursor order.
            int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            while (cursor.moveToNext())
                paths.add(cursor.getString(dataCol));
            cursor.close();
        }
        return paths;
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;
        // Matching is by fully qualified class name; on API 26 and up the call lists only the
        // caller's own services, which is all this check looks for.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * Memory the system reports as available, in MB; 0 when it cannot be read.
     */
    public static double getAvailableMemoryMb(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return 0;
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        // availMem is in bytes and 1048576 bytes make one MB, so 536870912 bytes gives 512.0.
        return memoryInfo.availMem / 1048576.0;
    }

    public static String formatTime(long ms) {
        // For example 3725000 ms gives "1:02:05" and 42000 ms gives "0:42".
        return DateUtils.formatDuration(ms);
    }

    /**
     * Shares one video through the chooser; it may be called from a service, hence the new task.
     */
    public static void shareFiles(Context context, String subject, String text, String title, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app picked in the chooser read the content uri without holding its own
        // permission for it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, title);
        // The chooser gets NEW_TASK because context may be a service, which cannot start an
        // activity into an existing task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
