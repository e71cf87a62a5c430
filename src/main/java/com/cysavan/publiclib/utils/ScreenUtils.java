package com.cysavan.publiclib.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Full screen size in pixels, status and navigation bars included.
 */
public class ScreenUtils {

    /**
     * [width, height] in the current orientation.
     */
    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize includes the system bars, unlike getSize. Width and height swap when the
        // screen rotates.
        wm.getDefaultDisplay().getRealSize(point);
        return new int[]{point.x, point.y};
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context)[0];
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context)[1];
    }
}
