/*
 * Two stateless date helpers. The formatter is created anew on each call, so no SimpleDateFormat
 * instance is shared between threads; the comparison works on millisecond values.
 */
package com.driver.www.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and comparison for the date pickers.
 */
public class TimeFormat {

    /** The date as "yyyy-MM-dd". */
    public static String getTimeYMD(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * @return -1 when start is before end, 1 when after, 0 when they are the same moment.
     */
    public static int compare_date(Date start, Date end) {
        return Long.compare(start.getTime(), end.getTime());
    }
}
