/*
 * Shows every ad from the last server-ad response as one flat list in a RecyclerView, and a tap
 * opens that ad's store url with an ACTION_VIEW intent. The list comes from the static response
 * that BaseActivity keeps. While that response is still empty, the screen requests the ads itself
 * and refills the adapter once the request answers.
 */
package com.sm.videopopup.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sm.videopopup.R;
import com.sm.videopopup.adapter.AdvertiseAdapter;
import com.sm.videopopup.datalayers.model.AdData;
import com.sm.videopopup.datalayers.model.AdsOfThisCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * App center: lists the server's ads of every category; a tap opens that ad's store page.
 */
public class AdvertisementActivity extends BaseActivity {

    private AdvertiseAdapter adapter;

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_advertisement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tvPageTitle)).setText(R.string.app_center);
        findViewById(R.id.icBack).setOnClickListener(view -> onBackPressed());
        // The anonymous subclass supplies the tap action. The adapter is kept in a field so the
        // load callback below can refill it later.
        adapter = new AdvertiseAdapter(this, keptAds()) {
            @Override
            public void onAdSelected(int position, AdsOfThisCategory ad) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getPlayStoreUrl())));
            }
        };
        ((RecyclerView) findViewById(R.id.rvAds)).setAdapter(adapter);
        // Home normally loaded the ads already; opened before that, the list loads them itself.
        if (adapter.getItemCount() == 0)
            loadServerAds(isLoaded -> adapter.setAds(keptAds()));
    }

    /**
     * Flattens the categories, in their order, into one list, e.g. categories holding 2 and 3 ads
     * give 5 items. A missing response, data list or category list adds nothing, so the result is
     * an empty list rather than null.
     */
    private static List<AdsOfThisCategory> keptAds() {
        List<AdsOfThisCategory> ads = new ArrayList<>();
        if (serverAdResponse != null && serverAdResponse.getData() != null)
            for (AdData category : serverAdResponse.getData())
                if (category.getAdsOfThisCategory() != null)
                    ads.addAll(category.getAdsOfThisCategory());
        return ads;
    }
}
