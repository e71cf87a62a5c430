package com.cysavan.presentation.ui.widget.editText;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The search box: one line, with the keyboard's search action; touches can be turned off while
 * the result list scrolls.
 */
public class SearchEditText extends AppCompatEditText {

    private boolean mEnableTouch = true;

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the platform's edit text look, which a zero default style
        // would drop.
        super(context, attrs, android.R.attr.editTextStyle);
        setSingleLine();
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    public void setEnableTouch(boolean enableTouch) {
        mEnableTouch = enableTouch;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While touch is off, every event is reported unhandled and never reaches the field, so
        // neither focus nor the cursor moves.
        return mEnableTouch && super.onTouchEvent(event);
    }
}
