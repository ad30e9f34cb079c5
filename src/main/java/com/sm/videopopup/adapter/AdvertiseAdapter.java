/*
 * Feeds a RecyclerView one row per ad, showing the app's logo and name. RecyclerView calls
 * onCreateViewHolder and onBindViewHolder, which hand off to inflateViewHolder and bindViewHolder.
 * A tap on a row's container reaches the subclass through the abstract onAdSelected. setAds
 * replaces the whole list and redraws every row.
 */
package com.sm.videopopup.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sm.videopopup.R;
import com.sm.videopopup.datalayers.model.AdsOfThisCategory;
import com.sm.videopopup.utils.AdViewBinder;

import java.util.List;

public abstract class AdvertiseAdapter extends RecyclerView.Adapter {
    /**
     * Holds the same list object the caller passed, not a copy, so getItemCount reports that
     * list's current size.
     */
    List<AdsOfThisCategory> ads;
    protected Activity activity;

    public AdvertiseAdapter(Activity activity, List<AdsOfThisCategory> ads) {
        this.activity = activity;
        this.ads = ads;
    }

    public MyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself; parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_view, parent, false);
        return new MyViewHolder(view);
    }

    public void bindViewHolder(final MyViewHolder holder, final int position) {
        final AdsOfThisCategory ad = ads.get(position);
        // The icon and name views are filled by AdViewBinder from the ad's logo and name, with the
        // activity passed along.
        AdViewBinder.bind(holder.ivAdvAppIcon, ad.getAppLogo(), ad.getAppName(), holder.tvAdvAppName, activity);
        // The listener sits on the rlAppAdv container, not on itemView, and it captures the
        // position and ad at bind time.
        holder.rlAppAdv.setOnClickListener(view -> handleAdClick(position, ad, view));
    }

    /**
     * The clicked view is ignored; only the position and ad go on to onAdSelected.
     */
    private void handleAdClick(int position, AdsOfThisCategory ad, View view) {
        onAdSelected(position, ad);
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    public void setAds(List<AdsOfThisCategory> ads) {
        this.ads = ads;
        // No per-item change is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    public abstract void onAdSelected(int position, AdsOfThisCategory ad);

    public class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivAdvAppIcon)
        AppCompatImageView ivAdvAppIcon;
        @BindView(R.id.tvAdvAppName)
        AppCompatTextView tvAdvAppName;
        @BindView(R.id.rlAppAdv)
        RelativeLayout rlAppAdv;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns MyViewHolder.
        bindViewHolder((MyViewHolder) holder, position);
    }

}
