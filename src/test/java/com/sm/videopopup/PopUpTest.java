/*
 * Exercises the pop-up players under Robolectric: choosing rows in a folder's video list, the
 * checks before the play button starts PopUpPlayerService, the controls on each floating window,
 * and the actions sent through PopUpNotificationForeGroundService. setUp writes three 2000 ms
 * WAVs, registers them in one folder, sets 512 MB of free memory and makes bindService return the
 * notification service's binder. startPopups runs PopUpPlayerService with chosen rows, then hands
 * the notification service the start intent the pop-up service sent, so windows and notification
 * are both live. Windows are counted from the shadow window manager by their root id. tearDown
 * stops the static pop-up instance and resets the static notification flag.
 */
package com.sm.videopopup;

import static com.sm.videopopup.LaunchHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.sm.videopopup.activities.VideoActivity;
import com.sm.videopopup.datalayers.model.FolderModel;
import com.sm.videopopup.datalayers.model.VideoModel;
import com.sm.videopopup.notification.service.PopUpNotificationForeGroundService;
import com.sm.videopopup.notification.service.PopUpPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pop-up players chosen in the video list, their window controls and the notification's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class PopUpTest {
    /**
     * paths holds the three clip paths in row order; model and openVideos index into it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> paths = new ArrayList<>();
    /**
     * Created once in setUp and reused, so every window's bind and every notification action reach
     * this one instance.
     */
    private PopUpNotificationForeGroundService notification;

    @Before
    public void setUp() throws Exception {
        // The clips sit in the app's files directory under one folder, so the list shows all
        // three.
        File dir = new File(app.getFilesDir(), "clips");
        dir.mkdirs();
        String[][] rows = new String[3][];
        for (int i = 0; i < 3; i++) {
            paths.add(TestMedia.wav(dir, "clip" + i + ".wav", 2000).getPath());
            // Each row holds folder "7", "Clips", the path and a 2000 ms duration; openVideos and
            // model use the same folder values.
            rows[i] = new String[]{"7", "Clips", paths.get(i), "2000"};
        }
        TestMedia.registerVideos(rows);
        // 512 MB free passes the play checks; playNeedsOverlayGrantAndMemory lowers it to 400 for
        // the low-memory case.
        memory(512);
        notification = Robolectric.buildService(PopUpNotificationForeGroundService.class).create().get();
        // PopUpPlayerService's bindService gets this service's binder once the looper runs.
        shadowOf(app).setComponentNameAndServiceForBindService(null, notification.onBind(null));
    }

    @After
    public void tearDown() {
        // getInstance is static, so a service left from one test is stopped and destroyed here
        // before the next test starts.
        PopUpPlayerService service = PopUpPlayerService.getInstance();
        if (service != null) {
            service.stopPreviousView();
            service.onDestroy();
        }
        // IS_NOTIFICATION_OPEN is a static flag that several tests assert on, so it is reset by
        // hand.
        PopUpNotificationForeGroundService.IS_NOTIFICATION_OPEN = false;
        // Runs whatever the teardown posted, so it does not spill into the next test's looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void popUpPlayersFromSelection() throws Exception {
        VideoActivity activity = openVideos();
        RecyclerView list = activity.findViewById(R.id.rvVideo);
        // Tapping two rows selects them, which shows the play button.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        View fab = activity.findViewById(R.id.fbPlayButton);
        assertEquals(View.VISIBLE, fab.getVisibility());
        // Overlay permission is granted just before the press, so the play checks pass and the
        // service intent is sent.
        ShadowSettings.setCanDrawOverlays(true);
        fab.performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(PopUpPlayerService.class.getName(), started.getComponent().getClassName());
        // Robolectric keeps the intent unparcelled, so the activity's clearSelection empties its
        // list; the service gets the same two rows as they would arrive parcelled.
        PopUpPlayerService service = startPopups(started, 0, 1);
        // One window per selected row.
        assertEquals(2, windows().size());
        // Players prepare off the main thread; this waits up to 5 s until both report playing.
        assertTrue(waitFor(() -> playing(service) == 2, 5000));
        // Closing every window removes them all and also closes the notification.
        for (View window : windows())
            click(window, R.id.ivCloseIV);
        assertEquals(0, windows().size());
        assertFalse(PopUpNotificationForeGroundService.IS_NOTIFICATION_OPEN);
        // Closed windows no longer update their time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // ZERO from getNextScheduledTaskTime means nothing is queued after 6 s, so no time update
        // keeps rescheduling for a closed window.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** Only the window started from full screen takes its position; once the latest is closed, rotating keeps the rest. */
    @Test
    public void fullScreenStartThenMoreWindows() throws Exception {
        // A seekTo extra marks a start from full screen; row 1 gets the 1500 ms position.
        PopUpPlayerService service = startPopups(new Intent(app, PopUpPlayerService.class).putExtra("seekTo", 1500L), 1);
        // updateList adds row 2 as a second window, which starts at 0 because only the first
        // window took the seek.
        service.updateList(new ArrayList<>(Collections.singletonList(model(2))));
        assertEquals(0, service.lstSelectedList.get(1).getPlayer().getCurrentPosition());
        click(service.lstSelectedList.get(1).getView(), R.id.ivCloseIV);
        // Idles so the close completes before the configuration change is handled.
        shadowOf(Looper.getMainLooper()).idle();
        // After the latest window is closed, a configuration change keeps the remaining one.
        service.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(1, windows().size());
    }

    @Test
    public void windowControls() throws Exception {
        // Starts row 2 alone; the test works on its only player and window.
        Player player = startPopups(new Intent(app, PopUpPlayerService.class), 2).lstSelectedList.get(0).getPlayer();
        View window = windows().get(0);
        TextView right = window.findViewById(R.id.tvTimeRight);
        // Waits until the player runs and the right time label shows the clip's 2000 ms as 0:02.
        assertTrue(waitFor(() -> player.isPlaying() && "0:02".equals(right.getText().toString()), 5000));
        click(window, R.id.icPlayPause);
        assertFalse(player.getPlayWhenReady());
        click(window, R.id.icPlayPause);
        assertTrue(player.getPlayWhenReady());
        click(window, R.id.ivVolumeControl);
        assertEquals(0f, player.getVolume(), 0f);
        click(window, R.id.ivVolumeControl);
        // Unmute restores full volume, 1.0.
        assertEquals(1f, player.getVolume(), 0f);
        // One press on the repetition button leaves the player in REPEAT_MODE_OFF.
        click(window, R.id.ivRepetitionMode);
        assertEquals(Player.REPEAT_MODE_OFF, player.getRepeatMode());

        SeekBar seekBar = window.findViewById(R.id.musicSeekbar);
        // setProgress does not call onStopTrackingTouch, so the test calls it itself; progress 50
        // seeks the 2000 ms clip to 1000 ms, half its length.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(1000, player.getCurrentPosition());

        click(window, R.id.ivShare);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps a SEND intent whose stream is a content URI under the app's file provider
        // authority.
        String stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM).toString();
        assertTrue(stream, stream.startsWith("content://com.sm.videopopup.provider/"));
    }

    @Test
    public void notificationActionsActOnEveryWindow() throws Exception {
        PopUpPlayerService service = startPopups(new Intent(app, PopUpPlayerService.class), 0, 1);
        assertTrue(waitFor(() -> playing(service) == 2, 5000));
        // Pause and play from the notification act on both windows; after play, the test waits for
        // both players to report playing again.
        notificationAction("ACTION_PAUSE");
        assertEquals(0, playing(service));
        notificationAction("ACTION_PLAY");
        assertTrue(waitFor(() -> playing(service) == 2, 5000));
        // Stop closes every window and the notification.
        notificationAction("ACTION_STOP");
        assertEquals(0, windows().size());
        assertFalse(PopUpNotificationForeGroundService.IS_NOTIFICATION_OPEN);
    }

    @Test
    public void selectionLimitAndBack() throws Exception {
        // Three windows already running leave room for two more.
        PopUpPlayerService service = Robolectric.buildService(PopUpPlayerService.class).create().get();
        // Three models added straight to the service's list count as three windows already open.
        for (int i = 0; i < 3; i++)
            service.lstSelectedList.add(model(i));
        VideoActivity activity = openVideos();
        RecyclerView list = activity.findViewById(R.id.rvVideo);
        View fab = activity.findViewById(R.id.fbPlayButton);
        // Three running plus two selected make five, so the third tap shows the maximum toast.
        for (int i = 0; i < 3; i++)
            list.getChildAt(i).performClick();
        assertEquals(app.getString(R.string.maximum_5_popup_is_allowed), ShadowToast.getTextOfLatestToast());
        // A selected row still deselects at the cap, which frees a place.
        list.getChildAt(0).performClick();
        // Row 2 is then taken without a second toast, because deselecting row 0 freed a place.
        list.getChildAt(2).performClick();
        assertEquals(1, ShadowToast.shownToastCount());

        // With rows selected, back clears the selection and hides the play button instead of
        // leaving the screen.
        activity.onBackPressed();
        waitFor(() -> false, 500);
        assertEquals(View.GONE, fab.getVisibility());
        assertFalse(activity.isFinishing());

        // Five running windows allow none.
        service.lstSelectedList.add(model(0));
        service.lstSelectedList.add(model(1));
        // With five windows running, even a single tap only shows the toast.
        list.getChildAt(0).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        // With nothing selected, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playNeedsOverlayGrantAndMemory() throws Exception {
        VideoActivity activity = openVideos();
        ((RecyclerView) activity.findViewById(R.id.rvVideo)).getChildAt(0).performClick();
        activity.findViewById(R.id.fbPlayButton).performClick();
        // Without overlay permission, the play button shows a dialog about going to settings; its
        // positive button opens the overlay permission screen for a result.
        assertEquals(app.getString(R.string.we_are_navigate_you_to_setting_activity_for_grant_overlay_permission), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // 400 MB free fails the memory check.
        memory(400);
        waitFor(() -> false, 100); // ButterKnife takes clicks again once the looper ran
        activity.findViewById(R.id.fbPlayButton).performClick();
        assertEquals(app.getString(R.string.low_memory_message), dialogMessage());
        // The low-memory dialog shows and no service starts.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void progressMath() {
        // The expected values fit whole-second arithmetic truncated toward zero: 37% of 125 s is
        // 46.25 s, returned as 46000 ms; 46900 and 125500 ms are 46 and 125 s, and 46/125 is
        // 36.8%, which gives 36.
        assertEquals(46000, new PopUpPlayerService().progressToTimer(37, 125500));
        assertEquals(36, new PopUpPlayerService().getProgressPercentage(46900, 125500));
    }

    private VideoActivity openVideos() throws Exception {
        // In videoPopUp mode, row taps toggle selection for pop-ups, as the other tests rely on.
        Intent intent = new Intent(app, VideoActivity.class).putExtra("nameOfIntent", "videoPopUp")
                .putExtra("folderModel", new FolderModel("7", "Clips", paths.get(0)));
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvVideo);
        // Waits up to 5 s for all three rows to be bound before any test taps them.
        assertTrue(waitFor(() -> list.getChildCount() == 3, 5000));
        return activity;
    }

    private PopUpPlayerService startPopups(Intent intent, int... rows) throws Exception {
        ArrayList<VideoModel> models = new ArrayList<>();
        for (int row : rows)
            models.add(model(row));
        // The rows go in as a parcelable list under listOfSelectedItem, the key the service reads.
        intent.putParcelableArrayListExtra("listOfSelectedItem", models);
        PopUpPlayerService service = Robolectric.buildService(PopUpPlayerService.class, intent).create().startCommand(0, 1).get();
        // Robolectric lists each bindService intent among the started services.
        Intent start = shadowOf(app).getNextStartedService();
        // Robolectric also records each bindService intent as a started service; those carry no
        // action, so they are skipped until the intent with an action.
        while (start.getAction() == null)
            start = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services, so that intent is handed to the notification
        // service by hand, which opens the notification.
        notification.onStartCommand(start, 0, 1);
        // Runs the looper for about 100 ms so the bind callback delivers the binder.
        waitFor(() -> false, 100);
        assertTrue(PopUpNotificationForeGroundService.IS_NOTIFICATION_OPEN);
        return service;
    }

    private VideoModel model(int row) {
        // Ids are row + 1, so row 0 has id "1"; folder "7" and "Clips" match the registered rows,
        // and "0:02" is the 2000 ms length.
        return new VideoModel(String.valueOf(row + 1), paths.get(row), "7", "Clips", true, "0:02");
    }

    private static String dialogMessage() {
        // Reads the platform message view of the latest dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(View window, int id) {
        window.findViewById(id).performClick();
    }

    private void notificationAction(String action) {
        // Sends the action as a new start command to the same notification service, the way the
        // notification's buttons reach it.
        notification.onStartCommand(new Intent(app, PopUpNotificationForeGroundService.class).setAction(action), 0, 2);
    }

    private static int playing(PopUpPlayerService service) {
        // Counts the selected models whose player is playing at this moment.
        int count = 0;
        for (VideoModel model : service.lstSelectedList)
            count += model.getPlayer().isPlaying() ? 1 : 0;
        return count;
    }

    private List<View> windows() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = new ArrayList<>();
        // Only views whose root id is clMain count as pop-up windows; any other view added to the
        // window manager is ignored.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews())
            if (view.getId() == R.id.clMain)
                windows.add(view);
        return windows;
    }

    private void memory(int mb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // The L suffix makes the multiplication long; in int arithmetic, 2048 MB or more would
        // overflow.
        info.availMem = mb * 1048576L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }
}
