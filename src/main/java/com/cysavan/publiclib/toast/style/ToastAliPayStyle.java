/*
 * Fixed values that ToastUtils.init reads once: centered, with no y offset, colors as ARGB ints,
 * text size in sp, and radius and padding in dp, which init multiplies by screen density.
 */
package com.cysavan.publiclib.toast.style;

import android.view.Gravity;

/**
 * Dark translucent rounded box with white text in the middle of the screen.
 */
public class ToastAliPayStyle implements IToastStyle {

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public int getBackgroundColor() {
        // The alpha byte 0xCC is 204 of 255, about 80% opaque black.
        return 0xCC000000;
    }

    @Override
    public int getTextColor() {
        return 0xFFFFFFFF;
    }

    @Override
    public float getTextSize() {
        // In sp; init passes it with COMPLEX_UNIT_SP.
        return 15;
    }

    @Override
    public int getCornerRadius() {
        return 10;
    }

    @Override
    public int getPaddingHorizontal() {
        return 20;
    }

    @Override
    public int getPaddingVertical() {
        return 14;
    }
}
