/*
 * Parcelable record for one video item: id, path, bucket id and name, duration text, two list
 * positions, a three-state selection flag, a volume float and play and open flags. It also carries
 * live UI and playback handles (layout, child view, buttons, ExoPlayer, AudioManager and focus
 * listener) that callers attach through setters. writeToParcel sends only the plain data, so those
 * handles are null in any copy rebuilt by CREATOR.
 */
package com.sm.videopopup.datalayers.model;

import android.media.AudioManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class VideoModel implements Parcelable {
    private String videoDuration;
    private String videoId;

    /**
     * Reads in the same order writeToParcel writes: four strings, two ints, the selection byte,
     * duration, the volume float, then two flag bytes; any reordering shifts every later read.
     */
    protected VideoModel(Parcel in) {
        videoId = in.readString();
        videoPath = in.readString();
        bucketVideoId = in.readString();
        bucketVideoName = in.readString();
        viewPosition = in.readInt();
        position = in.readInt();
        // 0 = null, 1 = true, 2 = false
        byte tmpIsSelected = in.readByte();
        isSelected = tmpIsSelected == 0 ? null : tmpIsSelected == 1;
        videoDuration = in.readString();
        audio = in.readFloat();
        // Nonzero bytes read as true; the writer only emits 1 or 0.
        isPlayByUser = in.readByte() != 0;
        isOpen = in.readByte() != 0;
    }

    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };

    public float getAudio() {
        return audio;
    }

    public void setAudio(float audio) {
        this.audio = audio;
    }

    /**
     * Carried through the Parcel as a float; nothing here limits its range.
     */
    private float audio;
    private ImageView ivPlayPauseButton;

    public ImageView getIvPlayPauseButton() {
        return ivPlayPauseButton;
    }

    public void setIvPlayPauseButton(ImageView ivPlayPauseButton) {
        this.ivPlayPauseButton = ivPlayPauseButton;
    }


    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    private String videoPath;
    private String bucketVideoId;
    private String bucketVideoName;
    /**
     * position and viewPosition are separate ints; both default to 0 and both are parcelled.
     */
    private int position;

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    private int viewPosition;
    /**
     * Boxed so it can hold null as a third state besides true and false.
     */
    private Boolean isSelected;
    /**
     * The view, player, button and audio references from here on are never written to the Parcel.
     */
    private ConstraintLayout view;
    private SimpleExoPlayer player;
    private ImageView addNewVideo;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private boolean isPlayByUser;
    /**
     * Initialized to false; the Parcel constructor overwrites it with the last byte read.
     */
    private boolean isOpen = false;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Kept separately from view: view is a ConstraintLayout, while childView can be any View, and
     * neither is parcelled.
     */
    public View getChildView() {
        return childView;
    }

    public void setChildView(View childView) {
        this.childView = childView;
    }

    private View childView;
    public ImageButton getIbMute() {
        return ibMute;
    }

    public void setIbMute(ImageButton ibMute) {
        this.ibMute = ibMute;
    }

    private ImageButton ibMute;
    private AudioManager audioManager;

    public ConstraintLayout getView() {
        return view;
    }

    public void setView(ConstraintLayout view) {
        this.view = view;
    }

    public int getViewPosition() {
        return viewPosition;
    }

    public void setViewPosition(int viewPosition) {
        this.viewPosition = viewPosition;
    }


    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Stores the reference only; this class never starts, stops or releases the player.
     */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }


    public ImageView getAddNewVideo() {
        return addNewVideo;
    }

    public void setAddNewVideo(ImageView addNewVideo) {
        this.addNewVideo = addNewVideo;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getBucketVideoId() {
        return bucketVideoId;
    }

    public void setBucketVideoId(String bucketVideoId) {
        this.bucketVideoId = bucketVideoId;
    }

    public String getBucketVideoName() {
        return bucketVideoName;
    }

    public void setBucketVideoName(String bucketVideoName) {
        this.bucketVideoName = bucketVideoName;
    }

    /**
     * May return null; unboxing the result directly into a boolean throws NullPointerException.
     */
    public Boolean isSelected() {
        return isSelected;
    }

    public AudioManager.OnAudioFocusChangeListener getAudioFocusListener() {
        return audioFocusListener;
    }

    public void setAudioFocusListener(AudioManager.OnAudioFocusChangeListener audioFocusListener) {
        this.audioFocusListener = audioFocusListener;
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public void setAudioManager(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    public boolean isPlayByUser() {
        return isPlayByUser;
    }

    public void setPlayByUser(boolean playByUser) {
        isPlayByUser = playByUser;
    }

    /**
     * Leaves both positions at 0, volume at 0f, both flags false and every UI or player handle
     * null until setters are called.
     */
    public VideoModel(String videoId, String videoPath, String bucketVideoId, String bucketVideoName, Boolean isSelected, String videoDuration) {
        this.videoId = videoId;
        this.videoPath = videoPath;
        this.bucketVideoId = bucketVideoId;
        this.bucketVideoName = bucketVideoName;
        this.isSelected = isSelected;
        this.videoDuration = videoDuration;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(videoPath);
        dest.writeString(bucketVideoId);
        dest.writeString(bucketVideoName);
        dest.writeInt(viewPosition);
        dest.writeInt(position);
        // For example, false writes 2; on read, 2 is neither 0 nor 1, so it becomes Boolean.FALSE,
        // while null writes 0 and reads back as null.
        dest.writeByte((byte) (isSelected == null ? 0 : isSelected ? 1 : 2));
        dest.writeString(videoDuration);
        // Written after the duration and before the two flag bytes, matching the reader.
        dest.writeFloat(audio);
        dest.writeByte((byte) (isPlayByUser ? 1 : 0));
        dest.writeByte((byte) (isOpen ? 1 : 0));
    }
}
