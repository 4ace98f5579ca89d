package com.pelnotix.libmediacomponent.utils;

import java.util.Locale;

/**
 * Turns sizes and times into the text shown by the lists and players.
 */
public class ConvertTools {
    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    /**
     * 1536 bytes give "1.50KB", 5 MiB gives "5.00MB"; sizes under 1 KiB are shown in KB too.
     */
    public static String ByteConversionGBMBKB(long bytes) {
        // Thresholds are inclusive: 1024 bytes give "1.00KB" and 1048576 give "1.00MB". 512 gives
        // "0.50KB", and negative sizes also land in KB.
        if (bytes >= GB) {
            return String.format(Locale.US, "%.2fGB", (double) bytes / GB);
        } else if (bytes >= MB) {
            return String.format(Locale.US, "%.2fMB", (double) bytes / MB);
        }
        return String.format(Locale.US, "%.2fKB", (double) bytes / KB);
    }

    /**
     * 125 gives "02:05"; from one hour on the hours lead, so 3725 gives "01:02:05".
     */
    public static String secondsToMinuteOrHours(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            // Hours are not capped at two digits: 360000 s gives "100:00:00".
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    public static String millisecondsToMinuteOrHours(int milliseconds) {
        // Integer division drops the fraction, so 1999 ms gives "00:01".
        return secondsToMinuteOrHours(milliseconds / 1000);
    }
}
