/*
 * Shows a fixed page whose title and licence text come from string resources, with a back icon
 * that acts like the system back button.
 */
package com.sm.videopopup.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.sm.videopopup.R;

/**
 * Shows the licences of the libraries the app ships.
 */
public class LicenseDetailActivity extends BaseActivity {

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_license_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tvPageTitle)).setText(R.string.license_title);
        ((TextView) findViewById(R.id.tvLicense)).setText(R.string.license_text);
        findViewById(R.id.icBack).setOnClickListener(view -> onBackPressed());
    }
}
