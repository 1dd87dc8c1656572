/*
 * Screen helpers on the system PowerManager. isScreenOn reports whether the device is interactive.
 * wakeUpScreen turns the screen on dimly with a wake lock that releases itself after WAKE_UP_MS.
 */
package com.driver.www.locationservice;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class PowerManagerUtil {

    private static final PowerManagerUtil INSTANCE = new PowerManagerUtil();
    /** How long the screen is woken for, so the system brings the WiFi back. */
    private static final long WAKE_UP_MS = 3000;

    public static PowerManagerUtil getInstance() {
        return INSTANCE;
    }

    public boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return false;
        }
        // isInteractive replaces isScreenOn from API 20; older devices use the older call.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? pm.isInteractive() : pm.isScreenOn();
    }

    /** Turns the screen on for a moment; it goes off again on its own. */
    @SuppressWarnings("deprecation")
    public void wakeUpScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        // SCREEN_DIM_WAKE_LOCK keeps the screen on dim, ACQUIRE_CAUSES_WAKEUP switches it on, and
        // ON_AFTER_RELEASE lets it stay on a little after the lock ends.
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "driver:LocationWakeUp");
        // The timed acquire releases the lock after 3000 ms by itself, so the lock is not kept and
        // release is never called.
        lock.acquire(WAKE_UP_MS);
    }
}
