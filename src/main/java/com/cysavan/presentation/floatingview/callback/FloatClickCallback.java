/*
 * Callback a floating view calls when a touch ends as a tap.
 */
package com.cysavan.presentation.floatingview.callback;

public interface FloatClickCallback {
    void onFloatClick();
}
