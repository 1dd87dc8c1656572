/*
 * Keeps background-location status in the private SharedPreferences file "location_status". The
 * singleton has no fields of its own, so the status survives the process and is the same from any
 * caller. Writes use apply, so they reach disk asynchronously but are visible to later reads at
 * once.
 */
package com.driver.www.locationservice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, across service restarts, how background location is going: how many fixes in a row
 * failed while the screen was off and WiFi disconnected (phones that switch WiFi off with the
 * screen make network fixes fail), and when the last fix succeeded.
 */
public class LocationStatusManager {

    private static final String PREFS = "location_status";
    private static final String KEY_FAILS = "screen_off_fails";
    private static final String KEY_LAST_SUCCESS = "last_success";
    /**
     * Stateless: every method goes through prefs, so one shared instance is enough.
     */
    private static final LocationStatusManager INSTANCE = new LocationStatusManager();

    public static LocationStatusManager getInstance() {
        return INSTANCE;
    }

    /** Back to the state of a fresh start: no failures counted, no success recorded. */
    public void resetToInit(Context context) {
        // Clearing the file makes both getters return their defaults, 0 failures and time 0.
        prefs(context).edit().clear().apply();
    }

    public void onLocationSuccess(Context context) {
        // A success zeroes the failure run as well as recording the current time.
        prefs(context).edit().putInt(KEY_FAILS, 0).putLong(KEY_LAST_SUCCESS, System.currentTimeMillis()).apply();
    }

    /** Counts a failure with the screen off and no WiFi; returns the count so far. */
    public int onScreenOffFail(Context context) {
        // The count grows by one each call: 0 becomes 1, then 2, until a success or
        // clearScreenOffFails sets it back to 0.
        int fails = getScreenOffFails(context) + 1;
        prefs(context).edit().putInt(KEY_FAILS, fails).apply();
        return fails;
    }

    public void clearScreenOffFails(Context context) {
        prefs(context).edit().putInt(KEY_FAILS, 0).apply();
    }

    public int getScreenOffFails(Context context) {
        return prefs(context).getInt(KEY_FAILS, 0);
    }

    public long getLastSuccessTime(Context context) {
        // 0 means no success since the last reset.
        return prefs(context).getLong(KEY_LAST_SUCCESS, 0);
    }

    private SharedPreferences prefs(Context context) {
        // The application context is used, so any Context, an Activity included, may be passed in.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
