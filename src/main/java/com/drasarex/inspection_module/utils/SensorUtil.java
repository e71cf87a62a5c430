package com.drasarex.inspection_module.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Screen rotation while recording.
 */
public class SensorUtil {

    /**
     * Keeps the screen in its current orientation, so a recording keeps one orientation.
     */
    public static void closeScreenOrientation(Activity activity) {
        // SCREEN_ORIENTATION_LOCKED holds whichever orientation is current at the call; it does
        // not choose one.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }
}
