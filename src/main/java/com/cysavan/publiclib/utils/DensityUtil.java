/*
 * Each conversion multiplies by the density or scaledDensity of metrics() and adds 0.5 before the
 * int cast, which rounds positive values to the nearest pixel.
 */
package com.cysavan.publiclib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp and sp to pixels; a null context falls back to the system metrics.
 */
public class DensityUtil {

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2px(Context context, float dp) {
        // Example: 10 dp at density 2.625 is 26.25, plus 0.5 is 26.75, cast to 26 px.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    /**
     * Passes no context, so the system's display metrics are used.
     */
    public static int dp2px(float dp) {
        return dp2px(null, dp);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font scale, so sp results grow with the system text
        // size.
        return (int) (sp * metrics(context).scaledDensity + 0.5f);
    }
}
