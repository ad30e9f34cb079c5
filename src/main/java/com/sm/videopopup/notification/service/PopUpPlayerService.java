/*
 * Shows each selected video in its own floating overlay window with its own ExoPlayer,
 * drag-to-move, corner resize, a seek bar with time labels, mute, share, a repeat toggle and
 * controls that hide themselves after a delay. onStartCommand first reads the video list from the
 * intent into lstSelectedList, then createMultiplePopUpPlayer builds a window for each entry not
 * yet marked open, binds to PopUpNotificationForeGroundService and starts it for the notification.
 * Per-window state sits in each VideoModel and in listener lambdas that capture that window's
 * views and player. Screen size, minimum popup size, the pending seek position and the window
 * opened from full screen are service fields shared by all windows. Other code reaches the running
 * service through the static getInstance to call updateList, getAllList or stopPreviousView.
 */
package com.sm.videopopup.notification.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.sm.videopopup.R;
import com.sm.videopopup.activities.MainActivity;
import com.sm.videopopup.datalayers.model.VideoModel;
import com.sm.videopopup.utils.analytics.Logger;
import com.sm.videopopup.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class PopUpPlayerService extends Service {

    /**
     * Filled in by mConnection once the bind completes and cleared on disconnection; closePlayer
     * calls stopForegroundService on it when the last window closes.
     */
    PopUpNotificationForeGroundService popUpNotificationForeGroundService;
    /**
     * Created without a looper argument, so it posts to the thread that constructs the service;
     * every window's UpdateTime runnable is posted here, and onDestroy clears them all at once.
     */
    private Handler mHandler = new Handler();
    private static final String ON_AUDIO_FOCUS_CHANGE_LISTENER = "onAudioFocusChangeListener ";
    /**
     * Shared by all windows: the width is set each time a window is created, and both values are
     * overwritten by the latest onVideoSizeChanged. The resize listener uses them as the smallest
     * size a window may shrink to.
     */
    private int popupWidth, popupHeight;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
     * is not running.
     */
    private static PopUpPlayerService instance;
    /**
     * Layout params and root view of the window created while isFromFullScreen is true; if one
     * start creates several windows in that mode, the last one created is the one stored.
     * onConfigurationChanged re-fits only this window.
     */
    WindowManager.LayoutParams paramsFullScreen;
    View popViewfullscreen;
    /**
     * mBounded is true only between onServiceConnected and onServiceDisconnected, and onDestroy
     * unbinds only in that case. isFromFullScreen is set by getBundle on each start and cleared
     * when the stored full-screen window closes.
     */
    private boolean mBounded, isFromFullScreen = false;
    /**
     * Start position in milliseconds taken from the "seekTo" extra; playVideo applies it to the
     * next window it prepares and then resets it to 0.
     */
    private long seekTo;
    private WindowManager windowManager;
    /**
     * Display size in pixels, refreshed before each window is created and on configuration changes
     * in full-screen mode; used for centring and as the upper bound for resizing.
     */
    private float screenWidth, screenHeight;
    /**
     * One VideoModel per window. Entries are appended by getBundle and updateList and removed by
     * closePlayer; the audio focus listeners read this same list through getAllList.
     */
    public ArrayList<VideoModel> lstSelectedList = new ArrayList<>();

    public static PopUpPlayerService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // Publishes the service for getInstance as soon as it exists.
        instance = this;
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Order matters: the intent's videos must be appended before createMultiplePopUpPlayer
        // walks the list. Later starts append more entries, and windows already open are skipped.
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        getBundle(intent);
        createMultiplePopUpPlayer();
        return START_NOT_STICKY;
    }

    /**
     * Walks the whole list but acts only on entries whose open flag is false, so calling it again
     * after new entries are appended adds windows just for those. Each new window also triggers
     * another bindService with the same connection. The stored position is the list index at
     * creation time and is not recomputed when closePlayer later removes entries.
     */
    private void createMultiplePopUpPlayer() {
        for (int i = 0; i < lstSelectedList.size(); i++) {
            if (!lstSelectedList.get(i).isOpen()) {
                VideoModel videoModel = lstSelectedList.get(i);
                // Must be set before createAndAttachPopUpView, because updateScreenSize inside it
                // dereferences windowManager.
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                Intent startIntent = new Intent(this, PopUpNotificationForeGroundService.class);
                // The bind completes asynchronously; mConnection fills
                // popUpNotificationForeGroundService later, not before the next line runs.
                bindService(startIntent, mConnection, BIND_AUTO_CREATE);
                // start PopUp player video
                createAndAttachPopUpView(lstSelectedList.get(i).getVideoPath(), videoModel);
                // Recorded after the window exists, using the index the entry holds in the list
                // right now.
                videoModel.setPosition(i);
                lstSelectedList.set(i, videoModel);
            }
        }
    }

    /**
     * The "seekTo" extra marks a start from full screen; in both branches the "listOfSelectedItem"
     * extra is appended to the list. For example, an intent with seekTo 42000 and one video sets
     * isFromFullScreen, stores 42000 and grows the list by one. A null intent changes neither the
     * list nor the flags.
     */
    private void getBundle(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("seekTo")) {
                isFromFullScreen = true;
                seekTo = intent.getLongExtra("seekTo", 0);
                lstSelectedList.addAll(intent.getParcelableArrayListExtra("listOfSelectedItem"));
            } else {
                isFromFullScreen = false;
                lstSelectedList.addAll(intent.getParcelableArrayListExtra("listOfSelectedItem"));
            }
        }
    }

    /**
     * Receives the binder from PopUpNotificationForeGroundService and keeps mBounded in step, so
     * onDestroy knows whether to unbind.
     */
    ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            Logger.logError("foreground service", "Service is disconnected");
            mBounded = false;
            popUpNotificationForeGroundService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.logError("foreground service", "Service is connected");
            mBounded = true;
            // The cast relies on the bound service returning its own LocalBinder, which happens
            // only when it runs in this process.
            PopUpNotificationForeGroundService.LocalBinder mLocalBinder = (PopUpNotificationForeGroundService.LocalBinder) service;
            popUpNotificationForeGroundService = mLocalBinder.getService();
        }
    };

    /**
     * Method to create and attach a view to a windows of mobile screen
     * which helps to player view to operate like floating mini player view
     *
     * @param videoPath - video to be played
     */
    public void createAndAttachPopUpView(String videoPath, VideoModel videoModel) {
        // Builds one floating window in order: inflate the layout, create the player, wire the
        // controls, add the view to the window manager, start playback, and finally start the
        // notification service if it is not already open.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the view becomes the root of its own window; its size
        // and position come from the WindowManager.LayoutParams below.
        View popupView = layoutInflater.inflate(R.layout.float_video_player, null);
        // Marked open first, so any later pass of createMultiplePopUpPlayer skips this model.
        videoModel.setOpen(true);
        videoModel.setAudioManager((AudioManager) getSystemService(Context.AUDIO_SERVICE));

        // Each window owns a separate player; closePlayer or stopPreviousView releases it.
        SimpleExoPlayer exoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(),
                new DefaultLoadControl());

        // Refreshes screenWidth and screenHeight, which the centring of the new window uses below.
        updateScreenSize();

        RelativeLayout rlFullView = popupView.findViewById(R.id.rlFullWindow);
        AppCompatSeekBar sbVideo = rlFullView.findViewById(R.id.musicSeekbar);
        ConstraintLayout clMain = popupView.findViewById(R.id.clMain);

        PlayerView videoView = rlFullView.findViewById(R.id.sepVideoView);
        ImageView ivPlay = rlFullView.findViewById(R.id.ivPlay);
        ImageView ivClose = rlFullView.findViewById(R.id.ivCloseIV);
        ImageView ivCorner = popupView.findViewById(R.id.ivCorner);

        TextView tvTimeLeft = rlFullView.findViewById(R.id.tvTimeLeft);
        TextView tvTimeRight = rlFullView.findViewById(R.id.tvTimeRight);
        LinearLayout llBottomView = rlFullView.findViewById(R.id.llBottomView);
        RelativeLayout rlUpperView = rlFullView.findViewById(R.id.rlUpperView);

        ImageView ivShare = popupView.findViewById(R.id.ivShare);
        ImageButton ivVolumeControl = popupView.findViewById(R.id.ivVolumeControl);
        // Starts on the unmuted icon, matching the non-zero-volume branch of muteAndUnMuteVideo.
        ivVolumeControl.setBackgroundResource(R.drawable.ic_unmute_small);

        ImageView ivPlayPause = popupView.findViewById(R.id.icPlayPause);
        ImageView ivRepetitionMode = popupView.findViewById(R.id.ivRepetitionMode);
        ImageView ivOpenPopup = popupView.findViewById(R.id.ivOpenPopup);
        ImageButton exoBackward = popupView.findViewById(R.id.exo_rew);
        ImageButton exoForward = popupView.findViewById(R.id.exo_ffwd);

        exoBackward.setImageDrawable(getResources().getDrawable(R.drawable.ic_backwrd_small));
        exoForward.setImageDrawable(getResources().getDrawable(R.drawable.ic_forwrd_small));

        // The model keeps the player, the mute button, the play/pause icon and the main layout so
        // the audio focus listener and stopPreviousView can reach them without this method's local
        // variables.
        videoModel.setIbMute(ivVolumeControl);
        videoModel.setPlayer(exoPlayer);
        // Reset to false so the managePlaybackLoop call below starts from a known state: a fresh
        // player is in REPEAT_MODE_OFF, so that first call switches it to REPEAT_MODE_ALL and
        // leaves playByUser false.
        videoModel.setPlayByUser(false);
        // A one-element array lets the mute lambda read the player's starting volume, which
        // unmuting restores.
        float[] initialVolume = new float[]{exoPlayer.getVolume()};

        videoModel.setAddNewVideo(ivPlay);
        videoModel.setIvPlayPauseButton(ivPlayPause);
        videoModel.setView(clMain);

        // Created here but not posted until playVideo calls updateProgressBar; each window has its
        // own instance.
        UpdateTime updateTime = new UpdateTime(exoPlayer, tvTimeLeft, tvTimeRight, sbVideo); // To update time display
        // Starts the five-second countdown that hides both control bars after the window first
        // appears.
        setVisibilityOfControls(llBottomView, rlUpperView);// To control visibility of views

        // To manage repetition mode
        managePlaybackLoop(exoPlayer, ivRepetitionMode, videoModel);

        // to manage repetition and all loop when user click on repetition button
        ivRepetitionMode.setOnClickListener(v -> managePlaybackLoop(exoPlayer, ivRepetitionMode, videoModel));

        // Drawing pop up window below Oreo and above it
        int windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        // Pop up window default width
        popupWidth = (int) pxFromDp(320);

        // Getting window layout to per the properties
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(popupWidth, (int) getMinimumVideoHeight(popupWidth),
                windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                PixelFormat.TRANSLUCENT);

        // Top-start gravity makes x and y offsets from the top-left corner, which the drag
        // listener adds finger movement to.
        params.gravity = Gravity.TOP | Gravity.START;
        // Window resizes when the soft keyboard is shown
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        // Centres the window using the shared popup size. For example, a 1080-pixel-wide screen
        // and an 840-pixel popup give x = 540 - 420 = 120. popupHeight still holds the last
        // video's height, or 0 before any video has reported its size.
        int xPos = (int) (screenWidth / 2.0f - popupWidth / 2.0f), yPos = (int) (screenHeight / 2.0f - popupHeight / 2.0f);
        params.x = xPos;
        params.y = yPos;

        // Control player audio on focus
        videoModel.setAudioFocusListener(focusChange -> {
            // Every listener walks the whole list, so a focus change reported to any popup acts on
            // every popup. GAIN resumes, the losses pause. CAN_DUCK only swaps the icon and leaves
            // playback running.
            ArrayList<VideoModel> videoModels = getAllList();
            for (int i = 0; i < videoModels.size(); i++) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        videoModels.get(i).getPlayer().setPlayWhenReady(true);
                        videoModels.get(i).getIvPlayPauseButton().setBackgroundResource(R.drawable.ic_pause_small);
                        Logger.logError(ON_AUDIO_FOCUS_CHANGE_LISTENER, "AUDIOFOCUS_GAIN");
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS:
                        videoModels.get(i).getPlayer().setPlayWhenReady(false);
                        videoModels.get(i).getIvPlayPauseButton().setBackgroundResource(R.drawable.ic_play_small);
                        Logger.logError(ON_AUDIO_FOCUS_CHANGE_LISTENER, "AUDIOFOCUS_LOSS");
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        videoModels.get(i).getPlayer().setPlayWhenReady(false);
                        videoModels.get(i).getIvPlayPauseButton().setBackgroundResource(R.drawable.ic_play_small);
                        Logger.logError(ON_AUDIO_FOCUS_CHANGE_LISTENER, "AUDIOFOCUS_LOSS_TRANSIENT");
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        Logger.logError(ON_AUDIO_FOCUS_CHANGE_LISTENER, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        videoModels.get(i).getIvPlayPauseButton().setBackgroundResource(R.drawable.ic_play_small);
                        break;
                }
            }
        });

        // Attach the view to the window and start playback
        if (windowManager != null) {
            // Remembers this window for onConfigurationChanged while the start came from full
            // screen.
            if (isFromFullScreen) {
                popViewfullscreen = popupView;
                paramsFullScreen = params;
            }
            // The view must be attached before playVideo, because its onVideoSizeChanged listener
            // calls updateViewLayout on this view.
            windowManager.addView(popupView, params);
            playVideo(videoPath, params, popupView, videoView, exoPlayer, updateTime, videoModel);
        }

        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service context,
        // not from an activity.
        ivOpenPopup.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        // Toggles playback and restarts the countdown that hides the controls.
        ivPlayPause.setOnClickListener(v -> managePlayPause(videoModel, exoPlayer, ivPlayPause, llBottomView, rlUpperView));

        setSeekBarValue(sbVideo, updateTime, exoPlayer);

        // The updater is removed before closing so it does not keep posting for a released player.
        ivClose.setOnClickListener(view -> {
            mHandler.removeCallbacks(updateTime);
            closePlayer(popupView, exoPlayer, videoModel);
        });

        ivShare.setOnClickListener(view -> shareVideo(videoPath));

        // Toggles between zero volume and the volume recorded when the window was created.
        ivVolumeControl.setOnClickListener(view -> muteAndUnMuteVideo(exoPlayer, ivVolumeControl, initialVolume));

        reSizePopUpView(ivCorner, popupView);

        exoPlayerTouchEvent(videoView, params, llBottomView, exoPlayer, rlUpperView, popupView, ivPlayPause);

        // The notification service is started only when its static flag says no notification is
        // showing; otherwise the existing one is reused.
        if (!PopUpNotificationForeGroundService.IS_NOTIFICATION_OPEN) {
            Intent startIntent = new Intent(this, PopUpNotificationForeGroundService.class);
            startIntent.setAction(PopUpNotificationForeGroundService.ACTION_START_FOREGROUND_SERVICE);
            startService(startIntent);
        }
    }

    /**
     * Toggles the repeat mode between all and off and updates the repetition button
     */
    private void managePlaybackLoop(SimpleExoPlayer mPlayer, ImageView imageView, VideoModel videoModel) {
        // Cycles the repeat mode and ties playByUser to it: REPEAT_MODE_ALL sets it false and
        // REPEAT_MODE_OFF sets it true. The default branch catches REPEAT_MODE_ONE and treats it
        // like OFF by moving to ALL.
        switch (mPlayer.getRepeatMode()) {
            case Player.REPEAT_MODE_OFF:
                mPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
                imageView.setBackground(getResources().getDrawable(R.drawable.ic_play_all_small));
                videoModel.setPlayByUser(false);
                break;
            case Player.REPEAT_MODE_ALL:
                mPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
                imageView.setBackground(getResources().getDrawable(R.drawable.ic_play_single_small));
                videoModel.setPlayByUser(true);
                break;
            default:
                mPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
                imageView.setBackground(getResources().getDrawable(R.drawable.ic_play_all_small));
                videoModel.setPlayByUser(false);
                break;
        }
        videoModel.setPlayer(mPlayer);
    }

    /**
     * Both playByUser branches pause when playing and resume otherwise, restarting from the
     * beginning if playback has ended. Each call then starts a new hide countdown; earlier
     * countdowns are not cancelled and still fire.
     */
    public void managePlayPause(VideoModel videoModel, SimpleExoPlayer mPlayer, ImageView ivPlayPause, LinearLayout llBottomView, RelativeLayout rlUpperView) {

        if (!videoModel.isPlayByUser()) {
            if (isPlaying(mPlayer)) {
                ivPlayPause.setBackgroundResource(R.drawable.ic_play_small);
                mPlayer.setPlayWhenReady(false);
            } else {
                // In STATE_ENDED, setting playWhenReady alone does not replay, so the player first
                // seeks to position 0 of the current window.
                if (mPlayer.getPlaybackState() == Player.STATE_ENDED) {
                    ivPlayPause.setBackgroundResource(R.drawable.ic_pause_small);
                    mPlayer.seekTo(mPlayer.getCurrentWindowIndex(), 0);
                    mPlayer.setPlayWhenReady(true);
                } else {
                    ivPlayPause.setBackgroundResource(R.drawable.ic_pause_small);
                    mPlayer.setPlayWhenReady(true);
                }
            }
        } else {
            if (!isPlaying(mPlayer)) {
                if (mPlayer.getPlaybackState() == Player.STATE_ENDED) {
                    ivPlayPause.setBackgroundResource(R.drawable.ic_pause_small);
                    mPlayer.seekTo(mPlayer.getCurrentWindowIndex(), 0);
                    mPlayer.setPlayWhenReady(true);
                } else {
                    ivPlayPause.setBackgroundResource(R.drawable.ic_pause_small);
                    mPlayer.setPlayWhenReady(true);
                }
            } else {
                ivPlayPause.setBackgroundResource(R.drawable.ic_play_small);
                mPlayer.setPlayWhenReady(false);
            }
        }

        setVisibilityOfControls(llBottomView, rlUpperView);
    }

    /**
     * To release player and view instance
     *
     * @param view - view to be removed from window manager
     */
    public void closePlayer(View view, SimpleExoPlayer mPlayer, VideoModel model) {
        // Clears the full-screen flag when this is the stored full-screen window, so
        // onConfigurationChanged no longer updates a view that has been removed.
        if (view == popViewfullscreen)
            isFromFullScreen = false;

        // For the last window the player is released, its view removed and its model dropped, then
        // the notification service and this service stop. With more windows open, only this
        // window's player, view and entry go. Nothing happens when windowManager is null.
        if (lstSelectedList.size() == 1) {
            if (windowManager != null) {
                releasePlayer(mPlayer);
                windowManager.removeView(view);
                lstSelectedList.remove(model);
                popUpNotificationForeGroundService.stopForegroundService();
                stopSelf();
            }
        } else {
            if (windowManager != null) {
                releasePlayer(mPlayer);
                windowManager.removeView(view);
                lstSelectedList.remove(model);
            }
        }
    }

    /**
     * This method helps to share video
     */
    private void shareVideo(String videoPath) {
        File file = new File(videoPath);
        if (file.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = uriFromFile(getApplicationContext(), videoPath);
                AppUtils.shareFiles(getApplicationContext(), "", "", "", uri);
            } else {
                Uri uri = Uri.fromFile(new File(videoPath));
                AppUtils.shareFiles(getApplicationContext(), "", "", "", uri);
            }
        }
    }

    /**
     * Touch listener for player view to control the PopUp window by user
     */
    private void exoPlayerTouchEvent(PlayerView videoView, WindowManager.LayoutParams params, LinearLayout llBottomView, SimpleExoPlayer exoPlayer, RelativeLayout rlUpperView, View popView, ImageView ivPlayPause) {

        // One listener both drags the window and handles taps; state captured on ACTION_DOWN is
        // reused by the later UP and MOVE events of the same gesture.
        videoView.setOnTouchListener(new View.OnTouchListener() {

            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            // Wall-clock time of the press, used to tell a tap from a long press.
            private long pressStartTime;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        Logger.logError("onTouch", "Action down");
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        pressStartTime = System.currentTimeMillis();

                        return true;

                    case MotionEvent.ACTION_UP:

                        // Any release within 400 ms of the press counts as a tap, however far the
                        // finger moved. With controls visible, a tap pauses a playing video and
                        // keeps the controls shown, or resumes a paused or ended one. With
                        // controls hidden, a tap only shows them and starts no new hide countdown.
                        if ((System.currentTimeMillis() - pressStartTime) < 400) {
                            if (llBottomView.getVisibility() == View.VISIBLE) {
                                if (isPlaying(exoPlayer)) {
                                    ivPlayPause.setBackgroundResource(R.drawable.ic_play_small);
                                    exoPlayer.setPlayWhenReady(false);
                                    Animation slideInTop = AnimationUtils.loadAnimation(getApplicationContext(),
                                            R.anim.slide_in_top);
                                    llBottomView.setAnimation(slideInTop);
                                    llBottomView.setVisibility(View.VISIBLE);
                                    Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(),
                                            R.anim.slide_down);
                                    rlUpperView.setAnimation(slideDown);
                                    rlUpperView.setVisibility(View.VISIBLE);
                                } else {
                                    // An ended video is replayed from position 0, as in
                                    // managePlayPause.
                                    if (exoPlayer.getPlaybackState() == Player.STATE_ENDED) {
                                        ivPlayPause.setBackgroundResource(R.drawable.ic_pause_small);
                                        exoPlayer.seekTo(exoPlayer.getCurrentWindowIndex(), 0);
                                        exoPlayer.setPlayWhenReady(true);
                                    } else {
                                        ivPlayPause.setBackgroundResource(R.drawable.ic_pause_small);
                                        exoPlayer.setPlayWhenReady(true);
                                    }
                                }
                            } else {
                                Animation slideInTop = AnimationUtils.loadAnimation(getApplicationContext(),
                                        R.anim.slide_in_top);
                                llBottomView.setAnimation(slideInTop);
                                llBottomView.setVisibility(View.VISIBLE);
                                Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(),
                                        R.anim.slide_down);
                                rlUpperView.setAnimation(slideDown);
                                rlUpperView.setVisibility(View.VISIBLE);
                            }
                        }

                        return true;

                    case MotionEvent.ACTION_MOVE:

                        // Offsets are measured from the press point, so the window follows the
                        // finger. For example, pressing at (500, 800) with the window at (120,
                        // 1170) and moving to (560, 780) gives x = 180 and y = 1150.
                        int xDiff = Math.round(event.getRawX() - initialTouchX);
                        int yDiff = Math.round(event.getRawY() - initialTouchY);

                        //Update the layout with new X & Y coordinate
                        params.x = initialX + xDiff;
                        params.y = initialY + yDiff;

                        // params is updated on every move, but the window is relaid out only when
                        // both offsets exceed 10 pixels, so a move along one axis alone does not
                        // reposition it.
                        if ((Math.abs(xDiff) > 10) && (Math.abs(yDiff) > 10)) {
                            windowManager.updateViewLayout(popView, params);
                        }
                        return true;

                    default:
                        // Other actions, such as cancel, are left unconsumed.
                        return false;
                }
            }
        });
    }

    /**
     * Method to check for orientation change event.BEFORE = landscape after = portrait or BEFORE = portrait after = landscape
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the window stored from a full-screen start is refitted: after refreshing the screen
        // size, a dimension larger than the new screen is cut to it. For example, a window 2000
        // pixels wide rotated onto a screen 1080 pixels wide becomes 1080 wide.
        super.onConfigurationChanged(newConfig);

        if (isFromFullScreen) {
            updateScreenSize();
            if (paramsFullScreen.width > screenWidth)
                paramsFullScreen.width = (int) screenWidth;
            if (paramsFullScreen.height > screenHeight)
                paramsFullScreen.height = (int) screenHeight;
            windowManager.updateViewLayout(popViewfullscreen, paramsFullScreen);
        }
    }

    /**
     * Method to control the re sizing of width and height with pop-up window
     */
    @SuppressLint("ClickableViewAccessibility")
    private void reSizePopUpView(ImageView ivCorner, View popView) {

        // Dragging the corner image resizes the window from the size it had at the press, clamped
        // between the shared popup size and the screen size.
        ivCorner.setOnTouchListener(new View.OnTouchListener() {

            private int initialWidth;
            private int initialHeight;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Read on every event so each change works on the params currently attached to the
                // window.
                final ViewGroup.LayoutParams layoutParams = popView.getLayoutParams();
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        initialWidth = layoutParams.width;
                        initialHeight = layoutParams.height;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // For example, a window 840 wide dragged 200 pixels left becomes 640,
                        // which the minimum check below raises back to 840 when popupWidth is 840.
                        int xDiff = Math.round(event.getRawX() - initialTouchX);
                        int yDiff = Math.round(event.getRawY() - initialTouchY);


                        Logger.logError("height", layoutParams.height + ":::" + popupHeight + "," + layoutParams.width + ":::" + popupWidth);

                        layoutParams.width = initialWidth + xDiff;
                        layoutParams.height = initialHeight + yDiff;

                        // Minimums are applied before maximums, so on a screen smaller than the
                        // popup size the screen size wins.
                        if (layoutParams.width < popupWidth) {
                            layoutParams.width = popupWidth;
                        }

                        if (layoutParams.height < popupHeight) {
                            layoutParams.height = popupHeight;
                        }

                        if (layoutParams.width > screenWidth) {
                            layoutParams.width = (int) screenWidth;
                        }

                        if (layoutParams.height > screenHeight) {
                            layoutParams.height = (int) screenHeight;
                        }

                        // The same 10-pixel threshold on both axes as the drag listener; smaller
                        // moves change the params without a relayout.
                        if ((Math.abs(xDiff) > 10) && (Math.abs(yDiff) > 10)) {
                            windowManager.updateViewLayout(popView, layoutParams);
                        }
                        break;
                }
                // Every event is consumed, so touches on the corner never reach the player view's
                // drag and tap listener.
                return true;
            }
        });
    }

    /**
     * A method to get position value on seek bar after a seek happened
     */
    private void setSeekBarValue(AppCompatSeekBar sbVideoTimer, Runnable mUpdateTimeTask, SimpleExoPlayer exoPlayer) {

        sbVideoTimer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the periodic updater while the thumb is held, so it does not overwrite the
                // user's position.
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Removed again before seeking so that re-posting afterwards leaves only one
                // updater chain for this window.
                mHandler.removeCallbacks(mUpdateTimeTask);
                int totalDuration = (int) exoPlayer.getDuration();
                // Converts the percentage on the bar back to milliseconds through progressToTimer.
                int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);
                exoPlayer.seekTo(currentPosition);
                updateProgressBar(mUpdateTimeTask);
            }
        });
    }

    /**
     * method for seek
     */
    public int progressToTimer(int progress, int totalDuration) {
        // Treats progress as a percentage, the scale getProgressPercentage produces, and truncates
        // to whole seconds. For example, progress 37 of 125500 ms: 125 s times 0.37 is 46.25, cut
        // to 46, returned as 46000.
        totalDuration = totalDuration / 1000;
        int currentDuration = (int) (((double) progress / 100) * totalDuration);
        return currentDuration * 1000;
    }

    /**
     * Method to MUTED audio and Un-MUTED audio by system in player
     *
     * @param exoPlayer - player of show video
     */
    private void muteAndUnMuteVideo(SimpleExoPlayer exoPlayer, ImageButton ivVolumeControl, float[] initialVolume) {
        // A volume of exactly 0 counts as muted; unmuting restores the value captured when the
        // window was built rather than the last non-zero volume.
        if (exoPlayer.getVolume() == 0f) {
            exoPlayer.setVolume(initialVolume[0]);
            ivVolumeControl.setBackgroundResource(R.drawable.ic_unmute_small);
        } else {
            exoPlayer.setVolume(0f);
            ivVolumeControl.setBackgroundResource(R.drawable.ic_mute_small);
        }
    }

    /**
     * Method to get uri from file
     */
    private Uri uriFromFile(Context context, String filePath) {
        // A null path gives a null URI. The authority must match a FileProvider declared by the
        // app, or getUriForFile throws.
        if (filePath == null) {
            return null;
        }
        return FileProvider.getUriForFile(context, "com.sm.videopopup.provider", new File(filePath));
    }

    /**
     * A runnable method to hide controlling views with timer
     *
     * @param llBottomView - view to be hide
     * @param rlUpperView  - view to be hide
     */
    private void setVisibilityOfControls(LinearLayout llBottomView, RelativeLayout rlUpperView) {

        // Waits five seconds, logging each second, then hides both control bars with slide
        // animations. No handle to the timer is kept, so it cannot be cancelled and every call
        // runs to completion on its own.
        new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
                Logger.logError("setVisibilityOfControls", "onTick");
            }

            public void onFinish() {
                Animation slideInBottom = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.slide_in_bottom);
                llBottomView.setAnimation(slideInBottom);
                llBottomView.setVisibility(View.GONE);
                Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.slide_up);
                rlUpperView.setAnimation(slideUp);
                rlUpperView.setVisibility(View.GONE);
                Logger.logError("setVisibilityOfControls", "onFinish");
                cancel();
            }
        }.start();
    }

    /**
     * To get the screen size
     */
    private void updateScreenSize() {

        // Reads the default display in pixels; windowManager must already be set.
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Methods helps to play a video in player created
     *
     * @param videoPath - path of the video file to be played
     */
    public void playVideo(String videoPath, WindowManager.LayoutParams params, View popView, PlayerView videoView, SimpleExoPlayer exoPlayer, Runnable mUpdateTimeTask, VideoModel videoModel) {

        // Focus is requested with the audio manager and listener of the last list entry, not the
        // videoModel argument; the request is made only when that entry has an audio manager.
        VideoModel videoModelInstance = lstSelectedList.get(lstSelectedList.size() - 1);

        if (videoModelInstance.getAudioManager() != null) {
            // Request audio focus for playback
            videoModelInstance.getAudioManager().requestAudioFocus(videoModelInstance.getAudioFocusListener(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        videoView.setPlayer(exoPlayer);
        Uri uri = Uri.fromFile(new File(videoPath));
        // This is the MediaSource representing the media to be played.
        DataSpec dataSpec = new DataSpec(uri);
        // The file is opened and closed once as a check; failure is only logged and set-up
        // continues.
        final FileDataSource fileDataSource = new FileDataSource();
        try {
            fileDataSource.open(dataSpec);
            fileDataSource.close();
        } catch (FileDataSource.FileDataSourceException e) {
            Logger.logError("PopUpPlayerService", "playVideo " + e.getMessage());
        }

        // The factory returns this one FileDataSource on every call; the player opens it again.
        DataSource.Factory factory = () -> fileDataSource;
        // A progressive source plays one local file, reading it through the single FileDataSource
        // above.
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(uri);
        // Prepare the player with the source.
        exoPlayer.prepare(videoSource, true, false);
        // The seekTo field is 0 unless the service was started with a "seekTo" extra, and the
        // first window played after that start uses it up.
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.seekTo(seekTo);
        seekTo = 0;
        // Playback starts as soon as the player is ready.
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // When playback ends, the button shows the play icon, so the next tap takes
                // managePlayPause's ended path and replays from 0. Under REPEAT_MODE_ALL a single
                // video loops and does not reach this state.
                if (playbackState == Player.STATE_ENDED) {
                    if (exoPlayer.getPlaybackState() == Player.STATE_BUFFERING) {
                        exoPlayer.seekTo(exoPlayer.getCurrentWindowIndex(), 0);
                        exoPlayer.setPlayWhenReady(true);
                    }
                    videoModel.getIvPlayPauseButton().setBackgroundResource(R.drawable.ic_play_small);
                }
            }
        });

        exoPlayer.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // Portrait video gets a 250 by 320 dp window; otherwise 320 dp wide with a 16:9
                // height. At density 2, 320 dp is 640 pixels and the height 360. This also
                // overwrites the shared minimum size and replaces any size the user set by
                // resizing.
                if (width < height) {
                    popupHeight = (int) pxFromDp(320);
                    popupWidth = (int) pxFromDp(250);
                } else {
                    popupWidth = (int) pxFromDp(320);
                    popupHeight = (int) getMinimumVideoHeight(popupWidth);
                }
                params.width = popupWidth;
                params.height = popupHeight;
                windowManager.updateViewLayout(popView, params);
            }
        });
        // Starts this window's updater; its first run comes 100 ms later and it then reposts
        // itself.
        updateProgressBar(mUpdateTimeTask);  // To update time
    }

    /**
     * Converting the DP to Pixels
     */
    private float pxFromDp(float dp) {
        // Multiplies by the display density; callers cast to int, which truncates. For example,
        // 320 dp at density 2.625 gives 840 pixels.
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * Runnable to updating time
     */
    class UpdateTime implements Runnable {
        /**
         * Each window's updater holds its own player, labels and seek bar, while all updaters
         * share mHandler.
         */
        private SimpleExoPlayer exoPlayer;
        private TextView tvTimeLeft, tvTimeRight;
        private AppCompatSeekBar sbVideo;

        UpdateTime(SimpleExoPlayer exoPlayer, TextView tvTimeLeft, TextView tvTimeRight, AppCompatSeekBar sbVideo) {
            this.exoPlayer = exoPlayer;
            this.tvTimeLeft = tvTimeLeft;
            this.tvTimeRight = tvTimeRight;
            this.sbVideo = sbVideo;
        }

        @Override
        public void run() {
            long totalDuration = exoPlayer.getDuration();
            long currentDuration = exoPlayer.getCurrentPosition();
            // Left label shows the elapsed time, right label the total duration.
            tvTimeRight.setText(AppUtils.formatTime(totalDuration));
            tvTimeLeft.setText(AppUtils.formatTime(currentDuration));
            // Updating progress bar
            sbVideo.setProgress(getProgressPercentage(currentDuration, totalDuration));
            // Reposts itself every 100 ms until removed from mHandler, which closing its window or
            // destroying the service does.
            mHandler.postDelayed(this, 100);
        }
    }

    /**
     * Method to release player
     */
    public void releasePlayer(SimpleExoPlayer simpleExoPlayer) {
        // Playback is stopped before release; a null player is ignored, and a released player must
        // not be used again.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
            simpleExoPlayer.release();
        }
    }

    /**
     * Method to check whether player is playing or not
     *
     * @return - true when player is playing otherwise false
     */
    public boolean isPlaying(SimpleExoPlayer exoPlayer) {
        // Playing means READY or BUFFERING with playWhenReady set; ENDED and IDLE count as not
        // playing even when playWhenReady is true, which is why callers check STATE_ENDED
        // separately.
        if (exoPlayer == null) {
            return false;
        } else {
            int playbackState = exoPlayer.getPlaybackState();
            return (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING)
                    && exoPlayer.getPlayWhenReady();
        }
    }

    /**
     * A public function to update progress
     *
     * @param mUpdateTimeTask - updater to update the time
     */
    public void updateProgressBar(Runnable mUpdateTimeTask) {
        // Posts one run after 100 ms. Callers remove the runnable first, as onStopTrackingTouch
        // does, since posting it twice would start two update chains for one window.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * On closing all view which stored in a views array list an also this stops itself
     */
    public void stopPreviousView() {

        // For each entry, releases the player and removes the model's stored view, printing a
        // failed removal so the loop goes on to the next entry, then asks the service to stop. The
        // list itself is left unchanged, and with an empty list stopSelf is never reached.
        for (int i = 0; i < lstSelectedList.size(); i++) {
            if (windowManager != null) {
                releasePlayer(lstSelectedList.get(i).getPlayer());
                try {
                    windowManager.removeView(lstSelectedList.get(i).getView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopSelf();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the static instance, stops every window's updater by removing all pending
        // callbacks, and unbinds only if a connection is still active.
        super.onDestroy();
        instance = null;
        mHandler.removeCallbacksAndMessages(null);
        if (mBounded) {
            unbindService(mConnection);
            mBounded = false;
        }
    }

    /**
     * Function to get progress percentage
     *
     * @param currentDuration - current position in milliseconds
     * @param totalDuration   - total duration in milliseconds
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        // Both values are cut to whole seconds first. For example, 46_900 of 125_500 ms gives 46 /
        // 125 * 100 = 36.8, which becomes 36. A total under 1000 ms gives 0 seconds, and the
        // double division yields NaN or infinity, which the int cast turns into 0 or
        // Integer.MAX_VALUE.
        double currentSeconds = (int) (currentDuration / 1000);
        double totalSeconds = (int) (totalDuration / 1000);
        return (int) (currentSeconds / totalSeconds * 100d);
    }

    /**
     * Returns the service's own list, so changes made by the caller change the service's state.
     */
    public ArrayList<VideoModel> getAllList() {
        return this.lstSelectedList;
    }

    /**
     * Appends the videos and creates windows only for those not yet open; seekTo and
     * isFromFullScreen keep their current values.
     */
    public void updateList(ArrayList<VideoModel> videos) {
        lstSelectedList.addAll(videos);
        createMultiplePopUpPlayer();
    }

    /**
     * Height for a 16:9 frame of the given width; for example, 640 gives 360.
     */
    private float getMinimumVideoHeight(float width) {
        return width / (16f / 9f);
    }
}
