/*
 * Drives the full-screen ExoPlayer screen under Robolectric along the path a user takes. open
 * builds a folder's video list in full-screen mode with one generated WAV, taps its row and builds
 * PlayVideoInExoPlayer from the started intent. The tests then press the screen's buttons and read
 * back the player's state, the button icons, the requested orientation, the system brightness, and
 * the dialogs or pop-up service the pop-up button leads to. Clicks go through click, which runs
 * the main looper briefly so posted updates land before the asserts. The activity controller is
 * kept so configuration changes can be sent, and tearDown resets the static overlay permission
 * flag in ShadowSettings.
 */
package com.sm.videopopup;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sm.videopopup.activities.PlayVideoInExoPlayer;
import com.sm.videopopup.activities.VideoActivity;
import com.sm.videopopup.datalayers.model.FolderModel;
import com.sm.videopopup.datalayers.model.VideoModel;
import com.sm.videopopup.notification.service.PopUpPlayerService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.List;

/**
 * The full-screen player opened from a folder's video list, and the rules of its controls.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Holds the generated WAV; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by open; turnDevice needs the controller to deliver configuration changes to the same
     * screen.
     */
    private ActivityController<PlayVideoInExoPlayer> controller;
    private PlayVideoInExoPlayer screen;
    private File video;

    @After
    public void tearDown() {
        ShadowSettings.setCanDrawOverlays(false);
    }

    /** Lists a folder holding one WAV in full-screen mode, taps its row and opens the started player. */
    private SimpleExoPlayer open() throws Exception {
        // The same "b1" and "Clips" values go into the registered row and the FolderModel, and the
        // row's path is the WAV just written.
        video = TestMedia.wav(tmp.getRoot(), "clip.wav", 3000);
        TestMedia.registerVideos(new String[]{"b1", "Clips", video.getPath(), "3000"});
        // nameOfIntent "videoFullMode" makes the row tap open the full-screen player, which the
        // class check below confirms.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("nameOfIntent", "videoFullMode")
                .putExtra("folderModel", new FolderModel("b1", "Clips", video.getPath()));
        VideoActivity list = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        Intent next = LaunchHelper.tapFirstRow(list, R.id.rvVideo);
        assertEquals(PlayVideoInExoPlayer.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(PlayVideoInExoPlayer.class, next).setup();
        screen = controller.get();
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) screen.findViewById(R.id.vvSimpleExoPlayer)).getPlayer();
        // ExoPlayer prepares off the main thread, so this runs the looper for up to 5 s of real
        // time until the player reports READY, and fails otherwise.
        assertTrue(LaunchHelper.waitFor(() -> player.getPlaybackState() == Player.STATE_READY, 5000));
        return player;
    }

    private void click(int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        // A condition that is never true makes waitFor only run the looper for about 30 ms, so
        // effects the click posted happen first.
        LaunchHelper.waitFor(() -> false, 30);
    }

    private int icon(int id) {
        // getCreatedFromResId gives the drawable resource the image was made from, so icons can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void turnDevice(int orientation) {
        // Copies the current configuration, so the change sent to the activity differs only in
        // orientation.
        Configuration config = new Configuration(screen.getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
    }

    @Test
    public void fullScreenPlayerPlaysPausesAndReleasesOnBack() throws Exception {
        SimpleExoPlayer player = open();
        // Opening the player asks for landscape at once.
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        click(R.id.exo_play);
        assertTrue(player.getPlayWhenReady());
        click(R.id.exo_pause);
        assertFalse(player.getPlayWhenReady());
        screen.onBackPressed();
        // Back releases the player, which leaves it IDLE, and finishes the screen.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertTrue(screen.isFinishing());
    }

    /** All and one (OFF) alternate with their icons; in OFF the play button toggles play/pause and restarts an ended video. */
    @Test
    public void repeatButtonSwitchesAllAndOne() throws Exception {
        SimpleExoPlayer player = open();
        // The player opens in REPEAT_MODE_ALL with the play-all icon.
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
        assertEquals(R.drawable.ic_play_all_full, icon(R.id.exo_repeat_type));
        click(R.id.exo_repeat_type);
        assertEquals(Player.REPEAT_MODE_OFF, player.getRepeatMode());
        assertEquals(R.drawable.ic_play_single_full, icon(R.id.exo_repeat_type));
        View play = screen.findViewById(R.id.exo_play);
        // In OFF mode the play button toggles playWhenReady: the first press plays, the second
        // pauses.
        play.performClick();
        assertTrue(player.getPlayWhenReady());
        play.performClick();
        assertFalse(player.getPlayWhenReady());
        play.performClick();
        // A third press plays the 3000 ms clip through; with repeat off it reaches ENDED within
        // the 5 s wait.
        assertTrue(LaunchHelper.waitFor(() -> player.getPlaybackState() == Player.STATE_ENDED, 5000));
        // Pressing play on an ended video seeks back to 0 and plays again.
        play.performClick();
        assertEquals(0, player.getCurrentPosition());
        assertTrue(player.getPlayWhenReady());
        click(R.id.exo_repeat_type);
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
        assertEquals(R.drawable.ic_play_all_full, icon(R.id.exo_repeat_type));
        // Set from outside to ONE, the button still goes to ALL, so a press from OFF or from ONE
        // yields ALL.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        click(R.id.exo_repeat_type);
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
    }

    /** Mute sets volume 0, unmute gives back the volume the player had; rotate asks for the other orientation. */
    @Test
    public void muteRestoresVolumeAndRotateFlipsOrientation() throws Exception {
        SimpleExoPlayer player = open();
        // The starting volume is kept to check that unmute gives back this exact value.
        float volume = player.getVolume();
        assertTrue(volume > 0);
        click(R.id.ibVolumeControl);
        assertEquals(0f, player.getVolume(), 0f);
        assertEquals(R.drawable.ic_mute_full, icon(R.id.ibVolumeControl));
        click(R.id.ibVolumeControl);
        assertEquals(volume, player.getVolume(), 0f);
        assertEquals(R.drawable.ic_unmute_full, icon(R.id.ibVolumeControl));

        // The configuration is turned first because rotate requests the opposite of the current
        // orientation: from landscape it asks for portrait, from portrait for landscape.
        turnDevice(Configuration.ORIENTATION_LANDSCAPE);
        click(R.id.exo_rotate);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        turnDevice(Configuration.ORIENTATION_PORTRAIT);
        click(R.id.exo_rotate);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
    }

    /** A vertical drag on the left half sets the brightness to its distance, kept within 0..255. */
    @Test
    public void leftDragKeepsBrightnessInRange() throws Exception {
        open();
        // Brightness is written to system settings, so WRITE_SETTINGS is granted before dragging.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // Worked values: dragging down from 300 to 500 ends at 0, up by 100 to 200 gives 100, and
        // up by 1300 to -1000 is held at 255.
        drag(300, 500);
        assertEquals(0, Settings.System.getInt(screen.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        drag(300, 200);
        assertEquals(100, Settings.System.getInt(screen.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        drag(300, -1000);
        assertEquals(255, Settings.System.getInt(screen.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    private void drag(float fromY, float toY) {
        View area = screen.findViewById(R.id.llFull);
        // Calls the area's touch listener directly with a DOWN then a MOVE; x = 10 keeps the touch
        // on the left half.
        View.OnTouchListener listener = shadowOf(area).getOnTouchListener();
        listener.onTouch(area, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        listener.onTouch(area, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, toY, 0));
    }

    /** No overlay grant -> permission dialog; grant but low memory -> error dialog; else the pop-up service. */
    @Test
    public void popupButtonChecksGrantAndMemory() throws Exception {
        SimpleExoPlayer player = open();
        click(R.id.ivPopup);
        // Without overlay permission, the pop-up button shows the permission dialog and starts
        // nothing.
        assertEquals(screen.getString(R.string.overlay_permission_required), dialogTitle());

        ShadowSettings.setCanDrawOverlays(true);
        // Clears the recorded dialogs, so getLatestDialog returns the one the next click shows.
        ShadowDialog.reset();
        // With 100 MB free the error dialog shows and no service starts.
        setAvailableMb(100);
        click(R.id.ivPopup);
        assertEquals(screen.getString(R.string.error_title), dialogTitle());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // At 500 MB the pop-up starts; the clip first plays and seeks to 1200 ms, so the
        // handed-over position can be checked.
        setAvailableMb(500);
        click(R.id.exo_play);
        player.seekTo(1200);
        click(R.id.ivPopup);
        // Moving to the pop-up pauses the full-screen player.
        assertFalse(player.getPlayWhenReady());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PopUpPlayerService.class.getName(), service.getComponent().getClassName());
        List<?> items = (List<?>) service.getSerializableExtra("listOfSelectedItem");
        assertEquals(video.getPath(), ((VideoModel) items.get(0)).getVideoPath());
        // The -1 default tells a missing seekTo extra apart from the 1200 ms that was passed.
        assertEquals(1200, service.getLongExtra("seekTo", -1));
    }

    private String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Reads the title from AppCompat's alertTitle view after checking that the dialog is still
        // showing.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private void setAvailableMb(long mb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 1048576 bytes per MB; mb is a long, so the product is computed in long.
        info.availMem = mb * 1048576;
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }
}
