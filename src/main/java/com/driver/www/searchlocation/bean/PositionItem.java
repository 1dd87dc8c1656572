/*
 * Immutable value: all fields are final and set once in the constructor. writeToParcel and CREATOR
 * carry it through an Intent extra from LocationActivity to RefuelUploadActivity, which rebuilds
 * it with getParcelableExtra and joins province, city and address when the item is not the
 * device's own position.
 */
package com.driver.www.searchlocation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

/**
 * One place offered by LocationActivity and handed back to its caller as "SURE_POSITION". For the
 * device's own position (isMyLocation) the address is the whole address text; for another place it
 * is the part after the province and city names.
 */
public class PositionItem implements Parcelable {
    private final LatLonPoint latLonPoint;
    private final boolean myLocation;
    private final String provinceName;
    private final String cityName;
    private final String address;

    public PositionItem(LatLonPoint latLonPoint, boolean myLocation, String provinceName, String cityName, String address) {
        this.latLonPoint = latLonPoint;
        this.myLocation = myLocation;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.address = address;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public boolean isMyLocation() {
        return myLocation;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel, field for field.
        dest.writeParcelable(latLonPoint, flags);
        // The boolean travels as an int, 1 for true and 0 for false.
        dest.writeInt(myLocation ? 1 : 0);
        dest.writeString(provinceName);
        dest.writeString(cityName);
        dest.writeString(address);
    }

    public static final Creator<PositionItem> CREATOR = new Creator<PositionItem>() {
        @Override
        public PositionItem createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads run in the write order;
            // LatLonPoint's own class loader is needed to rebuild that nested Parcelable.
            return new PositionItem(in.readParcelable(LatLonPoint.class.getClassLoader()), in.readInt() == 1,
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public PositionItem[] newArray(int size) {
            return new PositionItem[size];
        }
    };
}
