package com.sm.videopopup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.sm.videopopup.activities.MainActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Starts the app as a launcher does and runs the main looper while real threads (network, store
 * check) finish their work.
 */
public final class LaunchHelper {
    private LaunchHelper() {
    }

    /**
     * Sends the launcher intent to the activity that declares it and follows the splash to home.
     */
    public static MainActivity launchHome() throws Exception {
        return launchHomeController().get();
    }

    /**
     * As launchHome, but hands back the controller, so a test can make home again.
     */
    public static ActivityController<MainActivity> launchHomeController() throws Exception {
        enableClicks();
        StandInServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle(500);
        return home;
    }

    /**
     * Taps the first row of the screen's list once it shows, and returns the intent that the tap started.
     */
    public static Intent tapFirstRow(Activity screen, int listId) throws InterruptedException {
        RecyclerView list = screen.findViewById(listId);
        assertTrue(waitFor(() -> list.getChildCount() > 0, 5000));
        list.getChildAt(0).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * ButterKnife's click debounce re-enables through a main-looper post that the end of a test may
     * drop; this enables clicks again.
     */
    public static void enableClicks() throws ReflectiveOperationException {
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
    }

    /**
     * Runs the main looper for about the given real time, so callbacks posted from other threads land.
     */
    public static void idle(long millis) throws InterruptedException {
        waitFor(() -> false, millis);
    }

    /**
     * Runs the main looper until the condition holds; false when it did not within the time.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return condition.getAsBoolean();
    }
}
