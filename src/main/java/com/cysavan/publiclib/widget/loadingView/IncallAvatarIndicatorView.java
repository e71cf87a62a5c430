/*
 * Runs a looping linear animator that sweeps a phase from 0 to 3 every 900 ms. Each frame redraws
 * three evenly spaced dots whose radius grows as the phase passes over them. show starts the loop
 * only when it is idle; hide and detaching from the window cancel it.
 */
package com.cysavan.publiclib.widget.loadingView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Three dots pulsing in turn over the avatar of a member who is being called.
 */
public class IncallAvatarIndicatorView extends View {

    private static final int DOTS = 3;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, DOTS);
    private float mPhase;

    public IncallAvatarIndicatorView(Context context) {
        this(context, null);
    }

    public IncallAvatarIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFFFFFFF);
        mAnimator.setDuration(900);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mPhase = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public void show() {
        setVisibility(VISIBLE);
        if (!mAnimator.isStarted()) mAnimator.start();
    }

    public void hide() {
        mAnimator.cancel();
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        mAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width is split into four gaps, so the dots sit at 1/4, 2/4 and 3/4 of it.
        float step = getWidth() / (float) (DOTS + 1);
        float maxRadius = Math.min(step / 3f, getHeight() / 2f);
        for (int i = 0; i < DOTS; i++) {
            // Dot i peaks when the phase is i + 0.5. At phase 1.5, dot 1 is full size and dots 0
            // and 2 sit at the half-size minimum.
            float distance = Math.abs(mPhase - i - 0.5f);
            float scale = 0.5f + 0.5f * Math.max(0f, 1f - distance);
            canvas.drawCircle(step * (i + 1), getHeight() / 2f, maxRadius * scale, mPaint);
        }
    }
}
