package com.driver.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Background work: the location the app's service sends every two minutes
 * ({@code LSM_DRIVER_LOCATION}, {@code locationInfo} = "lat,lng", {@code locationType}) is kept as
 * the driver's track, oldest first.
 */
public final class BackgroundCodes {
    private static final Map<Backend, BackgroundCodes> BY_BACKEND = Collections.synchronizedMap(new WeakHashMap<>());

    /** Track points by driver id: {"latitude", "longitude", "locationType", "time"}. */
    private final Map<String, List<JsonObject>> tracks = new HashMap<>();

    BackgroundCodes(Backend backend) {
        BY_BACKEND.put(backend, this);
        backend.register("LSM_DRIVER_LOCATION", call -> {
            Driver d = call.driver();
            String[] latLng = call.need("locationInfo").split(",");
            double lat;
            double lng;
            try {
                lat = Double.parseDouble(latLng[0].trim());
                lng = Double.parseDouble(latLng[1].trim());
            } catch (RuntimeException e) {
                throw new ApiException("9999", "位置信息错误");
            }
            if (latLng.length != 2 || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                throw new ApiException("9999", "位置信息错误");
            }
            JsonObject point = new JsonObject();
            point.addProperty("latitude", lat);
            point.addProperty("longitude", lng);
            point.addProperty("locationType", call.str("locationType"));
            point.addProperty("time", System.currentTimeMillis());
            synchronized (tracks) {
                tracks.computeIfAbsent(d.id, k -> new ArrayList<>()).add(point);
            }
            backend.log("location of driver " + d.id + ": " + lat + "," + lng);
            return null;
        });
    }

    /** The track the stand-in keeps for a driver (empty if none), oldest first. */
    public static List<JsonObject> track(Backend backend, String driverId) {
        BackgroundCodes codes = BY_BACKEND.get(backend);
        if (codes == null) {
            return Collections.emptyList();
        }
        synchronized (codes.tracks) {
            List<JsonObject> track = codes.tracks.get(driverId);
            return track == null ? Collections.emptyList() : new ArrayList<>(track);
        }
    }
}
