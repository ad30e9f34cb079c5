/*
 * Robolectric tests of the consent flow. The consent config served by StandInServer decides
 * whether home shows a choice dialog, where the privacy page points and whether the drawer's
 * Consent item shows. The choice then decides the native ad on home. Further checks cover
 * interstitials on the folder and player screens. The config fetch and the choice post finish
 * later, so the tests poll with waitFor for up to 5000 ms.
 */
package com.sm.videopopup;

import static com.sm.videopopup.LaunchHelper.launchHome;
import static com.sm.videopopup.LaunchHelper.tapFirstRow;
import static com.sm.videopopup.LaunchHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.navigation.NavigationView;
import com.sm.videopopup.activities.MainActivity;
import com.sm.videopopup.activities.PlayVideoInExoPlayer;
import com.sm.videopopup.activities.PrivacyPolicyActivity;
import com.sm.videopopup.activities.VideoActivity;
import com.sm.videopopup.activities.VideoFolderActivity;
import com.sm.videopopup.datalayers.storage.AppPref;
import com.sm.videopopup.notification.service.PopUpPlayerService;
import com.sm.videopopup.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

import server.StandInServer;

/** The privacy page, the consent choice and the ads around the screens. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAdsTest {
    /**
     * Each privacy test appends a path to this base, so the two fetches can be told apart.
     */
    private static final String PP = "http://consent.example:8081/pp";
    /**
     * A per-test directory for the generated clip, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    @After
    public void reset() {
        StandInServer.reset();
        AppConfig.config = null;
        // Turned off so a test that makes ad loads fail does not affect the next.
        AudienceNetworkAds.setFailLoads(false);
        // ButterKnife takes no click until the main looper re-enables it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void serveConsent(boolean eea, String url) {
        // A body with status true, data.isEea and data.account.urlPp; isEea true is what makes
        // home ask for a choice.
        StandInServer.serveConsent("{\"status\":true,\"data\":{\"isEea\":" + eea + ",\"account\":{\"urlPp\":\"" + url + "\"}}}");
    }

    private static boolean pref(String key) {
        // Reads the stored flag with false as default, so a key never set reads false.
        return AppPref.getInstance(RuntimeEnvironment.getApplication()).getValue(key, false);
    }

    private static Menu menu(MainActivity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Taps a button of the latest dialog, which must be an AlertDialog that has that button.
     */
    private static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void privacyItemOpensTheServedPolicy() throws Exception {
        serveConsent(false, PP + "/one");
        MainActivity home = launchHome();
        assertTrue(waitFor(() -> AppConfig.config != null, 5000));
        assertEquals(PP + "/one", openPrivacy(home));
        // With the config cleared, the privacy item fetches again, so the newly served body's /two
        // path is opened.
        AppConfig.config = null;
        serveConsent(false, PP + "/two");
        assertEquals(PP + "/two", openPrivacy(home));
    }

    private static String openPrivacy(MainActivity home) throws Exception {
        home.onNavigationItemSelected(menu(home).findItem(R.id.nav_Privacy));
        // The privacy screen starts only after the fetch, so the test polls for it.
        assertTrue(waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 5000));
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The policy page is whatever URL the wvAll WebView loaded.
        return shadowOf((WebView) page.findViewById(R.id.wvAll)).getLastLoadedUrl();
    }

    @Test
    public void eeaUserChoosesAndHomeShowsTheAd() throws Exception {
        serveConsent(true, PP);
        MainActivity home = launchHome();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        FrameLayout ad = home.findViewById(R.id.flNativeAd);
        // Until a choice is made, the native ad container stays hidden.
        assertEquals(View.GONE, ad.getVisibility());

        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitFor(() -> StandInServer.postedChoices().size() == 1, 5000));
        // The positive button sends the personalized choice, stores ADS_CONSENT_SET_KEY, shows the
        // native ad and shows the Consent item in the drawer.
        assertTrue(StandInServer.postedChoices().get(0).contains("\"personalized\""));
        assertTrue(pref("ADS_CONSENT_SET_KEY"));
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Sponsored: video_popup_native", ((TextView) ad.getChildAt(0)).getText().toString());
        assertTrue(menu(home).findItem(R.id.nav_Consent).isVisible());

        // The drawer's Consent item asks again with the kept config.
        home.onNavigationItemSelected(menu(home).findItem(R.id.nav_Consent));
        // The negative button sends the non_personalized choice as a second post.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(waitFor(() -> StandInServer.postedChoices().size() == 2, 5000));
        assertTrue(StandInServer.postedChoices().get(1).contains("non_personalized"));
    }

    @Test
    public void nonEeaUserHasConsentSetWithoutDialog() throws Exception {
        serveConsent(false, PP);
        MainActivity home = launchHome();
        // Outside the EEA the consent key is set on its own: no dialog, no post, no Consent item,
        // and the ad shows.
        assertTrue(waitFor(() -> pref("ADS_CONSENT_SET_KEY"), 5000));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(StandInServer.postedChoices().isEmpty());
        assertFalse(menu(home).findItem(R.id.nav_Consent).isVisible());
        assertEquals(View.VISIBLE, home.findViewById(R.id.flNativeAd).getVisibility());
    }

    @Test
    public void failedAdHidesItsContainerAndFolderAndPlayerShowInterstitials() throws Exception {
        // Consent is preset, so no dialog shows; with loads failing, the home ad container is
        // hidden.
        AppPref.getInstance(RuntimeEnvironment.getApplication()).setValue("ADS_CONSENT_SET_KEY", true);
        AudienceNetworkAds.setFailLoads(true);
        MainActivity home = launchHome();
        assertEquals(View.GONE, home.findViewById(R.id.flNativeAd).getVisibility());

        AudienceNetworkAds.setFailLoads(false);
        // Granted up front, so the pop-up tile opens the folder list without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.llPopUpView).performClick();
        VideoFolderActivity folders = Robolectric.buildActivity(VideoFolderActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Back is pressed only after this pause, and must then show an interstitial dialog.
        LaunchHelper.idle(100);
        folders.onBackPressed();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial != null && interstitial.isShowing());

        // Full screen: the folder tap shows one, and once it is dismissed, back from the player another.
        File clip = TestMedia.wav(tmp.getRoot(), "clip.wav", 1000);
        TestMedia.registerVideos(new String[]{"b1", "Clips", clip.getPath(), "1000"});
        // Dismissing each interstitial before the next step means a dialog found showing later was
        // opened by that step.
        interstitial.dismiss();
        home.findViewById(R.id.llFullScreenView).performClick();
        folders = Robolectric.buildActivity(VideoFolderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Opening the folder in full-screen mode shows an interstitial along with the video list.
        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class, tapFirstRow(folders, R.id.rvVideoFolder)).setup().get();
        interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        interstitial.dismiss();
        PlayVideoInExoPlayer player = Robolectric.buildActivity(PlayVideoInExoPlayer.class, tapFirstRow(videos, R.id.rvVideo)).setup().get();
        player.onBackPressed();
        // A different dialog from the one dismissed proves that back from the player opened a new
        // interstitial.
        assertNotSame(interstitial, ShadowDialog.getLatestDialog());
        interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());

        // No interstitial while a pop-up player runs.
        ActivityManager.RunningServiceInfo popUp = new ActivityManager.RunningServiceInfo();
        // A running PopUpPlayerService entry, which a class-name match on running services will
        // find.
        popUp.service = new ComponentName(home, PopUpPlayerService.class);
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(popUp));
        // A fresh folder screen from the same intent, so its back press runs the check again.
        folders = Robolectric.buildActivity(VideoFolderActivity.class, folders.getIntent()).setup().get();
        LaunchHelper.idle(100);
        folders.onBackPressed();
        // The latest dialog is still the earlier interstitial, so no new one was shown.
        assertSame(interstitial, ShadowDialog.getLatestDialog());
    }
}
