package com.cysavan.publiclib.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static long getCurTimeMills() {
        return System.currentTimeMillis();
    }

    /**
     * The caller owns the format; SimpleDateFormat isn't thread-safe, so the helpers below build a
     * new one on every call.
     */
    public static String milliseconds2String(long milliseconds, SimpleDateFormat format) {
        return format.format(new Date(milliseconds));
    }

    /**
     * The day of a time in milliseconds, as "yyyy-MM-dd".
     */
    public static String parseIntDate(long milliseconds) {
        return milliseconds2String(milliseconds, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
    }

    /**
     * A time given as text in seconds, in the given pattern.
     */
    public static String parseIntDate(String seconds, String pattern) {
        // The text must be whole seconds; a non-numeric string throws NumberFormatException before
        // anything is formatted.
        return milliseconds2String(Long.parseLong(seconds) * 1000, new SimpleDateFormat(pattern, Locale.getDefault()));
    }

    /**
     * A time in seconds as "yyyy-MM-dd HH:mm".
     */
    public static String parseLongToString(long seconds) {
        return milliseconds2String(seconds * 1000, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()));
    }

    /**
     * A duration in seconds as "mm:ss", or "H:mm:ss" from one hour on.
     */
    public static String getTimeString(int seconds) {
        // Example: 3725 gives "1:02:05" and 125 gives "02:05"; hours are never padded.
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, secs);
    }

    /**
     * Short form for lists: the time for today, "Yesterday" (with the time when asked), the month
     * and day within this year, else the full date.
     */
    public static String getTimeStringAutoShort(Date date, boolean withTime) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        if (isSameDay(now, then)) {
            return time;
        }
        // Cloning and stepping back one day of the year also crosses the new year, so 1 January
        // finds 31 December of the year before.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(yesterday, then)) {
            return withTime ? "Yesterday " + time : "Yesterday";
        }
        String day = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                ? new SimpleDateFormat("MM-dd", Locale.getDefault()).format(date)
                : new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        return withTime ? day + " " + time : day;
    }

    /**
     * The year is compared too, since DAY_OF_YEAR repeats every year.
     */
    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
