/*
 * Runs the login button's loading state: startAnim records the width, clears the text, blocks
 * clicks and animates the width down to the height, leaving a square that holds a spinning arc.
 * regainBackground animates the width back and restores the text and clicks, while gotoNew only
 * stops the arc. The arc spins because onDraw advances the start angle and asks for another frame
 * for as long as loading is set.
 */
package com.cysavan.presentation.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The login button: on start it shrinks to a circle with a spinning arc while the request runs;
 * regainBackground gives it back its width and text, gotoNew ends the spinning when the next
 * screen opens.
 */
public class NbButton extends AppCompatButton {

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private boolean mLoading;
    private int mStartAngle;
    /**
     * Width before startAnim; while it is 0, regainBackground keeps the current width.
     */
    private int mOriginalWidth;
    private ValueAnimator mWidthAnimator;

    public NbButton(Context context) {
        this(context, null);
    }

    public NbButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        // The arc takes the text colour at construction; a later text colour change does not reach
        // it.
        mArcPaint.setColor(getCurrentTextColor());
    }

    public void startAnim() {
        // A second call while loading would overwrite mOriginalWidth with the shrunk width.
        if (mLoading) return;
        mLoading = true;
        mOriginalWidth = getWidth();
        setText("");
        setClickable(false);
        animateWidth(getWidth(), getHeight());
        invalidate();
    }

    public void gotoNew() {
        mLoading = false;
        invalidate();
    }

    public void regainBackground(String text) {
        mLoading = false;
        setClickable(true);
        animateWidth(getWidth(), mOriginalWidth > 0 ? mOriginalWidth : getWidth());
        setText(text);
    }

    private void animateWidth(int from, int to) {
        // Cancelling first keeps a shrink and a grow from both writing the width.
        if (mWidthAnimator != null) mWidthAnimator.cancel();
        // Before layout the width is 0, so nothing animates.
        if (from <= 0 || to <= 0 || from == to) return;
        mWidthAnimator = ValueAnimator.ofInt(from, to).setDuration(300);
        mWidthAnimator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Each frame writes the width into the layout params and sets them again so the parent
            // lays the button out anew.
            lp.width = (int) animation.getAnimatedValue();
            setLayoutParams(lp);
        });
        mWidthAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mLoading) return;
        // The arc's diameter is half the shorter side: a 120 x 48 view gets a 24 px square centred
        // in it.
        float size = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mArcRect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        canvas.drawArc(mArcRect, mStartAngle, 270, false, mArcPaint);
        // Advances 10 degrees a frame; postInvalidateOnAnimation keeps onDraw running each frame
        // until mLoading is cleared.
        mStartAngle = (mStartAngle + 10) % 360;
        postInvalidateOnAnimation();
    }
}
