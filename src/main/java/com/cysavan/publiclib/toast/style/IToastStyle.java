package com.cysavan.publiclib.toast.style;

/**
 * The look of the toasts shown by ToastUtils; sizes are in dp and sp.
 */
public interface IToastStyle {

    int getGravity();

    int getYOffset();

    int getBackgroundColor();

    int getTextColor();

    /**
     * Text size is in sp; the int sizes are dp, scaled by density in ToastUtils.
     */
    float getTextSize();

    int getCornerRadius();

    int getPaddingHorizontal();

    int getPaddingVertical();
}
