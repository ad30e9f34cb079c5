/*
 * Lists the device's video folders, built from one MediaStore query and reduced to one entry per
 * folder name, and opens VideoActivity for the chosen folder with the same mode extra. The mode
 * from "nameOfIntent" sets the title and is passed on unchanged. Loading runs on an AsyncTask that
 * the back button cancels. An interstitial ad is loaded at creation and is shown when a folder
 * opens or the screen closes, but only while the popup player service is not running; the native
 * ad layout depends on whether any folders were found.
 */
package com.sm.videopopup.activities;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.ads.NativeAdLayout;
import com.sm.videopopup.R;
import com.sm.videopopup.adapter.FolderVideoAdapter;
import com.sm.videopopup.callback.StatusCallback;
import com.sm.videopopup.datalayers.model.FolderModel;
import com.sm.videopopup.notification.service.PopUpPlayerService;
import com.sm.videopopup.utils.AdHelper;
import com.sm.videopopup.utils.AdLoader;
import com.sm.videopopup.utils.AppUtils;
import com.sm.videopopup.utils.view.CustomRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class VideoFolderActivity extends BaseActivity implements StatusCallback {

    @BindView(R.id.icBack)
    ImageView icBack;

    @BindView(R.id.tbMain)
    Toolbar tbMain;

    @BindView(R.id.rvVideoFolder)
    CustomRecyclerView rvVideoFolder;

    @BindView(R.id.llEmptyViewMain)
    LinearLayout llEmptyViewMain;

    @BindView(R.id.fb_native_ad_container)
    NativeAdLayout fb_native_ad_container;

    @BindView(R.id.tvPageTitle)
    TextView tvPageTitle;

    private FolderVideoAdapter adapter;
    private ArrayList<FolderModel> folders = new ArrayList<>();
    private String mode;
    private AsyncTask loadTask;


    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_video_folder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
    }

    private void setupActivity() {
        // Loaded first so that showInterstitialIfIdle has an ad to show later.
        AdHelper.loadInterstitialAd(this);
        setupStatusBar();
        tbMain.setPadding(0, getStatusBarHeight(this), 0, 0);
        // Must precede updateTitle, which reads mode.
        readIntentExtras();
        updateTitle();
        setupAdapter();
    }

    private void updateTitle() {
        // Any mode other than "videoPopUp" gets the full-screen title.
        if (mode.equals("videoPopUp")) {
            tvPageTitle.setText(getString(R.string.popup_mode));
        } else {
            tvPageTitle.setText(getString(R.string.full_screen_mode));
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("nameOfIntent")) {
            mode = intent.getStringExtra("nameOfIntent");
        }
    }

    private void setupAdapter() {
        showLoadingState();
        adapter = new FolderVideoAdapter(this) {
            @Override
            protected void onFolderSelected(FolderModel folder) {
                openVideoList(folder);
            }
        };
        rvVideoFolder.setAdapter(adapter);
        loadFolders();
    }

    private void loadFolders() {
        if (loadTask == null) {
            loadTask = new FolderLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void openVideoList(FolderModel folder) {
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("folderModel", folder);
        // Forwards mode so VideoActivity picks between selection and direct play.
        intent.putExtra("nameOfIntent", mode);
        startActivity(intent);
        showInterstitialIfIdle();
    }

    private void showLoadingState() {
        rvVideoFolder.setEmptyView(llEmptyViewMain);
        rvVideoFolder.setEmptyTitle(getString(R.string.loading), true);
    }

    @OnClick(R.id.icBack)
    public void onClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // The ad is requested before super.onBackPressed finishes the activity.
        showInterstitialIfIdle();
        super.onBackPressed();
    }

    private void showInterstitialIfIdle() {
        // Interstitials are skipped while the popup player service runs.
        if (!AppUtils.isServiceRunning(PopUpPlayerService.class, this)) {
            AdHelper.showInterstitialAd(this);
        }
    }

    @Override
    public void onStatusChanged() {
        if (folders.size() == 0) {
            AdHelper.showNativeAd(fb_native_ad_container, this);
        } else {
            AdLoader.showNativeBannerAd(fb_native_ad_container, this);
        }
    }

    /**
     * Reads every video, newest first, as one FolderModel per row, then keeps one per folder name.
     */
    private ArrayList<FolderModel> queryFolders() {
        ArrayList<FolderModel> allFolders = new ArrayList<>(), finalFolders = new ArrayList<>();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.BUCKET_ID, MediaStore.Video.Media.DATA};
        String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
        ContentResolver resolver = getContentResolver();
        Cursor c = resolver.query(uri, projection, null, null, sortOrder);

        if (c != null) {
            int folderIdCol = c.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID);
            int folderCol = c.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int dataCol = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

            while (c.moveToNext()) {
                String filePath = c.getString(dataCol);
                String folderName = c.getString(folderCol);
                String folderId = c.getString(folderIdCol);
                // Each model keeps its row's file path, which after the filter below is the newest
                // video in that folder.
                FolderModel folderModel = new FolderModel(folderId, folderName, filePath);
                allFolders.add(folderModel);
            }

            c.close();
        }
        // One entry per folder name, keeping the newest video's row
        Set<String> folderNames = new HashSet<>();

        for (FolderModel folder : allFolders) {
            // HashSet.add returns false for a name already seen, so for rows A, B, A (newest
            // first) only the first A and B are kept; two buckets sharing a display name merge
            // into one entry.
            if (folderNames.add(folder.getBucketImagesName())) {
                finalFolders.add(folder);
            }
        }
        return finalFolders;
    }

    @Override
    protected StatusCallback getAdCallback() {
        return this;
    }

    /**
     * An inner class so it can call queryFolders and reach the adapter and views; the annotation
     * silences the lint warning about that implicit outer reference.
     */
    @SuppressLint("StaticFieldLeak")
    private class FolderLoadTask extends AsyncTask<Void, Void, ArrayList<FolderModel>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<FolderModel> doInBackground(Void... voids) {
            return fetchFolders(voids);
        }

        protected ArrayList<FolderModel> fetchFolders(Void... voids) {
            return queryFolders();
        }

        @Override
        protected void onPostExecute(ArrayList<FolderModel> folderModels) {
            showFolders(folderModels);
        }

        protected void showFolders(ArrayList<FolderModel> newFolders) {
            // folders is set before the checks below, so onStatusChanged picks the ad from the
            // latest result.
            folders = newFolders;
            if (newFolders != null && adapter != null) {
                if (folders.size() == 0) {
                    AdHelper.showNativeAd(fb_native_ad_container, VideoFolderActivity.this);
                } else {
                    AdLoader.showNativeBannerAd(fb_native_ad_container, VideoFolderActivity.this);
                }
                // Replaces the loading text so an empty result reads as no data.
                rvVideoFolder.setEmptyTitle(getString(R.string.no_data_found), false);
                adapter.setFolders(newFolders);
            }
        }
    }
}
