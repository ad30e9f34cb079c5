/*
 * Shows a web page, such as the privacy policy, whose address comes from the "url" intent extra.
 * It uses a WebView with JavaScript, zoom and fit-to-width enabled. getConsentCallback returns
 * null, so no consent status callback is registered. onCreate sets the status bar colour and the
 * side margins, configures the toolbar, and then loads the page.
 */
package com.sm.videopopup.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.sm.videopopup.R;
import com.sm.videopopup.callback.StatusCallback;

/**
 * Suppresses the lint warning for the setJavaScriptEnabled call in loadPage.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PrivacyPolicyActivity extends BaseActivity {

    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.wvAll)
    WebView wvAll;

    @Override
    protected StatusCallback getConsentCallback() {
        return null;
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_webview_all;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setupToolbar();
        loadPage();
    }

    private void setupWindow() {
        setupToolbar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(PrivacyPolicyActivity.this, R.color.colorPrimary));
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)wvAll.getLayoutParams();
        // setMargins takes pixels, so the 20-pixel side gap changes in physical size with screen
        // density.
        params.setMargins(20, 0, 20, 0);
        wvAll.setLayoutParams(params);
        loadPage();
    }

    /**
     * The toolbar is still registered as the action bar, so the home button works, but it is
     * hidden; the title is set on tvToolbarTitle.
     */
    private void setupToolbar() {
        tbMain.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(tbMain);
        tbMain.setVisibility(View.GONE);
        tvToolbarTitle.setText(getString(R.string.ad_privacy_policy));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void loadPage() {
        // finish only schedules closing, so the code below still runs on this call.
        if (getIntent() == null)
            finish();
        // Passing true also clears disk-cached files, so the page is fetched again each time.
        wvAll.clearCache(true);
        wvAll.getSettings().setJavaScriptEnabled(true);
        wvAll.getSettings().setBuiltInZoomControls(true);
        // A scale of 1 together with overview mode and a wide viewport makes the page start zoomed
        // out to the screen width.
        wvAll.setInitialScale(1);
        wvAll.getSettings().setLoadWithOverviewMode(true);
        wvAll.getSettings().setUseWideViewPort(true);
        wvAll.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns through super.onBackPressed, which closes this screen.
        if (item.getItemId() == android.R.id.home)
            super.onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
