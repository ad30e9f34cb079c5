/*
 * Tests home's store version check against store listings served by StandInServer. reset clears
 * the served listings and AppConfig.config before and after every test. An update dialog is
 * recognised by its message starting with "Version ". Cases that show no dialog are confirmed
 * through logs tagged isPublish and VersionChecker instead. The last test calls
 * VersionChecker.check directly with a hand-made PackageInfo and reads the isNewer flag from its
 * callback.
 */
package com.sm.videopopup.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sm.videopopup.LaunchHelper;
import com.sm.videopopup.activities.MainActivity;
import com.sm.videopopup.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

import server.StandInServer;

/** The store version check on home. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private static final String PKG = "com.sm.videopopup";

    @Before
    @After
    public void reset() {
        StandInServer.reset();
        // AppConfig.config is a static field and so outlives a test; nulling it keeps one test's
        // config from reaching the next.
        AppConfig.config = null;
    }

    @Test
    public void newerStoreVersionShowsUpdateDialogThatOpensStore() throws Exception {
        StandInServer.serveStoreListing(PKG, "1.1", "May 2, 2024");
        MainActivity home = LaunchHelper.launchHome();
        assertTrue(LaunchHelper.waitFor(() -> updateMessage() != null, 5000));
        assertTrue(updateMessage().contains("1.1"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + PKG, store.getDataString());
        assertTrue(home.isFinishing());
    }

    @Test
    public void sameVersionOrUnreachableStoreShowsNoDialog() throws Exception {
        // Same version: the check calls back (logged by home) with nothing newer.
        StandInServer.serveStoreListing(PKG, "1.0", "May 2, 2024");
        MainActivity home = LaunchHelper.launchHome();
        // Home logs the callback's result under isPublish; a first message of "false" means the
        // listing was not newer.
        assertTrue(LaunchHelper.waitFor(() -> !ShadowLog.getLogsForTag("isPublish").isEmpty(), 5000));
        assertEquals("false", ShadowLog.getLogsForTag("isPublish").get(0).msg);
        assertNull(updateMessage());

        // Unreachable: nothing served, the read fails and home stays without a dialog.
        StandInServer.reset();
        ShadowLog.clear();
        home = LaunchHelper.launchHome();
        // A VersionChecker log marks the failed read; the extra 200 ms idle gives any late dialog
        // time to show before asserting that none did.
        assertTrue(LaunchHelper.waitFor(() -> !ShadowLog.getLogsForTag("VersionChecker").isEmpty(), 5000));
        LaunchHelper.idle(200);
        assertNull(updateMessage());
        // No isPublish log means the callback was never reached on the failed read.
        assertTrue(ShadowLog.getLogsForTag("isPublish").isEmpty());
        assertFalse(home.isFinishing());
    }

    @Test
    public void storeVersionPartsCompareAsNumbers() throws Exception {
        // This test launches no activity, so it starts the server itself before serving the
        // listing.
        StandInServer.start();
        // "1.10" against "1.9" sorts lower as text, but compared part by part as numbers 10 beats
        // 9, so isNewer must be true.
        StandInServer.serveStoreListing(PKG, "1.10", "May 2, 2024");
        PackageInfo installed = new PackageInfo();
        installed.versionName = "1.9";
        // The callback may come on another thread; the AtomicReference carries the result across,
        // and null means no answer yet.
        AtomicReference<Boolean> newer = new AtomicReference<>();
        new VersionChecker(RuntimeEnvironment.getApplication()).check(installed, (info, version, date, isNewer) -> newer.set(isNewer));
        assertTrue(LaunchHelper.waitFor(() -> newer.get() != null, 5000));
        assertTrue(newer.get());
    }

    /** The message of the showing update dialog, or null when none shows. */
    private static String updateMessage() {
        // Scans every dialog shown so far and returns the message of the first one still showing
        // whose text starts with "Version ".
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && message.getText().toString().startsWith("Version "))
                return message.getText().toString();
        }
        return null;
    }
}
