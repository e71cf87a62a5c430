package com.cysavan.publiclib.utils;

import android.os.SystemClock;

public class DoubleClickUtil {

    /**
     * Shared by every caller, so a click that passes on one view also blocks clicks on any other
     * view for the interval.
     */
    private static long sLastClickTime;

    /**
     * True when the last click was less than interval ms ago; a click that passes starts a new
     * interval.
     */
    public static boolean isDoubleClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        // A time of zero means no click has passed yet, so the first call is never a double click.
        if (sLastClickTime != 0 && now - sLastClickTime < interval) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
