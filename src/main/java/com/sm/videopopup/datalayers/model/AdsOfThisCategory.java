/*
 * Parcelable value for one advertised app, holding its name, logo url and store url. It is filled
 * from the server response and passed to the app center.
 */
package com.sm.videopopup.datalayers.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One advertised app: name, logo url and the store url a tap opens.
 */
public class AdsOfThisCategory implements Parcelable {

    private String appName;
    private String appLogo;
    private String playStoreUrl;

    public AdsOfThisCategory() {
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them: name, logo, store url.
     * Since all three are strings, a swapped order would not fail at runtime but would put the
     * wrong value in each field.
     */
    protected AdsOfThisCategory(Parcel in) {
        appName = in.readString();
        appLogo = in.readString();
        playStoreUrl = in.readString();
    }

    public static final Creator<AdsOfThisCategory> CREATOR = new Creator<AdsOfThisCategory>() {
        @Override
        public AdsOfThisCategory createFromParcel(Parcel in) {
            return new AdsOfThisCategory(in);
        }

        @Override
        public AdsOfThisCategory[] newArray(int size) {
            return new AdsOfThisCategory[size];
        }
    };

    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    /**
     * The app center parses this value into an ACTION_VIEW uri when the ad is tapped.
     */
    public String getPlayStoreUrl() {
        return playStoreUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(appName);
        parcel.writeString(appLogo);
        parcel.writeString(playStoreUrl);
    }
}
