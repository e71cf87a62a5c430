/*
 * Dims a text view used as a toolbar button while it is pressed or disabled: the overridden
 * setPressed and setEnabled first let the framework change the state, then hand the new value to a
 * QMUIAlphaViewHelper. Both kinds of dimming are switched on in the constructor, and the helper is
 * always reached through the lazy getter.
 */
package com.cysavan.presentation.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.cysavan.presentation.utils.QMUIAlphaViewHelper;

/**
 * Text view that dims while pressed or disabled; used as a toolbar button.
 */
public class HiAlphaTextView extends AppCompatTextView {

    /**
     * Null until getAlphaViewHelper creates it on first use.
     */
    private QMUIAlphaViewHelper mAlphaViewHelper;

    public HiAlphaTextView(Context context) {
        this(context, null);
    }

    public HiAlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both kinds of dimming start switched on; a caller may turn either off afterwards.
        setChangeAlphaWhenPress(true);
        setChangeAlphaWhenDisable(true);
    }

    /**
     * Created lazily because setEnabled or setPressed can be called from the super constructor
     * before field initializers run.
     */
    private QMUIAlphaViewHelper getAlphaViewHelper() {
        if (mAlphaViewHelper == null) {
            mAlphaViewHelper = new QMUIAlphaViewHelper(this);
        }
        return mAlphaViewHelper;
    }

    @Override
    public void setPressed(boolean pressed) {
        // The view's pressed state changes before the helper is told of it.
        super.setPressed(pressed);
        getAlphaViewHelper().onPressedChanged(this, pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The helper is notified only after the super call has changed the enabled state.
        super.setEnabled(enabled);
        getAlphaViewHelper().onEnabledChanged(this, enabled);
    }

    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        getAlphaViewHelper().setChangeAlphaWhenPress(changeAlphaWhenPress);
    }

    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        getAlphaViewHelper().setChangeAlphaWhenDisable(changeAlphaWhenDisable);
    }
}
