/*
 * Robolectric tests that drive the home, folder and video screens over videos registered through
 * TestMedia, with permission grants, denials and results fed in through shadows. reset runs before
 * and after every test, so static state kept between tests starts fresh: LaunchHelper's click
 * gate, StandInServer, AppConfig.config and PermissionUtils' in-flight flag. loaded waits for a
 * screen's background load and then lays its list out. text and openFolder need that layout
 * because they read rows through view holders.
 */
package com.sm.videopopup;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sm.videopopup.activities.MainActivity;
import com.sm.videopopup.activities.VideoActivity;
import com.sm.videopopup.activities.VideoFolderActivity;
import com.sm.videopopup.datalayers.model.FolderModel;
import com.sm.videopopup.utils.AppConfig;
import com.sm.videopopup.utils.PermissionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/**
 * Browsing video folders and their videos behind the storage permission, and the rules it
 * rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Order matters: assertArrayEquals compares element by element, and the same order is used for
     * the results passed back.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    @After
    public void reset() throws Exception {
        LaunchHelper.enableClicks();
        StandInServer.reset();
        AppConfig.config = null;
        // Without this, a request left in flight by one test would make requestPermissions return
        // early in the next, and no request would be recorded.
        PermissionUtils.clearPermissionRequest();
    }

    @Test
    public void popUpTileAsksPermissionThenListsFoldersAndVideos() throws Exception {
        // Each row is bucket id, folder name, path and duration in ms, as the assertions below
        // read them; bucket b1 gets three videos and b2 one.
        TestMedia.registerVideos(new String[]{"b1", "Camera", "/sdcard/DCIM/a.mp4", "65000"},
                new String[]{"b2", "Movies", "/sdcard/Movies/m.mp4", "5000"},
                new String[]{"b1", "Camera", "/sdcard/DCIM/b.mp4", "3725000"},
                new String[]{"b1", "Camera", "/sdcard/DCIM/c.mp4", "42000"});
        MainActivity home = LaunchHelper.launchHome();
        ShadowActivity shadowHome = shadowOf(home);
        // Storage is not granted yet, so the tap asks for both permissions with code 2222.
        home.findViewById(R.id.llPopUpView).performClick();
        assertArrayEquals(STORAGE, shadowHome.getLastRequestedPermission().requestedPermissions);
        assertEquals(2222, shadowHome.getLastRequestedPermission().requestCode);
        // Drops everything started so far, so the assertions after the denial see only what the
        // denial leads to.
        shadowHome.clearNextStartedActivities();

        home.onRequestPermissionsResult(2222, STORAGE, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both permissions are denied, so the rationale's positive button opens this app's
        // settings page for a result, again with code 2222.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult settings = shadowHome.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.sm.videopopup", settings.intent.getDataString());
        assertEquals(2222, settings.requestCode);
        // startActivityForResult also queues the intent as the next started activity, so the same
        // intent comes out of both queues.
        assertEquals(settings.intent, shadowHome.getNextStartedActivity());

        shadowHome.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // Back from settings with storage still denied: a new rationale shows and nothing is
        // started.
        assertNotSame(rationale, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowHome.getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The same settings result, now with storage granted, opens the folder list.
        shadowHome.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Intent next = shadowHome.getNextStartedActivity();
        assertEquals(VideoFolderActivity.class.getName(), next.getComponent().getClassName());

        VideoFolderActivity folders = Robolectric.buildActivity(VideoFolderActivity.class, next).setup().get();
        // Two rows, because the three b1 videos form one folder; Camera, with 3, comes before
        // Movies, with 1.
        RecyclerView list = loaded(folders, R.id.rvVideoFolder, 2);
        assertEquals("Camera", text(list, 0, R.id.tvFolder));
        assertEquals("3 videos", text(list, 0, R.id.tvFolderCount));
        assertEquals("Movies", text(list, 1, R.id.tvFolder));
        assertEquals("1 videos", text(list, 1, R.id.tvFolderCount));

        RecyclerView videos = loaded(openFolder(folders, list, 0), R.id.rvVideo, 3);
        // Durations go through DateUtils.formatDuration. 65000 ms is 65 s, "1:05"; 3725000 ms is
        // 3725 s, one hour with 125 s left, "1:02:05"; 42000 ms is "0:42". Rows here follow
        // registration order.
        assertEquals("1:05", text(videos, 0, R.id.tvDuration));
        assertEquals("1:02:05", text(videos, 1, R.id.tvDuration));
        assertEquals("0:42", text(videos, 2, R.id.tvDuration));

        // Movies' only video is gone before the tap: its list is empty.
        TestMedia.registerVideos(new String[]{"b1", "Camera", "/sdcard/DCIM/a.mp4", "65000"});
        // The video screen reads its bucket when it opens, so the folder's stale count of 1 does
        // not matter: the list is empty and the empty view shows no_data_found.
        VideoActivity empty = openFolder(folders, list, 1);
        loaded(empty, R.id.rvVideo, 0);
        View emptyView = empty.findViewById(R.id.llEmptyViewMain);
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals(empty.getString(R.string.no_data_found), ((TextView) emptyView.findViewById(R.id.tvEmptyTitle)).getText().toString());
    }

    @Test
    public void foldersWithTheSameNameMergeKeepingTheNewest() throws Exception {
        // Buckets b1 and b2 share the name Camera; b1 has one video and b2 has two.
        TestMedia.registerVideos(new String[]{"b1", "Camera", "/sdcard/new.mp4", "1000"},
                new String[]{"b2", "Camera", "/storage/sd/old.mp4", "1000"},
                new String[]{"b2", "Camera", "/storage/sd/older.mp4", "1000"},
                new String[]{"b3", "Other", "/sdcard/o.mp4", "1000"});
        // Opens the folder screen directly with the extra the full-screen tile sets, as
        // permissionResultBranches checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoFolderActivity.class).putExtra("nameOfIntent", "videoFullMode");
        VideoFolderActivity folders = Robolectric.buildActivity(VideoFolderActivity.class, intent).setup().get();
        RecyclerView list = loaded(folders, R.id.rvVideoFolder, 2);
        assertEquals("Camera", text(list, 0, R.id.tvFolder));
        // The merged Camera row counts 1, not 3: it keeps b1's single video rather than adding
        // b2's two.
        assertEquals("1 videos", text(list, 0, R.id.tvFolderCount));
        assertEquals("Other", text(list, 1, R.id.tvFolder));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tapped row's folder travels to the next screen as the serializable folderModel
        // extra, so the kept bucket and path can be read from it.
        FolderModel kept = (FolderModel) shadowOf(folders).getNextStartedActivity().getSerializableExtra("folderModel");
        assertEquals("b1", kept.bucketImagesId);
        assertEquals("/sdcard/new.mp4", kept.getAbsolutePathOfImage());
    }

    @Test
    public void permissionResultBranches() throws Exception {
        // The controller is kept so the home screen can be recreated later in this test.
        ActivityController<MainActivity> controller = LaunchHelper.launchHomeController();
        MainActivity home = controller.get();
        // A cancelled request answers empty arrays: nothing opens and no rationale shows.
        home.onRequestPermissionsResult(2222, new String[0], new int[0]);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The answer opens the list of the tile that asked: the full-screen tile's in full-screen mode.
        home.findViewById(R.id.llFullScreenView).performClick();
        home.onRequestPermissionsResult(2222, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoFolderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("videoFullMode", next.getStringExtra("nameOfIntent"));

        // Already granted: the full-screen tile opens its list without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Remembered so assertSame below proves the tap made no new request.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Reopens LaunchHelper's click gate, which would otherwise swallow this second tap on the
        // tile.
        LaunchHelper.enableClicks();
        home.findViewById(R.id.llFullScreenView).performClick();
        assertEquals("videoFullMode", shadowOf(home).getNextStartedActivity().getStringExtra("nameOfIntent"));
        assertSame(asked, shadowOf(home).getLastRequestedPermission());

        // Home made again while the system asks: the answer still opens the tile's list.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        LaunchHelper.enableClicks();
        // Storage is denied again, so this tap starts a new request before the screen is
        // recreated.
        home.findViewById(R.id.llFullScreenView).performClick();
        home = controller.recreate().get();
        home.onRequestPermissionsResult(2222, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals("videoFullMode", shadowOf(home).getNextStartedActivity().getStringExtra("nameOfIntent"));
    }

    /**
     * The list must already be laid out by loaded, since findViewHolderForAdapterPosition returns
     * null for a row with no bound view.
     */
    private static VideoActivity openFolder(VideoFolderActivity folders, RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(folders).getNextStartedActivity();
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    /**
     * Waits for the screen's load task to fill its list with the given number of rows, then lays
     * the list out so the rows bind.
     */
    private static RecyclerView loaded(Activity activity, int listId, int rows) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        TextView emptyTitle = activity.findViewById(R.id.tvEmptyTitle);
        // Checking the title as well as the count matters for an expected count of 0: an empty
        // adapter already has 0 rows while the title still reads loading.
        assertTrue(LaunchHelper.waitFor(() -> list.getAdapter().getItemCount() == rows
                && !emptyTitle.getText().toString().equals(activity.getString(R.string.loading)), 5000));
        // An exact 1080 by 1920 pass makes the RecyclerView create and bind holders for the rows
        // that fit; without layout no holder exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(RecyclerView list, int position, int viewId) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }
}
