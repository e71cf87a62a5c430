/*
 * Draws a grey full ring and, over it, a blue arc from the top whose sweep is the progress share
 * of 360 degrees; both setters clamp into 0..100 and redraw.
 */
package com.cysavan.presentation.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress as a ring filling clockwise from the top.
 */
public class RingProgressBar extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Fixed at 100; getMax lets callers scale their own values to it.
     */
    private final int mMax = 100;
    private float mProgress;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 2 * getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setColor(Color.rgb(0x3A, 0x7B, 0xF6));
    }

    public int getMax() {
        return mMax;
    }

    public void setProgress(float progress) {
        // Out-of-range values are clamped, e.g. 120 draws a full ring and -5 an empty one.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress((float) progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mRingPaint.getStrokeWidth() / 2;
        // Inset by half the stroke so the stroke stays inside the view's bounds.
        mOval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(mOval, mRingPaint);
        // -90 starts the arc at the top; progress 25 sweeps 90 degrees clockwise.
        canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mProgressPaint);
    }
}
