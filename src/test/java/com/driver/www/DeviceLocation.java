/*
 * Lets a test decide what the AMap client reports. set or fail records the fix; started registers
 * a shadowed client and posts the fix to it on the main looper; deliver reposts it to every
 * started client; stopped removes a client so that queued posts for it are dropped. All state is
 * static and is reset by sync whenever the Robolectric application changes, so each test begins
 * with no fix and no clients.
 */
package com.driver.www;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's position for runs on this machine, where the AMap client gets no fix: the run chooses the fix
 * (set) or the failure (fail); started AMapLocationClients (see ShadowAMapLocationClient) receive it on the main
 * looper as the SDK would. State belongs to the current application: a new test starts with no fix.
 */
public final class DeviceLocation {

    private static Application owner;
    private static boolean hasFix;
    private static int errorCode;
    private static double latitude;
    private static double longitude;
    private static String province;
    private static String city;
    private static String district;
    private static final List<ShadowAMapLocationClient> started = new ArrayList<>();

    private DeviceLocation() {
    }

    public static void set(double lat, double lng, String province, String city, String district) {
        sync();
        hasFix = true;
        errorCode = 0;
        DeviceLocation.latitude = lat;
        DeviceLocation.longitude = lng;
        DeviceLocation.province = province;
        DeviceLocation.city = city;
        DeviceLocation.district = district;
    }

    /** The next fixes fail with this AMap error code (e.g. AMapLocation.ERROR_CODE_FAILURE_LOCATION = 12). */
    public static void fail(int errorCode) {
        sync();
        // Delivery still happens, carrying this error code instead of a position.
        hasFix = true;
        DeviceLocation.errorCode = errorCode;
    }

    /** Hands a further fix to every started client (an interval fix). */
    public static void deliver() {
        sync();
        for (ShadowAMapLocationClient client : new ArrayList<>(started)) {
            post(client);
        }
    }

    static void started(ShadowAMapLocationClient client) {
        sync();
        // A client started twice is listed once but still receives a fix for each start.
        if (!started.contains(client)) {
            started.add(client);
        }
        post(client);
    }

    static void stopped(ShadowAMapLocationClient client) {
        started.remove(client);
    }

    private static void post(ShadowAMapLocationClient client) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Checked when the post runs, not when it is queued: a client stopped in between, or a
            // run with no fix yet, receives nothing.
            if (hasFix && started.contains(client)) {
                client.deliver(fix());
            }
        });
    }

    private static AMapLocation fix() {
        AMapLocation location = new AMapLocation("lbs");
        location.setTime(System.currentTimeMillis());
        location.setErrorCode(errorCode);
        // An error code of 0 means success; any other code gives a location with error info and no
        // coordinates or address.
        if (errorCode == 0) {
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setProvince(province);
            location.setCity(city);
            location.setDistrict(district);
        } else {
            location.setErrorInfo("定位失败");
        }
        return location;
    }

    private static void sync() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates a new application for each test, so a changed instance marks the
        // start of a new test and clears all state.
        if (owner != app) {
            owner = app;
            hasFix = false;
            errorCode = 0;
            started.clear();
        }
    }
}
