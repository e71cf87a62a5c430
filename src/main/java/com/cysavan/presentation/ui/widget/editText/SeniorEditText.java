/*
 * Keeps a clear button in the end slot of the field: the drawable the layout put there is saved
 * once, then put back or taken out each time the text or the focus changes, and a release over it
 * empties the field. The saved drawable is the one source of the icon, so the end slot holds
 * either it or nothing.
 */
package com.cysavan.presentation.ui.widget.editText;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An input field whose right drawable (if the layout gives one) clears the text; it shows only
 * while the field has focus and text.
 */
public class SeniorEditText extends AppCompatEditText {

    /**
     * The end drawable read at construction; when it is null the field shows no clear icon and
     * updateClearIcon returns at once.
     */
    private Drawable mClearDrawable;

    public SeniorEditText(Context context) {
        this(context, null);
    }

    public SeniorEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        // Index 2 of the relative drawables is the end slot; it has to be read here, before the
        // first updateClearIcon call below can empty that slot.
        mClearDrawable = getCompoundDrawablesRelative()[2];
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Hides the icon at the start, since a new field has no focus yet.
        updateClearIcon();
    }

    private void updateClearIcon() {
        if (mClearDrawable == null) return;
        boolean visible = hasFocus() && getText() != null && getText().length() > 0;
        // Reads the current start, top and bottom drawables so that only the end slot changes.
        Drawable[] d = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], visible ? mClearDrawable : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reads the slot as it is now, so a hidden icon (null) lets the touch through to normal
        // editing.
        Drawable right = getCompoundDrawablesRelative()[2];
        // A release counts as a tap on the icon when its x lies within the icon's width left of
        // the end padding; for example width 500, padding 20 and icon 40 give any x above 440.
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingEnd() - right.getIntrinsicWidth()) {
            // Emptying the text fires onTextChanged, which hides the icon again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
