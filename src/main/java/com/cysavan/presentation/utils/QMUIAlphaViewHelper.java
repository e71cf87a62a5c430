/*
 * Sets a target view's alpha from the pressed and enabled state of a view, through calls that the
 * owning view makes when those states change. The target is held weakly, so every call does
 * nothing once the view has been collected. Two flags turn the pressed dimming and the disabled
 * dimming on or off.
 */
package com.cysavan.presentation.utils;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Dims a view while it is pressed or disabled, by its alpha.
 */
public class QMUIAlphaViewHelper {

    private static final float PRESSED_ALPHA = 0.5f;
    private static final float DISABLED_ALPHA = 0.5f;
    private static final float NORMAL_ALPHA = 1f;

    /**
     * Held weakly so that the helper does not keep the view alive.
     */
    private final WeakReference<View> mTarget;
    private boolean mChangeAlphaWhenPress = true;
    private boolean mChangeAlphaWhenDisable = true;

    public QMUIAlphaViewHelper(View target) {
        mTarget = new WeakReference<>(target);
    }

    public void onPressedChanged(View current, boolean pressed) {
        View target = mTarget.get();
        if (target == null) return;
        // Pressed dimming needs an enabled, clickable view; releasing it restores 1. A disabled
        // view is set to 0.5 when disabled dimming is on, and its alpha is left as it is
        // otherwise.
        if (current.isEnabled()) {
            target.setAlpha(mChangeAlphaWhenPress && pressed && current.isClickable() ? PRESSED_ALPHA : NORMAL_ALPHA);
        } else if (mChangeAlphaWhenDisable) {
            target.setAlpha(DISABLED_ALPHA);
        }
    }

    public void onEnabledChanged(View current, boolean enabled) {
        View target = mTarget.get();
        if (target == null) return;
        // With disabled dimming off, a disabled view keeps alpha 1.
        float alphaForIsEnable = mChangeAlphaWhenDisable ? DISABLED_ALPHA : NORMAL_ALPHA;
        target.setAlpha(enabled ? NORMAL_ALPHA : alphaForIsEnable);
    }

    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        mChangeAlphaWhenPress = changeAlphaWhenPress;
    }

    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        mChangeAlphaWhenDisable = changeAlphaWhenDisable;
        // Applies the new setting at once, using the target's own enabled state.
        View target = mTarget.get();
        if (target != null) {
            onEnabledChanged(target, target.isEnabled());
        }
    }
}
