/*
 * Holds shared media-engine constants: integer codes for video format, mirror mode and screen
 * orientation, projection near and far values, a broadcast action, USB camera product names, and
 * two device flags set once when the class loads.
 */
package com.cysavan.mediaengine;

import android.os.Build;

import java.util.ArrayList;

public class MediaEngineConstant {
    public static class VideoFMT
    {
        public static int VIDEO_FMT_NV21 = 1;
        public static int VIDEO_FMT_TEXTURE_OES = 0;
    }
    public static class MirrorMode
    {
        public static int VIDEO_MIRROR_MODE_ENABLED = 0;
        public static int VIDEO_MIRROR_MODE_DISABLED = 1;
    }
    public static class ScreenOrientation
    {
        public static int LANDSCAPE = 0;
        public static int PORTRAIT = 1;
    }

    public static float PROJECT_MATRIX_FAR = 1000f;
    public static float PROJECT_MATRIX_NEAR = 0.2f;

    public static ArrayList<String> G200_MODELS = new ArrayList<>();
    public static boolean IS_G200 = false;
    public static boolean IS_G100 = false;
    public static String ACTION_SAVE_AR = "miriren.broadcast.save_ar.action";

    public static String USB_PRODUCT_F400 = "HiAR Camera";
    public static String USB_PRODUCT_A928 = "A928 UVC Camera";
    public static String USB_PRODUCT_ROKID = "ROKIDCAM-";

    static {
        G200_MODELS.add("MSM8996 for arm64");
        G200_MODELS.add("G200");
        G200_MODELS.add("HiAR G200");

        // True only when Build.MODEL equals one of the three strings exactly, since contains uses
        // equals, so case and spacing must match.
        IS_G200 = G200_MODELS.contains(Build.MODEL);
        // Exact, case-sensitive brand comparison, made once at class load.
        IS_G100 = Build.BRAND.equals("HiAR");
    }

}
