/*
 * Stand-in for the maker's base library (com.icatchtek.baseutil), which no registry serves:
 * DateConverter formats a time in milliseconds for the screen and for file names.
 */
package com.icatchtek.baseutil.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateConverter {

    /** For example "2026-12-12 07:30:05". */
    public static String timeFormatUIString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** For example "20261212_073005", safe in a file name. */
    public static String timeFormatFileNameString(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }
}
