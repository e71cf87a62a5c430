/*
 * Draws a circular count badge over a radio button after its normal drawing. setBadgeNumber and
 * setBadgeColorBackground store their value and invalidate, so onDraw repaints with it.
 */
package com.cysavan.presentation.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A tab radio button with a count badge at its top right; a negative count clears the badge.
 */
public class BadgeRadioButton extends AppCompatRadioButton {

    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at -1, so no badge shows. Any negative value hides the badge, while 0 draws "0".
     */
    private int mBadgeNumber = -1;

    public BadgeRadioButton(Context context) {
        this(context, null);
    }

    public BadgeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBadgePaint.setColor(Color.RED);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBadgeNumber(int number) {
        mBadgeNumber = number;
        invalidate();
    }

    public void setBadgeColorBackground(int color) {
        mBadgePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBadgeNumber < 0) return;
        String text = mBadgeNumber > 99 ? "99+" : String.valueOf(mBadgeNumber);
        // Example: with scaledDensity 2 the text is 20px and the radius is 16. The centre sits
        // 32px right of the middle and 16px below the top padding. Subtracting half of descent
        // plus ascent centres the text vertically on it.
        float radius = mTextPaint.getTextSize() * 0.8f;
        float cx = getWidth() / 2f + radius * 2;
        float cy = radius + getPaddingTop();
        canvas.drawCircle(cx, cy, radius, mBadgePaint);
        canvas.drawText(text, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
    }
}
