/*
 * Drives the app from the launcher intent to the home screen under Robolectric, with the installer
 * package set first, and checks what home does with it. The checks cover the in-app icon and
 * drawer item, each drawer menu action, and the back press that leads to the exit screen. Each
 * test launches through launchFrom, which must set the installer before LaunchHelper starts the
 * splash, because the stored flag and what home shows follow it. Drawer items are taken straight
 * from the NavigationView menu and handed to the activity's selection handler. Started intents are
 * read one at a time from the shadow activity's queue, and tearDown clears StandInServer and the
 * static AppConfig.config.
 */
package com.sm.videopopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.sm.videopopup.activities.ExitActivity;
import com.sm.videopopup.activities.LicenseDetailActivity;
import com.sm.videopopup.activities.MainActivity;
import com.sm.videopopup.datalayers.storage.AppPref;
import com.sm.videopopup.utils.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.StandInServer;

/**
 * The start, the drawer menu and the exit, from the launcher intent on.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Store page URI for this app's own package; assertStore expects both store intents, from rate
     * and from check update, to carry exactly this data string.
     */
    private static final String MARKET = "market://details?id=com.sm.videopopup";

    /**
     * Runs after each test; AppConfig.config is a static field, so leaving it set would carry one
     * test's loaded config into the next.
     */
    @After
    public void tearDown() {
        StandInServer.reset();
        AppConfig.config = null;
    }

    /**
     * Sets the installer package on Robolectric's package manager before launching, so the
     * splash-to-home start-up already sees it when it stores the flag and sets up home.
     */
    private static MainActivity launchFrom(String installer) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), installer);
        return LaunchHelper.launchHome();
    }

    @Test
    public void launcherFromStoreReachesHomeWithInAppIcon() throws Exception {
        // With the store installer package, home stores IS_FROM_PLAY_STORE as true; the false
        // default passed to getValue means a true result proves the value was written.
        MainActivity home = launchFrom("com.android.vending");
        assertTrue(AppPref.getInstance(home).getValue("IS_FROM_PLAY_STORE", false));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivInApp).getVisibility());
        assertTrue(menu(home, R.id.nav_InApp).isVisible());
    }

    /** Any other installer stores false, and home hides the in-app icon and drawer item. */
    @Test
    public void installerElsewhereHidesInApp() throws Exception {
        MainActivity home = launchFrom("com.amazon.venezia");
        // The default here is true, so reading false shows the launch wrote false rather than
        // leaving the key unset.
        assertFalse(AppPref.getInstance(home).getValue("IS_FROM_PLAY_STORE", true));
        assertEquals(View.GONE, home.findViewById(R.id.ivInApp).getVisibility());
        assertFalse(menu(home, R.id.nav_InApp).isVisible());
    }

    @Test
    public void drawerMenuItemsDoWhatTheyName() throws Exception {
        MainActivity home = launchFrom("com.android.vending");
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The settings icon opens the drawer, but its open state only settles after the slide
        // animation, which drawFrames advances.
        home.findViewById(R.id.ivSetting).performClick();
        drawFrames(home);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Rate: the dialog's button sends the store intent for this package; the drawer closes.
        select(home, R.id.nav_RateApp);
        // Rate shows an AlertDialog; its positive button both starts the store intent and
        // dismisses the dialog.
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only
        // intents started after this one.
        assertStore(shadowOf(home).getNextStartedActivity());
        assertFalse(rate.isShowing());
        // Frames again so the closing slide finishes before the drawer state is read.
        drawFrames(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Share: a chooser of the share text.
        select(home, R.id.nav_ShareApp);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent in EXTRA_INTENT, and that inner intent carries the
        // share text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(home.getString(R.string.share_app_msg), send.getStringExtra(Intent.EXTRA_TEXT));

        // Licence: the licence screen opens with the licence text.
        select(home, R.id.nav_Licence);
        Intent licence = shadowOf(home).getNextStartedActivity();
        assertEquals(LicenseDetailActivity.class.getName(), licence.getComponent().getClassName());
        // Builds the licence screen from the captured intent, as the system would, to check what
        // it displays.
        Activity screen = Robolectric.buildActivity(LicenseDetailActivity.class, licence).setup().get();
        assertEquals(home.getString(R.string.license_text),
                ((TextView) screen.findViewById(R.id.tvLicense)).getText().toString());

        // Check update: the store intent.
        select(home, R.id.nav_Check_Update);
        assertStore(shadowOf(home).getNextStartedActivity());

        // Offline, Privacy shows the no-internet dialog and opens nothing.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        select(home, R.id.nav_Privacy);
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        assertEquals(home.getString(R.string.no_internet_message),
                ((TextView) offline.findViewById(android.R.id.message)).getText().toString());
        // Null means Privacy started nothing, since the earlier intents were already taken off the
        // queue.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backOnHomeOpensExitWhoseButtonsFinishIt() throws Exception {
        MainActivity home = launchFrom("com.android.vending");
        // Back on home starts ExitActivity instead of finishing home.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());

        // Each button gets a fresh ExitActivity built from the same intent, so the No and Yes
        // checks share no state.
        ExitActivity stay = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        stay.findViewById(R.id.btnExitNo).performClick();
        assertTrue(stay.isFinishing());
        // No closes only the exit screen; home stays alive.
        assertFalse(home.isFinishing());

        ExitActivity leave = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        leave.findViewById(R.id.btnExitYes).performClick();
        assertTrue(leave.isFinishing());
    }

    /**
     * Looks up a drawer item by id in the NavigationView's menu, whether or not the item is
     * visible.
     */
    private static MenuItem menu(MainActivity home, int id) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /**
     * Calls the activity's selection handler directly instead of tapping the drawer row, so no
     * touch or animation is needed.
     */
    private static void select(MainActivity home, int id) {
        home.onNavigationItemSelected(menu(home, id));
    }

    /**
     * Store intents must be ACTION_VIEW on the MARKET URI.
     */
    private static void assertStore(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(MARKET, intent.getDataString());
    }

    /** Draws frames so the drawer's slide runs. */
    private static void drawFrames(Activity activity) throws InterruptedException {
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws when either
        // side is 0, so the activity must already be laid out.
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty steps of 16 ms run about 640 ms of looper time, with a draw after every step so
        // the drawer's animation moves on.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }
}
