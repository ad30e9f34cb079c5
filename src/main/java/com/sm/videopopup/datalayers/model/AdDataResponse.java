/*
 * Parcelable holder for an ad response: an error flag, a list of AdData, a privacy URL string and
 * a nested ChangeStatus, rebuilt from a Parcel by CREATOR.
 */
package com.sm.videopopup.datalayers.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AdDataResponse implements Parcelable {

    private boolean isError = false;
    private List<AdData> data = null;
    private String privacyUrl = "";
    private ChangeStatus changeStatus;

    public AdDataResponse() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misreads every later field.
     */
    protected AdDataResponse(Parcel in) {
        isError = in.readByte() != 0;
        // Yields null if a null list was written, so data can be null after unparcelling.
        data = in.createTypedArrayList(AdData.CREATOR);
        privacyUrl = in.readString();
        // Uses ChangeStatus's class loader so the nested object can be instantiated; the result is
        // null if null was written.
        changeStatus = in.readParcelable(ChangeStatus.class.getClassLoader());
    }

    public static final Creator<AdDataResponse> CREATOR = new Creator<AdDataResponse>() {
        @Override
        public AdDataResponse createFromParcel(Parcel in) {
            return new AdDataResponse(in);
        }

        @Override
        public AdDataResponse[] newArray(int size) {
            return new AdDataResponse[size];
        }
    };

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public boolean getIsError() {
        return isError;
    }

    public void setIsError(boolean error) {
        isError = error;
    }

    public ChangeStatus getChangeStatus() {
        return changeStatus;
    }

    public void setChangeStatus(ChangeStatus changeStatus) {
        this.changeStatus = changeStatus;
    }

    public List<AdData> getData() {
        return data;
    }

    public void setData(List<AdData> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The boolean is stored as one byte: 1 for true, 0 for false.
        parcel.writeByte((byte) (isError ? 1 : 0));
        parcel.writeTypedList(data);
        parcel.writeString(privacyUrl);
        parcel.writeParcelable(changeStatus, i);
    }
}
