/*
 * Plays one video full-screen in landscape. onCreate loads a banner, sets full-screen and
 * landscape, reads the VideoModel and position from the intent, and adds a SinglePlayerFragment to
 * flContainer with a one-item list. Pausing or stopping the activity pauses the fragment's
 * players. Back releases the players, clears the list and shows an interstitial unless the popup
 * player service is running.
 */
package com.sm.videopopup.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.sm.videopopup.R;
import com.sm.videopopup.callback.StatusCallback;
import com.sm.videopopup.datalayers.model.VideoModel;
import com.sm.videopopup.fragment.SinglePlayerFragment;
import com.sm.videopopup.notification.service.PopUpPlayerService;
import com.sm.videopopup.utils.AdHelper;
import com.sm.videopopup.utils.AppUtils;

import java.util.ArrayList;

public class PlayVideoInExoPlayer extends BaseActivity implements StatusCallback {

    @BindView(R.id.flContainer)
    FrameLayout flContainer;

    private SinglePlayerFragment playerFragment;

    /**
     * Both are filled from the intent by readIntentExtras before addPlayerFragment packs them into
     * the fragment's arguments.
     */
    private int position;
    private ArrayList<VideoModel> videoList = new ArrayList<>();

    @Override
    protected StatusCallback getConsentCallback() {
        return this;
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_play_video_in_exo_player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdHelper.loadBanner(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupStatusBar();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setupPlayer();
    }

    private void setupPlayer() {
        readIntentExtras();
        addPlayerFragment();
    }

    private void addPlayerFragment() {
        Fragment fragment = new SinglePlayerFragment();
        Bundle bundle = new Bundle();
        // The list is sent as a Serializable under "itemModel", the same key that carries a single
        // parcel in the intent.
        bundle.putSerializable("itemModel", videoList);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(flContainer.getId(), fragment).commit();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        VideoModel videoModel = intent.getParcelableExtra("itemModel");
        this.videoList.add(videoModel);
        // Defaults to 0 when the caller sends no position.
        position = intent.getIntExtra("position", 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pausePlayers();
    }

    private void pausePlayers() {
        // Looked up by container id each time, because addPlayerFragment does not keep its
        // instance; null means no fragment is attached yet.
        playerFragment = (SinglePlayerFragment) getSupportFragmentManager().findFragmentById(flContainer.getId());
        if (playerFragment != null)
            playerFragment.pauseAll();
    }

    private void showInterstitialIfNoPopUp() {
        // No interstitial while PopUpPlayerService is running, so it does not cover a video
        // playing in the popup.
        if (!AppUtils.isServiceRunning(PopUpPlayerService.class, this))
            AdHelper.showInterstitialAd(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        playerFragment = (SinglePlayerFragment) getSupportFragmentManager().findFragmentById(flContainer.getId());
        // Players are released and the list cleared before the interstitial and
        // super.onBackPressed.
        if (playerFragment != null)
            playerFragment.releasePlayers();
        videoList.clear();
        showInterstitialIfNoPopUp();
        super.onBackPressed();
    }

    @Override
    public void onStatusChanged() {
        AdHelper.loadBanner(this);
    }
}
