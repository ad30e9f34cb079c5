/*
 * Lists the videos of one media folder, which a background MediaStore query finds, and either
 * opens a tapped video in the full-screen player or, in "videoPopUp" mode, lets the user pick
 * videos for the popup player service. The folder and mode come from the launching intent and must
 * be read before the adapter starts loading, because the query filters on the folder's bucket id.
 * Selection is tracked in three places kept in step: each VideoModel's selected flag,
 * selectedVideos and selectedCount. The play button shows only while selectedVideos is non-empty.
 * Pressing it checks the overlay permission, possibly by a round trip through the settings screen
 * and onActivityResult, and then starts the service or adds to the one already running.
 */
package com.sm.videopopup.activities;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.ads.NativeAdLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sm.videopopup.R;
import com.sm.videopopup.adapter.ItemAdapter;
import com.sm.videopopup.callback.StatusCallback;
import com.sm.videopopup.datalayers.model.FolderModel;
import com.sm.videopopup.datalayers.model.VideoModel;
import com.sm.videopopup.notification.service.PopUpPlayerService;
import com.sm.videopopup.utils.AdHelper;
import com.sm.videopopup.utils.AdLoader;
import com.sm.videopopup.utils.AppUtils;
import com.sm.videopopup.utils.DateUtils;
import com.sm.videopopup.utils.DialogHelper;
import com.sm.videopopup.utils.analytics.Logger;
import com.sm.videopopup.utils.view.CustomRecyclerView;

import java.util.ArrayList;

public class VideoActivity extends BaseActivity implements StatusCallback {

    @BindView(R.id.icBack)
    ImageView icBack;

    @BindView(R.id.tvPageTitle)
    TextView tvPageTitle;

    @BindView(R.id.tbMain)
    Toolbar tbMain;

    @BindView(R.id.rvVideo)
    CustomRecyclerView rvVideo;

    @BindView(R.id.llEmptyViewMain)
    LinearLayout llEmptyViewMain;

    @BindView(R.id.fbPlayButton)
    FloatingActionButton fbPlayButton;

    @BindView(R.id.fb_native_ad_container)
    NativeAdLayout fb_native_ad_container;

    private ItemAdapter adapter;
    /**
     * Non-null once a load has started; loadVideos uses it to run the query only once, and
     * onBackPressed cancels it and clears it.
     */
    private AsyncTask loadTask;
    /**
     * The list the adapter shows; showVideos replaces it as a whole and passes the same list to
     * setVideos, so adapter positions index into it.
     */
    private ArrayList<VideoModel> videos = new ArrayList<>();
    private FolderModel folder;
    /**
     * Videos picked for the popup player, in tap order; handed to the service as an extra or
     * through updateList.
     */
    private ArrayList<VideoModel> selectedVideos = new ArrayList<>();
    /**
     * Value of the "nameOfIntent" extra; "videoPopUp" turns taps into selection, and any other
     * value opens the full-screen player.
     */
    private String mode;
    /**
     * Changed only in toggleSelection, where reaching zero clears hasSelection.
     */
    private int selectedCount;

    private boolean hasSelection;

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        setupStatusBar();
        // Top padding equal to the status bar height moves the toolbar content below the status
        // bar.
        tbMain.setPadding(0, getStatusBarHeight(this), 0, 0);
        // Must run before setupAdapter: the click handler reads mode, and the load task started
        // there queries by folder's bucket id.
        readIntentExtras();
        setupAdapter();
    }

    private void setupAdapter() {
        // The empty view shows "loading" until showVideos swaps in the no-data title.
        showLoadingState();
        adapter = new ItemAdapter(this, videos) {
            @Override
            protected void onItemClicked(int position, VideoModel data) {
                if (mode.equals("videoPopUp")) {
                    // With no service instance the full cap of 5 applies; with 3 popups already in
                    // the service's list, index is 5 - 3 = 2, so only two more can be picked here,
                    // and at 5 the tap is refused.
                    if (PopUpPlayerService.getInstance() == null) {
                        toggleSelection(data, 5);
                    } else {
                        if (PopUpPlayerService.getInstance().lstSelectedList.size() == 5) {
                            showMessage(getString(R.string.maximum_5_popup_is_allowed), true);
                        } else {
                            // Popups still available next to those already playing
                            int index = 5 - PopUpPlayerService.getInstance().lstSelectedList.size();
                            toggleSelection(data, index);
                        }
                    }
                } else {
                    // The adapter position selects the model to send, and the model's own stored
                    // position goes along as a separate extra.
                    openPlayer(position, data.getPosition());
                }
            }

            @Override
            protected void onItemLongSelected(int position, VideoModel data) {

            }
        };
        rvVideo.setAdapter(adapter);
        loadVideos();
    }

    private void openPlayer(int position, int currentItemPosition) {
        Intent intent = new Intent(this, PlayVideoInExoPlayer.class);
        // Relies on the adapter showing this same list so that position lines up with it.
        intent.putExtra("itemModel", videos.get(position));
        intent.putExtra("position", currentItemPosition);
        startActivity(intent);
    }

    /**
     * maxSelected is the most videos that may be selected at once; a tap on a selected item always
     * deselects, even when at the cap.
     */
    private void toggleSelection(VideoModel item, int maxSelected) {
        if (item.isSelected()) {
            selectedCount--;
            item.setSelected(false);
            if (selectedVideos.size() > 0) {
                selectedVideos.remove(item);
            }
            if (selectedCount == 0) {
                hasSelection = false;
            }
        } else {
            // The cap is checked against the list size, so with maxSelected 2 and two videos
            // picked, a third tap only shows the message and changes nothing.
            if (selectedVideos.size() == maxSelected) {
                showMessage(getString(R.string.maximum_5_popup_is_allowed), true);
            } else {
                selectedCount++;
                selectedVideos.add(item);
                item.setSelected(true);
                item.setOpen(false);
            }
        }
        // A full refresh redraws every row's selection state, and the play button then follows the
        // new list size.
        adapter.notifyDataSetChanged();
        updateFabVisibility(selectedVideos);
    }

    private void updateFabVisibility(ArrayList<VideoModel> selectedItems) {
        if (selectedItems.size() == 0) {
            fbPlayButton.hide();
        } else {
            fbPlayButton.show();
        }
    }

    private void loadVideos() {
        if (loadTask == null) {
            // Runs on the thread pool executor instead of the serial default, so this load is not
            // queued behind other AsyncTasks.
            loadTask = new VideoLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void showLoadingState() {
        rvVideo.setEmptyView(llEmptyViewMain);
        rvVideo.setEmptyTitle(getString(R.string.loading), true);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // mode and folder are set only when this extra is present, and the rest of the screen
        // reads both.
        if (intent.hasExtra("nameOfIntent")) {
            mode = intent.getStringExtra("nameOfIntent");
            folder = (FolderModel) intent.getSerializableExtra("folderModel");
            tvPageTitle.setText(folder.getBucketImagesName());
        }
    }

    @Override
    public void onStatusChanged() {
        // An empty list gets AdHelper.showNativeAd and a non-empty one
        // AdLoader.showNativeBannerAd; showVideos makes the same choice once loading ends.
        if (videos.size() == 0) {
            AdHelper.showNativeAd(fb_native_ad_container, this);
        } else {
            AdLoader.showNativeBannerAd(fb_native_ad_container, this);
        }
    }

    /**
     * Returns the folder's videos newest first, each as an unselected VideoModel with a formatted
     * duration, or an empty list when the resolver returns a null cursor.
     */
    private ArrayList<VideoModel> queryVideos() {
        ArrayList<VideoModel> videoList = new ArrayList<>();

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.BUCKET_ID, MediaStore.Video.Media.DURATION};
        String folderId = this.folder.bucketImagesId;

        // The bucket id is passed as a bound argument and is not concatenated into the selection
        // string.
        String selection = MediaStore.Video.Media.BUCKET_ID + "=?";
        String[] selectionArgs = {folderId};
        String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
        ContentResolver resolver = getContentResolver();
        Cursor c = resolver.query(uri, projection, selection, selectionArgs, sortOrder);

        if (c != null) {
            int folderIdCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID);
            // Unlike the other columns, this uses getColumnIndex, which returns -1 when the column
            // is absent and does not throw.
            int folderCol = c.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int dataCol = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int idCol = c.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int durationCol = c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);

            while (c.moveToNext()) {
                String filePath = c.getString(dataCol);
                String videoId = c.getString(idCol);
                // Holds the bucket display name, not the file name.
                String videoName = c.getString(folderCol);
                String bucketId = c.getString(folderIdCol);
                long duration = c.getLong(durationCol);

                VideoModel videoModel = new VideoModel(videoId, filePath, bucketId, videoName, false, DateUtils.formatDuration(duration));
                videoList.add(videoModel);
            }

            c.close();
        }

        return videoList;
    }

    @OnClick({R.id.fbPlayButton, R.id.icBack})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fbPlayButton:
                // The play button always goes through the permission check before the service is
                // touched.
                checkOverlayPermission();
                break;
            case R.id.icBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In popup mode, a back press with a selection only clears it and stays; a second press,
        // with nothing selected, cancels the load and leaves.
        if (mode.equals("videoPopUp")) {
            if (selectedVideos.size() != 0) {
                clearSelection();
            } else {
                if (loadTask != null) {
                    loadTask.cancel(true);
                    loadTask = null;
                }
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Unselects every model, not only those in selectedVideos, and passes the list to the adapter
     * again so rows redraw before the play button hides.
     */
    private void clearSelection() {
        selectedVideos.clear();
        hasSelection = false;
        for (VideoModel data : videos) {
            data.setSelected(false);
        }
        adapter.setVideos(videos);
        updateFabVisibility(selectedVideos);
    }

    private void checkOverlayPermission() {
        // The overlay permission check exists only from API 23; older devices start the player
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // Confirming opens the settings page through requestOverlayPermission, and
                // cancelling runs ignoreView, which takes no action.
                DialogHelper.showConfirmationDialog(this, this::requestOverlayPermission, VideoActivity::ignoreView, getString(R.string.overlay_permission_required),
                        getString(R.string.we_are_navigate_you_to_setting_activity_for_grant_overlay_permission),
                        getString(R.string.go_to_setting));
            } else {
                startPopupPlayer();
            }
        } else {
            startPopupPlayer();
        }
    }

    private void requestOverlayPermission(View view) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        // 100 is the request code that onActivityResult matches.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Re-runs the check, which reads canDrawOverlays and not resultCode; if still denied
            // the dialog appears again, otherwise the popup player starts.
            checkOverlayPermission();
        }
    }

    private void startPopupPlayer() {
        // Stops playback on any player the selected models already hold before the service takes
        // them over.
        pausePlayers();
        Logger.logError("Max memory", String.valueOf(AppUtils.getAvailableMemoryMb(this)));
        // Proceeds only with more than 400 MB available as AppUtils reports it; otherwise the
        // low-memory dialog appears and the selection stays.
        if (AppUtils.getAvailableMemoryMb(this) > 400.0) {
            // Without a running instance a new service is started with the list as an extra; with
            // one, the list is added to it, and both paths then clear the selection.
            if (PopUpPlayerService.getInstance() == null) {
                Intent intent = new Intent(this, PopUpPlayerService.class);
                intent.putExtra("listOfSelectedItem", selectedVideos);
                startService(intent);
                clearSelection();
            } else {
                PopUpPlayerService.getInstance().updateList(selectedVideos);
                clearSelection();
            }
        } else {
            DialogHelper.showLowMemoryDialog(this);
        }
    }

    public void pausePlayers() {
        for (VideoModel model : selectedVideos) {
            if (model.getPlayer() != null) {
                model.getPlayer().setPlayWhenReady(false);
            }
        }
    }

    /**
     * Cancel callback for the permission dialog; takes no action.
     */
    private static void ignoreView(View view) {
    }

    /**
     * Makes this activity the ad StatusCallback, so onStatusChanged here picks the ad layout.
     */
    @Override
    protected StatusCallback getAdCallback() {
        return this;
    }

    /**
     * An inner class so it can call queryVideos and reach the adapter and views; the annotation
     * silences the lint warning about that implicit outer reference.
     */
    @SuppressLint("StaticFieldLeak")
    private class VideoLoadTask extends AsyncTask<Void, Void, ArrayList<VideoModel>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<VideoModel> doInBackground(Void... voids) {
            return fetchVideos(voids);
        }

        protected ArrayList<VideoModel> fetchVideos(Void... voids) {
            return queryVideos();
        }

        @Override
        protected void onPostExecute(ArrayList<VideoModel> videos) {
            showVideos(videos);
        }

        protected void showVideos(ArrayList<VideoModel> newVideos) {
            if (newVideos != null && adapter != null) {
                videos = newVideos;
                if (videos.size() == 0) {
                    AdHelper.showNativeAd(fb_native_ad_container, VideoActivity.this);
                } else {
                    AdLoader.showNativeBannerAd(fb_native_ad_container, VideoActivity.this);
                }
                // Replaces the loading text so an empty result reads as no data.
                rvVideo.setEmptyTitle(getString(R.string.no_data_found), false);
                adapter.setVideos(videos);
            }
        }
    }
}
