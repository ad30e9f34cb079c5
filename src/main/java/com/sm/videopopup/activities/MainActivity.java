/*
 * Home screen that lets the user browse videos in popup or full-screen mode, and holds a
 * navigation drawer of app actions plus ads. onCreate restores requestedType, then setupViews sets
 * up the drawer and toolbar, starts NotificationService if it is not running, checks the store
 * version and loads ads. Tapping a video tile stores its type and checks storage permissions. The
 * answer comes back under request code 2222, through onRequestPermissionsResult after a system
 * prompt or through onActivityResult after the settings screen, and either path opens
 * VideoFolderActivity with the stored type once access is granted. AppPref flags decide which
 * drawer items, buttons and ads are visible in setupDrawer, onResume and onStatusChanged.
 */
package com.sm.videopopup.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.navigation.NavigationView;
import com.sm.videopopup.R;
import com.sm.videopopup.update.VersionChecker;
import com.sm.videopopup.callback.ActionCallback;
import com.sm.videopopup.callback.StatusCallback;
import com.sm.videopopup.datalayers.serverad.OnAdLoaded;
import com.sm.videopopup.datalayers.storage.AppPref;
import com.sm.videopopup.notification.service.NotificationService;
import com.sm.videopopup.utils.AdHelper;
import com.sm.videopopup.utils.AppConfig;
import com.sm.videopopup.utils.AppUtils;
import com.sm.videopopup.utils.DialogHelper;
import com.sm.videopopup.utils.PermissionUtils;
import com.sm.videopopup.utils.analytics.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own StatusCallback (returned by getConsentCallback), ActionCallback and OnAdLoaded,
 * so consent, config and ad events come back into onStatusChanged, onAction and adLoad.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, StatusCallback, ActionCallback, OnAdLoaded {

    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.ivAppCenter)
    AppCompatImageView ivAppCenter;
    @BindView(R.id.ivInApp)
    AppCompatImageView ivInApp;
    @BindView(R.id.ivSetting)
    AppCompatImageView ivSetting;
    @BindView(R.id.flNativeAd)
    FrameLayout flNativeAd;
    @BindView(R.id.ivTop)
    ImageView ivTop;
    @BindView(R.id.ivBottom)
    ImageView ivBottom;
    @BindView(R.id.llPopUpView)
    LinearLayout llPopUpView;
    @BindView(R.id.llFullScreenView)
    LinearLayout llFullScreenView;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.nav_view)
    NavigationView navView;

    /**
     * checkPermissionAndOpen asks only when this array is non-empty, so an empty array would make
     * both tiles open straight away.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The type of the tile that asked for the permissions, opened once they are granted.
     */
    private String requestedType;

    @Override
    protected StatusCallback getConsentCallback() {
        return this;
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored so that a result that arrives after the activity is recreated, such as a return
        // from the settings screen, still knows which tile to open; openVideoActivity calls equals
        // on this value.
        if (savedInstanceState != null) requestedType = savedInstanceState.getString("requestedType");
        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("requestedType", requestedType);
    }

    /**
     * Runs once from onCreate, after super.onCreate has bound the views that every step here uses.
     */
    private void setupViews() {
        setupDrawer();
        setupStatusBar();
        // Pads the toolbar's top by the status bar height so its content sits below the bar that
        // setupStatusBar has just styled.
        tbMain.setPadding(0, getStatusBarHeight(MainActivity.this), 0, 0);
        startServiceIfNeeded(NotificationService.class);
        checkPlayStoreVersion();
        initAds();
        animateAppCenter();
    }

    private void setupDrawer() {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, tbMain, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        navView.setNavigationItemSelectedListener(this);
        // Removing ads hides both the in-app and consent items, and non-EEA users never see the
        // consent item; onStatusChanged can show it again later.
        if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
            hideInAppItem(navView);
            hideConsentItem(navView);
        }
        if (!AppPref.getInstance(this).getValue("EEA_USER", false))
            hideConsentItem(navView);

        // In-app purchases need the billing public key
        if (TextUtils.isEmpty("YOUR_PLAY_BILLING_PUBLIC_KEY"))
            hideInAppItem(navView);

    }

    private void hideConsentItem(NavigationView navigationView) {
        navigationView.getMenu().findItem(R.id.nav_Consent).setVisible(false);
    }

    private void hideInAppItem(NavigationView navigationView) {
        navigationView.getMenu().findItem(R.id.nav_InApp).setVisible(false);
    }

    private void animateAppCenter() {
        ivAppCenter.setVisibility(View.VISIBLE);
        ivAppCenter.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
    }

    @OnClick({R.id.ivAppCenter, R.id.ivInApp, R.id.ivSetting, R.id.llPopUpView, R.id.llFullScreenView})
    public void onClick(View view) {
        // All five bound views reach this method through the binding's click listeners; both video
        // tiles use request code 2222, which is the code the two result callbacks check.
        switch (view.getId()) {
            case R.id.ivAppCenter:
                onAppCenterClicked();
                break;
            case R.id.ivInApp:
                onInAppClicked();
                break;
            case R.id.ivSetting:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.llPopUpView:
                checkPermissionAndOpen("videoPopUp", 2222);
                break;
            case R.id.llFullScreenView:
                checkPermissionAndOpen("videoFullMode", 2222);
                break;
        }
    }

    private void checkPermissionAndOpen(String type, int code) {
        // Stored before any prompt so the asynchronous result callbacks know which type to open;
        // it is also saved across recreation.
        requestedType = type;
        if (permissions.length > 0) {
            if (PermissionUtils.hasPermissions(this, permissions)) openVideoActivity(type);
            else {
                PermissionUtils.clearPermissionRequest();
                requestStoragePermissions(permissions, code);
            }
        } else openVideoActivity(type);
    }

    public void requestStoragePermissions(String[] permissions, int code) {
        ActivityCompat.requestPermissions(this, permissions, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2222) {
            List<String> accepted = new ArrayList<>();
            for (int x = 0; x < grantResults.length; x++)
                if (grantResults[x] == PackageManager.PERMISSION_GRANTED) accepted.add(permissions[x]);
            if (accepted.size() == grantResults.length) {
                if (grantResults.length > 0) openVideoActivity(requestedType);
            } else showPermissionRationale(requestCode,
                    getString(R.string.storage_permission_message),
                    getString(R.string.storage_premission_text_2));
        }
    }

    /**
     * The positive button retries through retryPermissionRequest and the negative one does
     * nothing, so dismissing leaves the user on this screen.
     */
    private void showPermissionRationale(int requestCode, String title, String message) {
        PermissionUtils.clearPermissionRequest();
        PermissionUtils.showRationaleDialog(MainActivity.this,
                title,
                message,
                view -> retryPermissionRequest(requestCode, view),
                MainActivity::ignoreClick);
    }

    private static void ignoreClick(View view) {
    }

    /**
     * While permissions are still missing, this sends the user to the app's settings with the same
     * request code, so their return is handled in onActivityResult; otherwise it asks again
     * through PermissionUtils.
     */
    private void retryPermissionRequest(int requestCode, View view) {
        if (!PermissionUtils.hasPermissions(this, permissions))
            AppUtils.openAppSettings(this, requestCode);
        else PermissionUtils.requestPermissions(MainActivity.this, permissions, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks again on return from settings: if access is granted the stored type opens, and if
        // not the rationale is shown again, so the loop ends only on a grant or a dismiss.
        if (requestCode == 2222) {
            if (PermissionUtils.hasPermissions(this, permissions))
                openVideoActivity(requestedType);
            else showPermissionRationale(requestCode,
                    getString(R.string.storage_permission_message),
                    getString(R.string.storage_premission_text_2));
        }
    }

    /**
     * VideoFolderActivity gets the type in the "nameOfIntent" extra. "videoPopUp" slides in from
     * the left and any other type slides in from the right.
     */
    private void openVideoActivity(String name) {
        Intent intent = new Intent(this, VideoFolderActivity.class);
        intent.putExtra("nameOfIntent", name);
        startActivity(intent);
        if (name.equals("videoPopUp"))
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_left);
        else overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_right);
    }

    /**
     * Once ads are removed, onResume turns this icon into a rate button, and this method shows the
     * rate dialog instead of opening AdvertisementActivity.
     */
    private void onAppCenterClicked() {
        if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false))
            DialogHelper.showRateDialog(this, this::openPlayStore);
        else openAdvertisement();
    }

    private void openPlayStore(View view) {
        AppUtils.rateApp(this);
    }

    /**
     * The purchase dialog opens only when a network is available; confirming it calls
     * startPurchase.
     */
    private void onInAppClicked() {
        if (AppUtils.isNetworkAvailable(this))
            DialogHelper.showInAppDialog(this, this::onInAppConfirmed);
        else DialogHelper.showNoInternetDialog(this);
    }

    private void onInAppConfirmed(View view) {
        startPurchase();
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume and on every resume, so a purchase or a consent change made
        // elsewhere is reflected on return. The native ad loads only after consent has been
        // recorded.
        if (AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false))
            AdHelper.loadNativeAd(flNativeAd, true, this);
        else flNativeAd.setVisibility(View.GONE);
        if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
            ivInApp.setVisibility(View.GONE);
            ivAppCenter.clearAnimation();
            ivAppCenter.setImageResource(R.drawable.ic_rate_us);
        }
        // Without the IS_FROM_PLAY_STORE flag, both the in-app button and the drawer item stay
        // hidden, even if the ad checks above left them visible.
        if (!AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)) {
            ivInApp.setVisibility(View.GONE);
            hideInAppItem(navView);
        }
        super.onResume();
    }

    private void initAds() {
        loadAds();
    }

    private void loadAds() {
        loadServerAds(this);
    }

    /**
     * Finds the service by comparing class names. On recent platform versions getRunningServices
     * lists only the caller's own services, which is enough because the app only looks for its
     * own. A null ActivityManager means no service is started.
     */
    public void startServiceIfNeeded(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            boolean serviceRunning = false;
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    serviceRunning = true;
                    break;
                }
            }
            if (!serviceRunning)
                startService(new Intent(this, serviceClass));
        }
    }

    private void checkPlayStoreVersion() {
        VersionChecker versionChecker = new VersionChecker(this);
        // If the package lookup fails, info stays null and is still handed to the checker.
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionChecker.check(info, (packageInfo, playStoreVersion, date, isNewVersionUpdated) ->
                onVersionChecked(packageInfo, playStoreVersion, date, isNewVersionUpdated));
    }

    /**
     * Logs the store version, date and update flag; only when an update is reported does it show a
     * dialog whose button calls AppUtils.rateApp and then finishes this activity.
     */
    private void onVersionChecked(PackageInfo packageInfo, String playStoreVersion, String date, boolean isUpdate) {
        Logger.log("playStoreVersion", playStoreVersion);
        Logger.log("playStoreDate", date);
        Logger.log("isPublish", "" + isUpdate);
        if (isUpdate)
            DialogHelper.showUpdateDialog(this, playStoreVersion, this::rateAndExit);
    }

    private void rateAndExit(View view) {
        AppUtils.rateApp(this);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes to super.onBackPressed, which skips this class's override
        // that opens ExitActivity.
        if (item.getItemId() == android.R.id.home)
            super.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        openActivity(new Intent(this, ExitActivity.class));
    }

    private void openAdvertisement() {
        startActivity(new Intent(this, AdvertisementActivity.class));
    }

    @Override
    public void onStatusChanged() {
        if (AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false)) {
            AdHelper.loadNativeAd(flNativeAd, true, this);
            navView.getMenu().findItem(R.id.nav_Consent).setVisible(AppPref.getInstance(this).getValue("EEA_USER", false));
        } else {
            flNativeAd.setVisibility(View.GONE);
            hideConsentItem(navView);
            hideInAppItem(navView);
        }
        if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
            ivInApp.setVisibility(View.GONE);
            ivAppCenter.clearAnimation();
            ivAppCenter.setImageResource(R.drawable.ic_rate_us);
            hideInAppItem(navView);
            hideConsentItem(navView);
        }
    }

    @Override
    public void adLoad(boolean isSuccess) {
        if (AppPref.getInstance(MainActivity.this).getValue("isStatusChanged", false)) {
            startActivity(new Intent(this, DemoActivity.class));
            finish();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.nav_RateApp)
            DialogHelper.showRateDialog(this, this::openRateApp);
        else if (id == R.id.nav_ShareApp)
            AppUtils.shareText(this, getString(R.string.share_app_msg));
        else if (id == R.id.nav_Licence)
            openLicense();
        else if (id == R.id.nav_Privacy)
            onPrivacyMenuClicked();
        else if (id == R.id.nav_Consent)
            onConsentMenuClicked();
        else if (id == R.id.nav_InApp)
            onInAppClicked();
        else if (id == R.id.nav_Check_Update)
            DialogHelper.checkForUpdate(this);
        drawerLayout.closeDrawer(GravityCompat.START);
        return false;
    }

    private void openRateApp(View view) {
        AppUtils.rateApp(MainActivity.this);
    }

    private void onConsentMenuClicked() {
        // Needs a network and ads not removed; with ads removed, nothing happens. A cached
        // AppConfig.config opens the consent dialog at once; otherwise fetchConsentConfig(this)
        // loads the config first.
        if (AppUtils.isNetworkAvailable(MainActivity.this)) {
            if (!AppPref.getInstance(MainActivity.this).getValue("REMOVE_ADS_KEY", false)) {
                if (AppConfig.config == null)
                    fetchConsentConfig(this);
                else showConsentDialog(true, this, AppConfig.config);
            }
        } else DialogHelper.showNoInternetDialog(this);
    }

    private void onPrivacyMenuClicked() {
        // Uses the privacy URL from the cached AppConfig.config when there is one; otherwise
        // fetchPrivacyConfig is called with this activity, whose onAction opens the same page.
        if (AppUtils.isNetworkAvailable(MainActivity.this)) {
            if (AppConfig.config == null) {
                fetchPrivacyConfig(MainActivity.this);
            } else {
                Intent intent = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
                intent.putExtra("url", AppConfig.config.getData().getAccount().getUrlPp());
                startActivity(intent);
            }
        } else DialogHelper.showNoInternetDialog(this);

    }

    private void openLicense() {
        openActivity(new Intent(this, LicenseDetailActivity.class));
    }

    @Override
    public void onAction() {
        Intent intent = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
        intent.putExtra("url", AppConfig.config.getData().getAccount().getUrlPp());
        startActivity(intent);
    }
}
