/*
 * Stores under IS_FROM_PLAY_STORE whether the Play Store installed the app, then opens
 * MainActivity and finishes, so back does not return to this screen.
 */
package com.sm.videopopup.activities;

import android.content.Intent;
import android.os.Bundle;

import com.sm.videopopup.R;
import com.sm.videopopup.datalayers.storage.AppPref;

/**
 * Launcher screen: records whether the store installed the app, then opens the home screen.
 */
public class SplashActivity extends BaseActivity {
    private static final String STORE_INSTALLER = "com.android.vending";

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        // Calling equals on the constant gives false when no installer is recorded and the lookup
        // returns null.
        AppPref.getInstance(this).setValue("IS_FROM_PLAY_STORE", STORE_INSTALLER.equals(installer));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
