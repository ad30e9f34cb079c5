package com.sm.videopopup.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sm.videopopup.R;
import com.sm.videopopup.datalayers.model.ChangeStatus;

/**
 * Shown instead of home once the server marks the app's status as changed: its description, logo
 * and a button to the store page it names.
 */
public class DemoActivity extends BaseActivity {

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_demo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChangeStatus status = serverAdResponse != null ? serverAdResponse.getChangeStatus() : null;
        if (status == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvDemoDescription)).setText(status.getDescription());
        Glide.with(this).load(status.getAppLogo()).into((ImageView) findViewById(R.id.ivDemoLogo));
        Button action = findViewById(R.id.btnDemoAction);
        action.setText(status.getButtonText());
        action.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(status.getPlayStoreUrl()))));
    }
}
