/*
 * Draws progress as three parts along the vertical centre: a blue reached line, the percentage
 * text, and a grey unreached line, with a gap of a third of the text size on each side of the
 * text. setProgress clamps into 0..100 and redraws, and onMeasure takes the height from the text
 * size.
 */
package com.cysavan.presentation.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with the percentage written at the end of the reached part.
 */
public class NumberProgressBar extends View {

    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fixed at 100, so the percentage shown equals the progress value.
     */
    private final int mMax = 100;
    private int mProgress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int blue = Color.rgb(0x3A, 0x7B, 0xF6);
        mReachedPaint.setColor(blue);
        mReachedPaint.setStrokeWidth(2 * density);
        mUnreachedPaint.setColor(Color.LTGRAY);
        mUnreachedPaint.setStrokeWidth(2 * density);
        mTextPaint.setColor(blue);
        // Text size is in scaled pixels, so it follows the user's font scale.
        mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is one and a half text sizes plus padding: 10sp at a scaled density of 3 is 30
        // px, giving 45 px.
        int height = (int) (mTextPaint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = mProgress * 100 / mMax + "%";
        float textWidth = mTextPaint.measureText(text);
        float gap = mTextPaint.getTextSize() / 3;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float cy = getHeight() / 2f;
        // Room for the text and its two gaps is taken out of the track first, so at 100 the text
        // ends at the right edge; with width 300, text 30 and gap 10, progress 50 gives a
        // reachedEnd of 125.
        float reachedEnd = left + (right - left - textWidth - gap * 2) * mProgress / mMax;
        canvas.drawLine(left, cy, reachedEnd, cy, mReachedPaint);
        // Subtracting half of descent plus ascent centres the glyphs vertically on cy.
        canvas.drawText(text, reachedEnd + gap, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        // The unreached line starts after the text and its right gap; at 100 it has zero length.
        canvas.drawLine(reachedEnd + textWidth + gap * 2, cy, right, cy, mUnreachedPaint);
    }
}
