/*
 * Keeps the latest location fix from broadcasts. onReceive ignores other actions and missing
 * extras, stores each fix it gets and logs its coordinates. getLastLocation reads the value back.
 */
package com.driver.www.locationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amap.api.location.AMapLocation;

/**
 * Receives the fixes LocationService broadcasts ("location_in_background", the AMapLocation under
 * "location_data") and keeps the latest one for the app.
 */
public class LocationChangBroadcastReceiver extends BroadcastReceiver {

    public static final String RECEIVER_ACTION = "location_in_background";
    public static final String RECEIVER_DATA = "location_data";

    /**
     * Held per receiver instance, so each registered receiver keeps its own latest fix.
     */
    private AMapLocation lastLocation;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are dropped, even if the receiver is registered for
        // more.
        if (!RECEIVER_ACTION.equals(intent.getAction())) {
            return;
        }
        AMapLocation location = intent.getParcelableExtra(RECEIVER_DATA);
        // A broadcast without the extra leaves the previous fix in place.
        if (location != null) {
            lastLocation = location;
            Log.d("LocationService", "background fix " + location.getLatitude() + "," + location.getLongitude());
        }
    }

    /** The latest background fix, or null before the first one. */
    public AMapLocation getLastLocation() {
        return lastLocation;
    }
}
