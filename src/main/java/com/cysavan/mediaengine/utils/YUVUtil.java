package com.cysavan.mediaengine.utils;

import android.graphics.Bitmap;

/**
 * YUV frame conversion.
 */
public class YUVUtil {

    private YUVUtil() {
    }

    /**
     * An ARGB bitmap of an NV21 frame (Y plane, then V,U pairs for each 2x2 block), BT.601 video
     * range; null when the frame holds too few bytes for its size.
     */
    public static Bitmap yuv420spToBitmap(byte[] data, int width, int height) {
        int frameSize = width * height;
        // Y plane plus a half-height V,U plane: 640x480 needs 460,800 bytes.
        if (data == null || width <= 0 || height <= 0 || data.length < frameSize * 3 / 2) {
            return null;
        }
        int[] argb = new int[frameSize];
        for (int row = 0; row < height; row++) {
            int uvRow = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                // Y below 16 counts as black, so y never goes negative.
                int y = Math.max(16, data[row * width + col] & 0xff) - 16;
                // Each V,U pair serves a 2x2 block: row 3, col 5 reads frameSize + width + 4.
                int offset = uvRow + (col & ~1);
                int v = (data[offset] & 0xff) - 128;
                int u = (data[offset + 1] & 0xff) - 128;
                // Y 235 with U and V at 128 gives 219 * 1192 >> 10 = 254 on each channel.
                int r = clamp((1192 * y + 1634 * v) >> 10);
                int g = clamp((1192 * y - 833 * v - 400 * u) >> 10);
                int b = clamp((1192 * y + 2066 * u) >> 10);
                argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(255, value);
    }
}
