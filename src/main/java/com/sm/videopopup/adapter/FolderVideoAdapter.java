/*
 * Lists video folders in a RecyclerView. Each row shows the folder name, an image loaded by Glide
 * from the folder's image path, and a count of the videos in that bucket. folders starts empty, so
 * getItemCount returns 0 until setFolders supplies a list. Tapping a row passes its FolderModel to
 * the abstract onFolderSelected.
 */
package com.sm.videopopup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.sm.videopopup.R;
import com.sm.videopopup.datalayers.model.FolderModel;
import com.sm.videopopup.utils.AppUtils;

import java.util.ArrayList;

public abstract class FolderVideoAdapter extends RecyclerView.Adapter {
    /**
     * Starts as an empty list so the adapter can be attached before any data arrives without
     * size() failing.
     */
    private ArrayList<FolderModel> folders = new ArrayList<>();
    private Context context;

    protected FolderVideoAdapter(Context context) {
        this.context = context;
    }

    public MyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_folder, parent, false);
        return new MyViewHolder(view);
    }

    public void bindViewHolder(MyViewHolder holder, int position) {
        FolderModel folderModel = folders.get(position);
        holder.tvFolder.setText(folderModel.bucketImagesName);
        // Glide loads the image asynchronously and sets it into ivImage when it is ready, so a
        // recycled row can briefly show its old image.
        Glide.with(context).load(folderModel.getAbsolutePathOfImage()).into(holder.ivImage);
        // The count is the size of the list that AppUtils.getVideosInBucket returns for the bucket
        // id, and it is fetched again on every bind. For example, 12 results give "12 " followed
        // by the videos string resource.
        holder.tvFolderCount.setText(String.valueOf(AppUtils.getVideosInBucket(context, folderModel.bucketImagesId).size()).concat(" ")
                .concat(context.getResources().getString(R.string.videos)));
        // The listener captures this row's model, so a tap reports the folder that was bound, not
        // a position.
        holder.itemView.setOnClickListener(view -> handleFolderClick(folderModel, view));
    }

    private void handleFolderClick(FolderModel folderModel, View view) {
        onFolderSelected(folderModel);
    }

    public void setFolders(ArrayList<FolderModel> folders) {
        // The given list is kept as is, not copied, and every row is redrawn.
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    protected abstract void onFolderSelected(FolderModel folderModel);

    class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivImage)
        ImageView ivImage;
        @BindView(R.id.tvFolder)
        AppCompatTextView tvFolder;
        @BindView(R.id.tvFolderCount)
        AppCompatTextView tvFolderCount;

        MyViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is valid because inflateViewHolder always builds MyViewHolder.
        bindViewHolder((MyViewHolder) holder, position);
    }
}
