package com.drasarex.inspection_module.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of the inspection module: durations in seconds shown as clocks, and dates as the server
 * takes them.
 */
public class TimeUtil {

    /**
     * @param seconds length in seconds
     * @return "mm:ss", or "HH:mm:ss" from one hour on
     */
    public static String formatTime(long seconds) {
        // Example: 3725 seconds gives h 1, m 2, s 5, so "01:02:05"; 125 seconds gives "02:05".
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        // Below one hour the hour field is left out; m stays in 0..59 in both forms.
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * @return the day, "yyyy-MM-dd"
     */
    public static String getFormatDate(long timeMillis) {
        return format("yyyy-MM-dd", timeMillis);
    }

    /**
     * @return "yyyy-MM-dd HH:mm:ss"
     */
    public static String getFormatDateTime(long timeMillis) {
        return format("yyyy-MM-dd HH:mm:ss", timeMillis);
    }

    /**
     * @return the start of a record as the list shows it, "yyyy-MM-dd HH:mm"; empty when unknown
     */
    public static String getFormatDateTimeString(Long timeMillis) {
        // Null gives an empty string, not the epoch.
        return timeMillis == null ? "" : format("yyyy-MM-dd HH:mm", timeMillis);
    }

    /**
     * @return the current time for file names, "yyyyMMddHHmmss"
     */
    public static String getFormatTimeStamp() {
        return format("yyyyMMddHHmmss", System.currentTimeMillis());
    }

    /**
     * SimpleDateFormat is not thread-safe, so each call makes its own. Locale.US keeps the digits
     * ASCII; the time zone is the device default.
     */
    private static String format(String pattern, long timeMillis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }
}
