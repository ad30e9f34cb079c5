/*
 * Drives home through the remove-ads purchase, the app center and the server's status switch,
 * while StandInServer and BillingStandIn decide what the outside services answer. reset runs both
 * before and after every test, so served content, the paid flag and queued main-looper work never
 * carry from one test to the next. Each test sets prefs, the paid flag or served answers before
 * launching home. ads and category build the JSON served for the app's package. dialog() returns
 * Robolectric's latest dialog, so a test can press buttons in dialogs that the activity opened.
 */
package com.sm.videopopup;

import static com.sm.videopopup.LaunchHelper.launchHome;
import static com.sm.videopopup.LaunchHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.sm.videopopup.activities.AdvertisementActivity;
import com.sm.videopopup.activities.DemoActivity;
import com.sm.videopopup.activities.MainActivity;
import com.sm.videopopup.datalayers.storage.AppPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import billing.BillingStandIn;
import server.StandInServer;

/** The remove-ads purchase, the app center and the server's status switch. */
@RunWith(RobolectricTestRunner.class)
public class StoreServicesTest {
    private Application app;

    @Before
    @After
    public void reset() {
        // The application is fetched on each run because Robolectric sets up a fresh application
        // for every test.
        app = RuntimeEnvironment.getApplication();
        StandInServer.reset();
        // Unpaid is the default, so a purchase answers 1, the user-canceled result, unless a test
        // opts in.
        BillingStandIn.setPaid(false);
        // ButterKnife takes no click until the main looper re-enables it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity launchFromStore() throws Exception {
        // Purchase tests launch through here, with the installer of the app's own package set to
        // the Play Store's package name before home starts.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        return launchHome();
    }

    private AppPref pref() {
        return AppPref.getInstance(app);
    }

    private static Menu menu(MainActivity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String ads(boolean error, boolean changed) {
        return "{\"isError\":" + error + ",\"data\":[" + category("Games", "A") + "," + category("Tools", "B")
                + "],\"changeStatus\":{\"description\":\"Moved\",\"buttonText\":\"Get it\","
                + "\"playStoreUrl\":\"market://details?id=new\",\"isStatusChanged\":" + changed + "}}";
    }

    private static String category(String name, String ad) {
        return "{\"categoryName\":\"" + name + "\",\"adsOfThisCategory\":[{\"appName\":\"" + ad
                + "\",\"appLogo\":\"http://ads.example/" + ad + ".png\",\"playStoreUrl\":\"market://details?id=" + ad + "\"}]}";
    }

    /** Home has its server answer once it stored the status it carries. */
    private MainActivity launchServed() throws Exception {
        MainActivity home = launchHome();
        // Polls the "app_pref" preferences file for the isStatusChanged key for up to 5000 ms; the
        // assert fails the test at once if the key never shows up.
        assertTrue(waitFor(() -> app.getSharedPreferences("app_pref", 0).contains("isStatusChanged"), 5000));
        return home;
    }

    @Test
    public void unpaidPurchaseShowsItsMessageAndKeepsAds() throws Exception {
        MainActivity home = launchFromStore();
        View inApp = home.findViewById(R.id.ivInApp);
        assertEquals(View.VISIBLE, inApp.getVisibility());
        inApp.performClick();
        // Confirms the purchase dialog; with the paid flag false, the billing answer is 1, which
        // the toast reports.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Purchase not completed (response 1).", ShadowToast.getTextOfLatestToast());
        // A canceled purchase changes nothing: the stored flag stays false and the icon stays
        // visible.
        assertFalse(pref().getValue("REMOVE_ADS_KEY", false));
        assertEquals(View.VISIBLE, inApp.getVisibility());
    }

    @Test
    public void paidPurchaseRemovesAdsAndTheirEntries() throws Exception {
        // The consent and EEA flags are set before launch so the Consent menu entry shows, which
        // lets the test prove that a completed purchase hides it.
        pref().setValue("ADS_CONSENT_SET_KEY", true);
        pref().setValue("EEA_USER", true);
        BillingStandIn.setPaid(true);
        MainActivity home = launchFromStore();
        assertTrue(menu(home).findItem(R.id.nav_Consent).isVisible());
        home.findViewById(R.id.ivInApp).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short idle runs before the checks on prefs, views and menu entries.
        LaunchHelper.idle(100);
        assertTrue(pref().getValue("REMOVE_ADS_KEY", false));
        assertEquals(View.GONE, home.findViewById(R.id.ivInApp).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.flNativeAd).getVisibility());
        assertFalse(menu(home).findItem(R.id.nav_InApp).isVisible());
        assertFalse(menu(home).findItem(R.id.nav_Consent).isVisible());

        // Ad-free, the app-center icon asks for a rating instead.
        home.findViewById(R.id.ivAppCenter).performClick();
        assertEquals(app.getString(R.string.rate_title), ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        // No started activity means the ad-free tap only opened the rating dialog and not the app
        // center.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void inAppIconOfflineShowsNoInternet() throws Exception {
        // A null active network makes the device look offline before home launches.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity home = launchFromStore();
        home.findViewById(R.id.ivInApp).performClick();
        assertEquals(app.getString(R.string.no_internet_message), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void appCenterListsServedAdsAndOpensTheTappedOne() throws Exception {
        StandInServer.serveAds(app.getPackageName(), ads(false, false));
        MainActivity home = launchServed();
        home.findViewById(R.id.ivAppCenter).performClick();
        // Robolectric records started activities but does not run them, so the intent home sent is
        // replayed into a real AdvertisementActivity.
        AdvertisementActivity center = Robolectric.buildActivity(AdvertisementActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = center.findViewById(R.id.rvAds);
        // Waits up to 2000 ms for both served ads to be bound, in served order: A first, then B.
        assertTrue(waitFor(() -> list.getChildCount() == 2, 2000));
        assertEquals("A", ((TextView) list.getChildAt(0).findViewById(R.id.tvAdvAppName)).getText().toString());
        assertEquals("B", ((TextView) list.getChildAt(1).findViewById(R.id.tvAdvAppName)).getText().toString());
        // Tapping the second row must send a VIEW intent carrying B's store URL, exactly as
        // served.
        list.getChildAt(1).performClick();
        Intent store = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=B", store.getDataString());
    }

    @Test
    public void changedStatusOpensDemoWithItsStoreButton() throws Exception {
        StandInServer.serveAds(app.getPackageName(), ads(false, true));
        MainActivity home = launchServed();
        // With isStatusChanged true, home must finish within 2000 ms and leave a started
        // DemoActivity intent behind.
        assertTrue(waitFor(home::isFinishing, 2000));
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Moved", ((TextView) demo.findViewById(R.id.tvDemoDescription)).getText().toString());
        Button action = demo.findViewById(R.id.btnDemoAction);
        assertEquals("Get it", action.getText().toString());
        action.performClick();
        Intent store = shadowOf(demo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=new", store.getDataString());
    }

    @Test
    public void noStatusOrAnErrorAnswerLeavesHomeAsItIs() throws Exception {
        // First case: the answer has no changeStatus at all, so home must neither finish nor start
        // anything.
        StandInServer.serveAds(app.getPackageName(), "{\"isError\":false,\"data\":[]}");
        MainActivity home = launchServed();
        LaunchHelper.idle(100);
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Second case: an error answer that still carries a changed status; home is launched again
        // and, after a 1000 ms idle, must still neither finish nor start anything.
        StandInServer.serveAds(app.getPackageName(), ads(true, true));
        home = launchHome();
        LaunchHelper.idle(1000);
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
