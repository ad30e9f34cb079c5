package com.sm.videopopup.activities;

import android.os.Bundle;

import com.sm.videopopup.R;

/**
 * Asks whether to leave the app: yes closes every screen of the app, no returns home.
 */
public class ExitActivity extends BaseActivity {

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_exit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btnExitYes).setOnClickListener(view -> finishAffinity());
        findViewById(R.id.btnExitNo).setOnClickListener(view -> finish());
    }
}
