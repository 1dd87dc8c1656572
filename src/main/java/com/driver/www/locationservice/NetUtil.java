/*
 * Answers two network questions through ConnectivityManager's per-type NetworkInfo. Mobile data
 * counts when it is available; WiFi counts only when it is connected.
 */
package com.driver.www.locationservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    private static final NetUtil INSTANCE = new NetUtil();

    public static NetUtil getInstance() {
        return INSTANCE;
    }

    /** True when mobile data is available (the device could use it now). */
    public boolean isMobileAva(Context context) {
        NetworkInfo info = info(context, ConnectivityManager.TYPE_MOBILE);
        // Available is a weaker test than connected: mobile data can pass here without carrying
        // traffic.
        return info != null && info.isAvailable();
    }

    /** True when a WiFi network is connected. */
    public boolean isWifiCon(Context context) {
        NetworkInfo info = info(context, ConnectivityManager.TYPE_WIFI);
        // WiFi must actually be connected, not merely switched on.
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    private NetworkInfo info(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager, or without that type of network, both checks return
        // false.
        return cm == null ? null : cm.getNetworkInfo(type);
    }
}
