/*
 * Parcelable bundle of four strings and one boolean flag, with getters, setters and a CREATOR that
 * rebuilds it from a Parcel; AdDataResponse carries it as a nested field.
 */
package com.sm.videopopup.datalayers.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChangeStatus implements Parcelable {

    private String description;
    private String buttonText;
    private String playStoreUrl;
    private String appLogo;
    private boolean isStatusChanged;

    /**
     * Leaves all strings null and the flag false until the setters run.
     */
    public ChangeStatus() {
    }

    /**
     * Field order here must match writeToParcel: four strings, then the flag byte.
     */
    protected ChangeStatus(Parcel in) {
        description = in.readString();
        buttonText = in.readString();
        playStoreUrl = in.readString();
        appLogo = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever emits 1 or 0.
        isStatusChanged = in.readByte() != 0;
    }

    public static final Creator<ChangeStatus> CREATOR = new Creator<ChangeStatus>() {
        @Override
        public ChangeStatus createFromParcel(Parcel in) {
            return new ChangeStatus(in);
        }

        @Override
        public ChangeStatus[] newArray(int size) {
            return new ChangeStatus[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getPlayStoreUrl() {
        return playStoreUrl;
    }

    public void setPlayStoreUrl(String playStoreUrl) {
        this.playStoreUrl = playStoreUrl;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public boolean getIsStatusChanged() {
        return isStatusChanged;
    }

    public void setIsStatusChanged(boolean statusChanged) {
        isStatusChanged = statusChanged;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Null strings are allowed; readString returns them as null on the receiving side.
        parcel.writeString(description);
        parcel.writeString(buttonText);
        parcel.writeString(playStoreUrl);
        parcel.writeString(appLogo);
        parcel.writeByte((byte) (isStatusChanged ? 1 : 0));
    }
}
