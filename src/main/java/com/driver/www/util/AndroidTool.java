/*
 * Device identity, input checks and screen measures, each a stateless static helper that reads
 * from the Context it is given.
 */
package com.driver.www.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Device facts and input rules.
 */
public class AndroidTool {
    /**
     * Anchored, so the whole string must match: 13812345678 passes, while 12812345678 and any
     * 12-digit number fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * The device id (IMEI) when the system gives it, else the Android id. Callers ask for
     * READ_PHONE_STATE first; newer systems refuse the IMEI to ordinary apps.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String id = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                // Without the permission this throws SecurityException; the id then stays null and
                // the Android id below is used instead.
                id = tm.getDeviceId();
            } catch (SecurityException e) {
                id = null;
            }
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Never returns null: when neither id is available the result is the empty string.
        return id == null ? "" : id;
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /** A password of 8 to 20 characters. */
    public static boolean isPwd(String pwd) {
        // Only the length is checked: 7 characters fail, 8 and 20 pass, 21 fails.
        return pwd != null && pwd.length() >= 8 && pwd.length() <= 20;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the system's own status_bar_height dimension by name; an id of 0 means it is
        // absent, and the method then returns 0 instead of throwing.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Screen height in pixels. */
    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
