/*
 * Wakes the screen after repeated location failures with the screen off and no WiFi. The delegate
 * keeps no state of its own; its failure count lives in LocationStatusManager, and it wakes the
 * screen through PowerManagerUtil. The service starts it with initOnServiceStarted and then
 * reports every fix as a success or failure.
 */
package com.driver.www.locationservice;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Some phones switch WiFi off when the screen goes off, and network fixes then fail. After a few
 * failures in a row with the screen off and WiFi disconnected, the screen is woken for a moment so
 * the system brings the WiFi back for the next fix.
 */
public class WifiAutoCloseDelegate implements IWifiAutoCloseDelegate {

    /** Failures in a row (screen off, no WiFi) before the screen is woken. */
    static final int FAILS_BEFORE_WAKE_UP = 2;

    @Override
    public boolean isUseful(Context context) {
        // instanceof is false when the service is null, so a device without a WifiManager reports
        // the delegate as not useful.
        return context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) instanceof WifiManager;
    }

    @Override
    public void initOnServiceStarted(Context context) {
        // Resetting at service start keeps counts from an earlier run out of this one.
        LocationStatusManager.getInstance().resetToInit(context);
    }

    @Override
    public void onLocateSuccess(Context context, boolean isScreenOn, boolean isMobileAva) {
        // The screen and mobile flags are ignored; any success zeroes the count.
        LocationStatusManager.getInstance().onLocationSuccess(context);
    }

    @Override
    public void onLocateFail(Context context, int errorCode, boolean isScreenOn, boolean isWifiCon) {
        // Failures with the screen on or WiFi connected are not counted and leave the count as it
        // is.
        if (isScreenOn || isWifiCon) {
            return;
        }
        // With the threshold at 2, the first failure gives 1 and nothing happens; the second gives
        // 2, wakes the screen and sets the count back to 0.
        if (LocationStatusManager.getInstance().onScreenOffFail(context) >= FAILS_BEFORE_WAKE_UP) {
            PowerManagerUtil.getInstance().wakeUpScreen(context);
            LocationStatusManager.getInstance().clearScreenOffFails(context);
        }
    }
}
