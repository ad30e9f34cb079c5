/*
 * Shows one or more local video files, each in its own ExoPlayer, with custom controls for play,
 * pause, repeat, mute, rotation and handing a video to a popup. The video models arrive as the
 * "itemModel" argument in onCreateView. onViewCreated then creates a player for each model,
 * measures the screen and inflates a control layout for each model into one shared container. The
 * players share fragment-wide state: one repeat flag, one saved volume and the saved window and
 * position at index 0. When the app may write system settings, vertical drags on the control area
 * change screen brightness on the left half and volume on the right.
 */
package com.sm.videopopup.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.sm.videopopup.R;
import com.sm.videopopup.datalayers.model.VideoModel;
import com.sm.videopopup.notification.service.PopUpPlayerService;
import com.sm.videopopup.utils.AppUtils;
import com.sm.videopopup.utils.DialogHelper;
import com.sm.videopopup.utils.analytics.Logger;

import java.io.File;
import java.util.ArrayList;

public class SinglePlayerFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener, Player.EventListener {
    /**
     * Signed horizontal and vertical drag distance from the touch-down point, rounded up to whole
     * pixels in handleTouch.
     */
    private long deltaX, deltaY;
    private float touchDownX, touchDownY;
    /**
     * Display width in pixels, read in loadScreenWidth; handleTouch splits touches at half of it.
     */
    private int screenWidth;
    /**
     * Which half the last ACTION_DOWN landed in; a touch exactly on the midpoint leaves both flags
     * as they were.
     */
    private boolean leftSideTouch, rightSideTouch;
    /**
     * Only slot 0 is used: it holds the volume read from the most recently created player and is
     * what toggleMute restores on unmute.
     */
    private float[] savedVolumes = new float[2];
    private AudioManager audioManager;
    /**
     * Replaced by the "itemModel" argument list when arguments exist; otherwise it stays empty and
     * no players are created.
     */
    private ArrayList<VideoModel> videoModels = new ArrayList<>();

    @BindView(R.id.ivFirstAddVideo)
    ImageView ivFirstAddVideo;

    @BindView(R.id.clFirstView)
    ConstraintLayout clFirstView;
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * Only index 0 is read or written: releasePlayers stores the window and position of the last
     * player it releases, and initializePlayer seeks to them. Until then both are 0, so playback
     * starts at the beginning.
     */
    private int[] savedWindowIndexes = new int[2];
    private long[] savedPositions = new long[2];
    private boolean overlayRequested = false;
    private boolean hasWriteAccess;
    /**
     * One flag for the whole fragment, set by toggleRepeatMode, so the last repeat button pressed
     * decides how every play button behaves.
     */
    private boolean repeatOne = false;

    public SinglePlayerFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            videoModels = getArguments().getParcelableArrayList("itemModel");
        }

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        View view =
                inflater.inflate(R.layout.fragment_single_player, container, false);
        ButterKnife.bind(this, view);
        return view;
    }


    /**
     * Below API 23 there is no runtime check, and the gestures are treated as not allowed.
     */
    private boolean canWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        }
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after ButterKnife has bound the views, because initPlayers hands clFirstView and
        // ivFirstAddVideo to every model.
        initPlayers();
    }

    private void initPlayers() {
        // Every model gets its own player but the same container and add-video view, so all player
        // layouts end up in one ConstraintLayout.
        for (int i = 0; i < videoModels.size(); i++) {
            SimpleExoPlayer player =
                    ExoPlayerFactory.newSimpleInstance(getContext(), new DefaultTrackSelector(), new DefaultLoadControl());
            // Overwritten on each pass, so the volume of the last created player is the one kept.
            savedVolumes[0] = player.getVolume();
            videoModels.get(i).setViewPosition(i);
            videoModels.get(i).setView(getClFirstView());
            videoModels.get(i).setPlayer(player);
            videoModels.get(i).setAddNewVideo(getIvFirstAddVideo());
        }
        // Measured before any layout gets its touch listener, so handleTouch has a width to split
        // on.
        loadScreenWidth();
        // Runs after the loop because it reads the player and container each model was just given.
        attachPlayerViews();
    }

    private void loadScreenWidth() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    private void attachPlayerViews() {
        for (VideoModel model : videoModels) {
            // The model's video path is treated as a local file; if the file cannot be opened,
            // initializePlayer only logs it.
            Uri uri = Uri.fromFile(new File(model.getVideoPath()));
            addPlayerView(model.getView(), model, uri, model.getPlayer());
        }
    }

    private void addPlayerView(ConstraintLayout container, VideoModel model, Uri uri, SimpleExoPlayer player) {
        model.setPlayer(player);
        // Inflated without a parent, so its size comes from the MATCH_PARENT params passed to
        // addView at the end.
        View videoPlayerLayout = LayoutInflater.from(getContext()).inflate(R.layout.item_container_view, null);
        PlayerView simpleExoPlayerView = videoPlayerLayout.findViewById(R.id.vvSimpleExoPlayer);
        ImageView ivPopup = videoPlayerLayout.findViewById(R.id.ivPopup);
        LinearLayout linearLayoutFull = videoPlayerLayout.findViewById(R.id.llFull);
        ImageButton exoPlay = videoPlayerLayout.findViewById(R.id.exo_play);
        exoPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_full));

        ImageButton exoPause = videoPlayerLayout.findViewById(R.id.exo_pause);
        exoPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_full));

        ImageButton exoForward = videoPlayerLayout.findViewById(R.id.exo_ffwd);
        exoForward.setImageDrawable(getResources().getDrawable(R.drawable.ic_forwrd_full));

        ImageButton exoRewind = videoPlayerLayout.findViewById(R.id.exo_rew);
        exoRewind.setImageDrawable(getResources().getDrawable(R.drawable.ic_backwrd_full));

        ImageButton ibMute = videoPlayerLayout.findViewById(R.id.ibVolumeControl);
        ibMute.setImageDrawable(getResources().getDrawable(R.drawable.ic_unmute_full));

        ImageButton repeatPlay = videoPlayerLayout.findViewById(R.id.exo_repeat_type);
        ImageButton ibRotate = videoPlayerLayout.findViewById(R.id.exo_rotate);

        // The next orientation is chosen from the current configuration at click time, not from a
        // stored flag.
        ibRotate.setOnClickListener(view -> applyOrientation(getResources().getConfiguration().orientation, ibRotate));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasWriteAccess = canWriteSettings(getContext());
        }
        // Called once during setup to set the starting mode: a new player reports REPEAT_MODE_OFF,
        // so it becomes REPEAT_MODE_ALL with the play-all icon and repeatOne false.
        toggleRepeatMode(player, repeatPlay, model);
        repeatPlay.setOnClickListener(view -> toggleRepeatMode(player, repeatPlay, model));


        attachTouchListener(linearLayoutFull);
        // Prepares the media paused at the saved position before the remaining controls are wired
        // up.
        resumePlayer(simpleExoPlayerView, uri, player);

        // keep the mute button on the model
        model.setIbMute(ibMute);

        // control listners
        ibMute.setOnClickListener(view -> toggleMute(model, ibMute));
        // With repeatOne false the button goes through playVideo, which also requests audio focus.
        // With it true the button toggles play and pause directly, without asking for focus, and
        // restarts from position 0 when playback has ended.
        exoPlay.setOnClickListener(view -> {
            if (!repeatOne) {
                playVideo(model);
            } else {
                if (!isPlaying(player)) {
                    if (player.getPlaybackState() == Player.STATE_ENDED) {
                        player.seekTo(player.getCurrentWindowIndex(), 0);
                        player.setPlayWhenReady(true);
                    } else {
                        player.setPlayWhenReady(true);
                    }
                } else {
                    player.setPlayWhenReady(false);
                }
            }

        });
        exoPause.setOnClickListener(view -> model.getPlayer().setPlayWhenReady(false));
        ivPopup.setOnClickListener(view -> openPopupPlayer(model));

        // The fragment listens on every player, so onPlayerError covers them all.
        model.getPlayer().addListener(this);
        model.setChildView(videoPlayerLayout);
        container.addView(videoPlayerLayout, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

    }


    /**
     * A buffering player counts as playing only if it is set to play when ready; an idle, ended or
     * paused player returns false, and so does null.
     */
    public boolean isPlaying(SimpleExoPlayer player) {
        if (player == null)
            return false;
        int playbackState = player.getPlaybackState();
        return (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING)
                && player.getPlayWhenReady();
    }

    /**
     * Flips between REPEAT_MODE_ALL and REPEAT_MODE_OFF, and REPEAT_MODE_ONE falls to the default
     * and becomes REPEAT_MODE_ALL. repeatOne is true exactly when this player was last set to OFF.
     */
    private void toggleRepeatMode(SimpleExoPlayer player, ImageButton repeatPlay, VideoModel model) {
        switch (player.getRepeatMode()) {
            case Player.REPEAT_MODE_OFF:
                player.setRepeatMode(Player.REPEAT_MODE_ALL);
                repeatPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_all_full));
                repeatOne = false;
                break;
            case Player.REPEAT_MODE_ALL:
                player.setRepeatMode(Player.REPEAT_MODE_OFF);
                repeatPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_single_full));
                repeatOne = true;
                break;
            default:
                player.setRepeatMode(Player.REPEAT_MODE_ALL);
                repeatPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_all_full));
                repeatOne = false;
                break;


        }
        model.setPlayer(player);
    }

    /**
     * The result of the focus request is not checked, so playback starts whether or not focus is
     * granted. On API 23 and up it asks for lasting focus.
     */
    private void playVideo(VideoModel model) {
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            } else {

                // Request audio focus for playback
                audioManager.requestAudioFocus(this,
                        // Use the music stream.
                        AudioManager.STREAM_MUSIC,
                        // Request transient focus.
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            }
        }


        // An ended player would stay ended, so it is first moved back to the start of its current
        // window.
        if (model.getPlayer().getPlaybackState() == Player.STATE_ENDED) {
            model.getPlayer().seekTo(model.getPlayer().getCurrentWindowIndex(), 0);
            model.getPlayer().setPlayWhenReady(true);
        } else {
            model.getPlayer().setPlayWhenReady(true);
        }
    }

    /**
     * Only the clicked model is sent, as a one-item list, together with its current position so
     * the popup can continue from there.
     */
    private void openPopupPlayer(VideoModel model) {
        ArrayList<VideoModel> items = new ArrayList<>();
        boolean canDrawOverlay = true;
        // Before API 23 overlays need no runtime grant, so the default of true stands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canDrawOverlay = Settings.canDrawOverlays(getContext());
        }

        if (!canDrawOverlay) {
            DialogHelper.showOverlayPermissionDialog(getActivity(), this::requestOverlayPermission, this::onOverlayDialogCancel,
                    getString(R.string.overlay_permission_required), getContext().getString(R.string.we_are_navigate_you_to_setting_activity_for_grant_overlay_permission), getString(R.string.go_to_setting));
        } else {
            // This fragment's players are paused so that only the popup plays.
            pauseAll();
            Logger.logError("Max memory", String.valueOf(AppUtils.getAvailableMemoryMb(getActivity())));
            // An existing popup service instance has its current view stopped first.
            if (PopUpPlayerService.getInstance() != null)
                PopUpPlayerService.getInstance().stopPreviousView();
            // Needs more than 400 MB of available memory as reported by AppUtils; with 350, for
            // example, the error dialog shows and no service is started.
            if (AppUtils.getAvailableMemoryMb(getActivity()) > 400) {
                items.add(model);
                Intent serviceIntent = new Intent(getActivity(), PopUpPlayerService.class);
                serviceIntent.putExtra("listOfSelectedItem", items);
                serviceIntent.putExtra("seekTo", model.getPlayer().getCurrentPosition());
                getActivity().startService(serviceIntent);
            } else {
                DialogHelper.showErrorDialog(getActivity());
            }
        }


    }


    /**
     * Opens the system overlay settings screen for this package; 123 must match the request code
     * checked in onActivityResult.
     */
    private void requestOverlayPermission(View view) {
        Uri uri = Uri.parse("package:" + getActivity().getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        startActivityForResult(intent, 123);
        overlayRequested = false;

    }

    private void onOverlayDialogCancel(View view) {
        overlayRequested = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            // The result code is ignored; the overlay permission itself is queried again on
            // return.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
                //Permission not granted
                Toast.makeText(getActivity(), "Please grant overlay permission first", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Overlay permission grant successfully", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attachTouchListener(LinearLayout linearLayout) {
        linearLayout.setOnTouchListener((view, motionEvent) -> handleTouch(view, motionEvent));
    }

    /**
     * Always returns true and so consumes every event, which keeps the MOVE events after
     * ACTION_DOWN coming to this layout. Without write access the events are still consumed and
     * nothing changes.
     */
    private boolean handleTouch(View view, MotionEvent motionEvent) {
        // Checked on every event, so a grant made in system settings takes effect while the
        // fragment is still showing.
        hasWriteAccess = canWriteSettings(getContext());
        if (hasWriteAccess) {
            switch (motionEvent.getAction()) {


                case MotionEvent.ACTION_DOWN:
                    touchDownX = motionEvent.getX();
                    touchDownY = motionEvent.getY();
                    // screenWidth / 2 is integer division: on a 1080 px wide screen, x below 540
                    // is the left half and x above 540 is the right half.
                    if (motionEvent.getX() < (screenWidth / 2)) { // left half

                        leftSideTouch = true;
                        rightSideTouch = false;
                    } else if (motionEvent.getX() > (screenWidth / 2)) { // right half

                        leftSideTouch = false;
                        rightSideTouch = true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:

                    float newY = motionEvent.getY();
                    // Distances are measured from the touch-down point, not from the previous
                    // move, and rounded up, so 12.3 px becomes 13.
                    deltaX = (long) Math.ceil(motionEvent.getX() - touchDownX);
                    deltaY = (long) Math.ceil(motionEvent.getY() - touchDownY);

                    // Only mostly vertical drags act; a drag of 30 px across and 10 px down is
                    // ignored.
                    if (Math.abs(deltaY) > Math.abs(deltaX)) {
                        if (leftSideTouch) {
                            // The drag distance in px, kept within the 0 to 255 brightness range.
                            if (touchDownY < newY) {
                                // Moving below the touch-down point gives a negative difference,
                                // which Math.max turns into 0.
                                Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, Math.max(0, (int) (touchDownY - (newY))));
                            } else if (touchDownY > newY) {
                                // Moving up from y 500 to 420 writes brightness 80; a drag longer
                                // than 255 px is capped at 255.
                                Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, Math.min(255, (int) (touchDownY - (newY))));
                            }
                        } else if (rightSideTouch) {
                            Logger.logError("onTouch", "right");
                            if (touchDownY < newY) {
                                // Each ACTION_MOVE event steps the volume once, so one drag can
                                // change it by many steps, and the system volume UI is shown.
                                audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                            } else if (touchDownY > newY) {
                                audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                            }
                        }
                    }
                    break;

            }
        }
        return true;
    }

    /**
     * Portrait requests landscape and shows the portrait icon for the way back; any other
     * orientation requests portrait.
     */
    private void applyOrientation(int orientation, ImageButton ibRotate) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ibRotate.setImageDrawable(getResources().getDrawable(R.drawable.ic_potrait));

        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ibRotate.setImageDrawable(getResources().getDrawable(R.drawable.ic_rotate));
        }
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        // Regaining focus sets play-when-ready on every player that exists, including ones paused
        // before the loss. Every kind of loss, even the one that allows ducking, pauses all
        // players rather than lowering their volume.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                for (VideoModel model : videoModels)
                    if (model.getPlayer() != null) model.getPlayer().setPlayWhenReady(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                pauseAll();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pauseAll();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                pauseAll();
                break;
        }
    }


    private void resumePlayer(PlayerView playerView, Uri uri, SimpleExoPlayer player) {
        Logger.logError("resumePlayer", "resumePlayer");
        // Always uses slot 0 of the saved window and position arrays.
        initializePlayer(playerView, uri, player, 0);
    }


    /**
     * A failed open is only logged and the player is still prepared. The factory returns this one
     * data source instance on every call, and the player opens it again.
     */
    private void initializePlayer(PlayerView playerView, Uri uri, SimpleExoPlayer player, int index) {
        playerView.setPlayer(player);
        FileDataSource dataFile = new FileDataSource();
        DataSpec dataSpec = new DataSpec(uri);
        try {
            dataFile.open(dataSpec);
            dataFile.close();
        } catch (FileDataSource.FileDataSourceException e) {
            Logger.logError("SinglePlayerFragment", "initializePlayer " + e.getMessage());
        }
        DataSource.Factory fileFactory = () -> dataFile;
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(fileFactory).createMediaSource(uri);
        // Resets the position but keeps the player state. Play-when-ready is then cleared so
        // nothing starts by itself, and the seek applies the position saved by releasePlayers,
        // which is 0 until then.
        player.prepare(mediaSource, true, false);
        player.setPlayWhenReady(false);
        player.seekTo(savedWindowIndexes[index], savedPositions[index]);

        // Each call adds another listener to the player, separate from the fragment's own
        // listener.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_ENDED && player.getPlaybackState() == Player.STATE_BUFFERING) {
                    player.seekTo(savedWindowIndexes[index], 0);
                    player.setPlayWhenReady(true);
                }
            }
        });
    }

    /**
     * Mute or unmute the player on the basis of current volume. If volume is 0 then unmute
     */
    private void toggleMute(VideoModel model, ImageButton ibMute) {
        // The volume must be exactly 0 to count as muted, so a lowered but non-zero volume is
        // muted on click. From volume 1.0 a click sets 0 and shows the mute icon; the next click
        // restores savedVolumes[0].
        if (model.getPlayer().getVolume() == 0) {
            model.getPlayer().setVolume(savedVolumes[0]);
            ibMute.setImageResource(R.drawable.ic_unmute_full);
        } else {
            ibMute.setImageResource(R.drawable.ic_mute_full);
            model.getPlayer().setVolume(0f);
        }
    }

    private ConstraintLayout getClFirstView() {
        return clFirstView;
    }

    private ImageView getIvFirstAddVideo() {
        return ivFirstAddVideo;
    }

    /**
     * Every released player writes slot 0, so after the loop it holds the window and position of
     * the last non-null player. Players are set to null, which pauseAll and onAudioFocusChange
     * check for.
     */
    public void releasePlayers() {
        for (VideoModel model : videoModels) {
            if (model.getPlayer() != null) {
                savedWindowIndexes[0] = model.getPlayer().getCurrentWindowIndex();
                savedPositions[0] = model.getPlayer().getCurrentPosition();
                model.getPlayer().setPlayWhenReady(false);
                model.getPlayer().release();
                model.setPlayer(null);
            }
        }
    }

    /**
     * Skips models whose player has been released.
     */
    public void pauseAll() {
        for (VideoModel model : videoModels) {
            if (model.getPlayer() != null) {
                model.getPlayer().setPlayWhenReady(false);
            }
        }
    }

    /**
     * Shown for an error in any player, because the fragment is registered on all of them.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        DialogHelper.showErrorDialog(getActivity());
    }
}
