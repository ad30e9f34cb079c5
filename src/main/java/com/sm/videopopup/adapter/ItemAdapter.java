/*
 * Shows videos as RecyclerView rows. Each row has a Glide thumbnail from the video path, the
 * duration as text, and an overlay that is visible only while the video is selected. Taps and long
 * presses go to the abstract onItemClicked and onItemLongSelected with the bound position and
 * model. Selection is read from each VideoModel only at bind time, so a selection change appears
 * only once the adapter is notified. setVideos replaces the list and redraws everything.
 */
package com.sm.videopopup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sm.videopopup.R;
import com.sm.videopopup.datalayers.model.VideoModel;

import java.util.ArrayList;

public abstract class ItemAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Kept by reference from the constructor or setVideos; if null, getItemCount throws when it
     * calls size().
     */
    private ArrayList<VideoModel> videos;

    protected ItemAdapter(Context context, ArrayList<VideoModel> videos) {
        this.context = context;
        this.videos = videos;
    }

    public MyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_list, parent, false);
        return new MyViewHolder(view);
    }

    public void bindViewHolder(MyViewHolder holder, int position) {
        VideoModel videoModel = videos.get(position);
        // centerCrop fills the image view by cropping the frame. DiskCacheStrategy.ALL keeps both
        // the source and the transformed result on disk, so rows scrolled back into view can reuse
        // them.
        Glide.with(context).load(videoModel.getVideoPath()).apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.ivImage1);
        // Both branches set visibility because rows are recycled. Without the else branch, a
        // reused row would keep the overlay of the video it showed before.
        if (videoModel.isSelected()) {
            holder.rlTransparent.setVisibility(View.VISIBLE);
        } else {
            holder.rlTransparent.setVisibility(View.GONE);
        }
        // The raw duration value is printed with no formatting; for example, a value of 90 is
        // shown as "90".
        holder.tvDuration.setText(String.valueOf(videoModel.getVideoDuration()));
        holder.itemView.setOnClickListener(view -> handleItemClick(position, videoModel, view));
        // Both listeners capture the position and model at bind time rather than reading them when
        // the event fires.
        holder.itemView.setOnLongClickListener(view -> handleItemLongClick(position, videoModel, view));
    }

    private void handleItemClick(int position, VideoModel videoModel, View view) {
        onItemClicked(position, videoModel);
    }

    private boolean handleItemLongClick(int position, VideoModel videoModel, View view) {
        onItemLongSelected(position, videoModel);
        // Returning true marks the long press as handled, so the click listener does not also fire
        // when the finger lifts.
        return true;
    }


    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void setVideos(ArrayList<VideoModel> videos) {
        this.videos = videos;
        // No diffing is done, so every visible row rebinds and re-reads its selection state.
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivImage1)
        ImageView ivImage1;
        @BindView(R.id.tvDuration)
        TextView tvDuration;
        @BindView(R.id.rlTransparent)
        RelativeLayout rlTransparent;

        MyViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    protected abstract void onItemLongSelected(int position, VideoModel videoModel);

    protected abstract void onItemClicked(int position, VideoModel videoModel);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns MyViewHolder.
        bindViewHolder((MyViewHolder) holder, position);
    }
}
