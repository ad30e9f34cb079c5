/*
 * Parcelable holder for one ad category: its name and the list of its ads.
 */
package com.sm.videopopup.datalayers.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One category of the server's ads ("data" of the getAds answer).
 */
public class AdData implements Parcelable {

    private String categoryName;
    private List<AdsOfThisCategory> adsOfThisCategory;

    public AdData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, name first and then the typed list.
     * Changing one order without the other mixes up the fields. A null list written out comes back
     * as null.
     */
    protected AdData(Parcel in) {
        categoryName = in.readString();
        adsOfThisCategory = in.createTypedArrayList(AdsOfThisCategory.CREATOR);
    }

    public static final Creator<AdData> CREATOR = new Creator<AdData>() {
        @Override
        public AdData createFromParcel(Parcel in) {
            return new AdData(in);
        }

        @Override
        public AdData[] newArray(int size) {
            return new AdData[size];
        }
    };

    public List<AdsOfThisCategory> getAdsOfThisCategory() {
        return adsOfThisCategory;
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(categoryName);
        parcel.writeTypedList(adsOfThisCategory);
    }
}
