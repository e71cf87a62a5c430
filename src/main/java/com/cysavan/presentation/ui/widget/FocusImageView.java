/*
 * Shows a focus frame for tap-to-focus: autoFocus places it over the tapped point, pops it in with
 * a shrinking scale animation and schedules it to hide after three seconds; onFocusSuccess or
 * onFocusFailed then tint it green or red and reschedule the hide for one second later. All three
 * share one hide runnable, and each removes it before posting again so only the latest delay
 * applies.
 */
package com.cysavan.presentation.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The focus frame of a tap-to-focus: shown centred on the tapped point, tinted by the result and
 * hidden shortly after.
 */
public class FocusImageView extends AppCompatImageView {

    private static final long HIDE_DELAY_MS = 1000;
    private final Runnable mHideRunnable = () -> setVisibility(View.GONE);

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    /** Shows the frame centred on the point, in the parent's coordinates */
    public void autoFocus(Point point) {
        // Drops any pending hide and the last result's tint so a new tap starts from a plain
        // frame.
        removeCallbacks(mHideRunnable);
        clearColorFilter();
        // Before the first layout getWidth is 0, so the size falls back to the layout params, with
        // a negative MATCH_PARENT or WRAP_CONTENT value clamped to 0; a width of 60 and a tap at x
        // 200 give an x of 170.
        int width = getWidth() > 0 ? getWidth() : getLayoutParams() != null ? Math.max(getLayoutParams().width, 0) : 0;
        int height = getHeight() > 0 ? getHeight() : getLayoutParams() != null ? Math.max(getLayoutParams().height, 0) : 0;
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            setX(point.x - width / 2f);
            setY(point.y - height / 2f);
        }
        setVisibility(View.VISIBLE);
        ScaleAnimation animation = new ScaleAnimation(1.4f, 1f, 1.4f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        startAnimation(animation);
        // If neither result method is called, the frame hides after 3000 ms.
        postDelayed(mHideRunnable, HIDE_DELAY_MS * 3);
    }

    public void onFocusSuccess() {
        setColorFilter(Color.GREEN);
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, HIDE_DELAY_MS);
    }

    public void onFocusFailed(String reason) {
        setColorFilter(Color.RED);
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, HIDE_DELAY_MS);
    }
}
