/*
 * Draws a radio button's compound drawable and its text as one group centred in the view. onLayout
 * reads the compound drawables and moves the gravity toward the side the drawable is on. onDraw
 * then shifts the canvas by half the leftover space before the normal drawing. Only the first
 * drawable found in the order left, right, top, bottom is used. onDraw needs onLayout to have run
 * first, because it reads the array filled there.
 */
package com.cysavan.presentation.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * 给radiobutton居中显示用的
 */
public class DrawableCenterRadioButton extends AppCompatRadioButton {

    /**
     * Left, top, right and bottom drawables, read again on every layout pass.
     */
    private Drawable[] mDrawables;

    /**
     * Height of one text line, the ceiling of descent minus ascent; it is set only when a top or
     * bottom drawable is present.
     */
    private float mFontHeight;

    /**
     * Canvas shift applied in the last onDraw; zero before the first draw.
     */
    private float mOffSize;

    public DrawableCenterRadioButton(Context context) {
        super(context);
        init();
    }

    public DrawableCenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawableCenterRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
    }

    public float getOffSize() {
        return mOffSize;
    }

    @Override
    public void onDraw(Canvas canvas) {

        final int mDrawablePadding = getCompoundDrawablePadding();

        // 调整偏移
        if (mDrawables[0] != null) {
            float bodyWidth = getPaint()
                    .measureText(getText().toString());
            float totalWidth = mDrawables[0].getIntrinsicWidth();

            if (!TextUtils.isEmpty(getText())) {
                totalWidth += (bodyWidth + mDrawablePadding);
            }
            // Example: a width of 200, an icon of 24, text of 60 and padding of 8 give a group of
            // 92, so the left-aligned content shifts right by 54.
            mOffSize = (getWidth() - totalWidth) / 2;
            canvas.translate(mOffSize, 0);
        } else if (mDrawables[2] != null) {
            float bodyWidth = getPaint()
                    .measureText(getText().toString());

            float totalWidth = mDrawables[2].getIntrinsicWidth();

            if (!TextUtils.isEmpty(getText())) {
                totalWidth += (bodyWidth + mDrawablePadding);
            }
            // The sign is flipped because gravity is RIGHT here: the same numbers give -54, which
            // moves the group left from the right edge.
            mOffSize = (totalWidth - getWidth()) / 2;

            canvas.translate(mOffSize, 0);
        } else if (mDrawables[1] != null) {
            float totalHeight = mDrawables[1].getIntrinsicHeight();

            if (!TextUtils.isEmpty(getText())) {
                totalHeight += (mFontHeight + mDrawablePadding);
            }
            mOffSize = (getHeight() - totalHeight) / 2f;
            canvas.translate(0, mOffSize);
        } else if (mDrawables[3] != null) {
            float totalHeight = mDrawables[3].getIntrinsicHeight();

            if (!TextUtils.isEmpty(getText())) {
                totalHeight += (mFontHeight + mDrawablePadding);
            }
            // Negative for the same reason, since the content starts at the bottom.
            mOffSize = (totalHeight - getHeight()) / 2f;
            canvas.translate(0, mOffSize);
        }

        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

        mDrawables = getCompoundDrawables();

        if (mDrawables[0] != null || mDrawables[2] != null) {

            setGravity((mDrawables[0] != null ? Gravity.LEFT : Gravity.RIGHT)
                    | Gravity.CENTER_VERTICAL);
        } else if (mDrawables[1] != null || mDrawables[3] != null) {

            setGravity((mDrawables[1] != null ? Gravity.TOP : Gravity.BOTTOM)
                    | Gravity.CENTER_HORIZONTAL);

            Paint.FontMetrics fm = getPaint().getFontMetrics();
            // Only a single line of text counts toward the vertical group height.
            mFontHeight = (float) Math.ceil(fm.descent - fm.ascent);
        }


        super.onLayout(changed, left, top, right, bottom);

    }
}
