/*
 * Robolectric shadow that replaces the location client: it records listeners and the option, and
 * reports start and stop to DeviceLocation, which pushes positions back through deliver. A
 * position updates the last known location only when its error code is 0, stops a one-shot client,
 * and then reaches every registered listener. onDestroy stops the client first and then drops all
 * listeners.
 */
package com.driver.www;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The AMap location client on this machine: its fixes come from DeviceLocation. */
@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {

    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option;
    private boolean isStarted;
    private AMapLocation lastKnown;

    /**
     * The empty body replaces the real constructor, so building a client runs no SDK setup.
     */
    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        // Null and repeated listeners are ignored, so each listener gets a position exactly once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Implementation
    protected void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    @Implementation
    protected void startLocation() {
        isStarted = true;
        DeviceLocation.started(this);
    }

    @Implementation
    protected void stopLocation() {
        isStarted = false;
        DeviceLocation.stopped(this);
    }

    @Implementation
    protected boolean isStarted() {
        return isStarted;
    }

    @Implementation
    protected AMapLocation getLastKnownLocation() {
        return lastKnown;
    }

    @Implementation
    protected void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    void deliver(AMapLocation location) {
        // A failed position still reaches listeners but leaves getLastKnownLocation on the
        // previous good one.
        if (location.getErrorCode() == 0) {
            lastKnown = location;
        }
        // A one-shot client stops after its fix, as the SDK's does.
        if (option != null && option.isOnceLocation()) {
            stopLocation();
        }
        // Iterates a copy, so a listener that unregisters itself while handling the position does
        // not cause a ConcurrentModificationException.
        for (AMapLocationListener listener : new ArrayList<>(listeners)) {
            listener.onLocationChanged(location);
        }
    }
}
