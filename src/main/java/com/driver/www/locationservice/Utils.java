/*
 * Formats a millisecond time in UTC with a caller's pattern, falling back to a default pattern.
 */
package com.driver.www.locationservice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    /**
     * Formats a time in milliseconds in UTC with the given pattern ("yyyy-MM-dd HH:mm:ss" when
     * the pattern is empty).
     */
    public static String formatUTC(long time, String pattern) {
        if (pattern == null || pattern.isEmpty()) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        // A new formatter each call, so calls on different threads share no SimpleDateFormat.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // UTC rather than the device zone: time 0 gives "1970-01-01 00:00:00" everywhere.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
