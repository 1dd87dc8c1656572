/*
 * Wraps one AMap client set up for a single high-accuracy fix with address. LoPoi starts it;
 * onLocationChanged stops it and calls the MapLoiIml callback once, with success or failure;
 * destroy releases the client when the owner is done.
 */
package com.driver.www.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * One-time AMap location (with address: province, city, district) handed to a MapLoiIml.
 */
public class MapUtil implements AMapLocationListener {
    private final AMapLocationClient client;
    private final MapLoiIml callback;

    public MapUtil(Context context, MapLoiIml callback) {
        this.callback = callback;
        // The client receives the application context, never the activity that created this
        // object.
        client = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        client.setLocationOption(option);
        client.setLocationListener(this);
    }

    /** Starts the location; the result goes to the callback once. */
    public void LoPoi() {
        client.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        client.stopLocation();
        // A null location or any non-zero error code counts as failure.
        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            callback.onSuccess(location);
        } else {
            callback.onFail();
        }
    }

    public void destroy() {
        client.stopLocation();
        client.onDestroy();
    }
}
