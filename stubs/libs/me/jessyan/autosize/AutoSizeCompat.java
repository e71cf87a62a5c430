// Stand-in for AndroidAutoSize's AutoSizeCompat (me.jessyan.autosize), which no registry serves:
// sets the resources' density so that the given design size in dp fills the screen's width (or
// height).
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class AutoSizeCompat {

    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        int width = config.getScreenWidth() > 0 ? config.getScreenWidth() : metrics.widthPixels;
        int height = config.getScreenHeight() > 0 ? config.getScreenHeight() : metrics.heightPixels;
        float density = (isBaseOnWidth ? width : height) / sizeInDp;
        if (density <= 0) return;
        float fontScale = metrics.density > 0 ? metrics.scaledDensity / metrics.density : 1f;
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        metrics.scaledDensity = density * fontScale;
    }
}
