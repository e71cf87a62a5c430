/*
 * Four commands a floating view implements so FloatActionController can drive it.
 */
package com.cysavan.presentation.floatingview.callback;

public interface FloatControlCallBack {
    void show();

    void hide();

    void pause();

    void resume();
}
