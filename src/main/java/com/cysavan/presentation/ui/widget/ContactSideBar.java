/*
 * Draws a vertical column of index letters spaced evenly over the view's height and maps touches
 * back to a letter by the same spacing. Touching a different letter makes it the focus letter,
 * redraws it highlighted and notifies the listener. setFocusLetter sets the highlight without
 * notifying.
 */
package com.cysavan.presentation.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The index letters beside a contact list: touching a letter reports it, and the focus letter
 * (the section on screen) is drawn highlighted.
 */
public class ContactSideBar extends View {

    public interface OnTouchLetterChangeListener {
        void onLetterChange(String letter);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Has 27 entries by default: A to Z, then #.
     */
    private List<String> mLetters = new ArrayList<>(Arrays.asList(
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", "#"));
    private String mFocusLetter = "";
    private OnTouchLetterChangeListener mListener;

    public ContactSideBar(Context context) {
        this(context, null);
    }

    public ContactSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        mListener = listener;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getLetters() {
        return mLetters;
    }

    public void setLetters(List<String> letters) {
        // The list is copied, so later changes to the caller's list don't reach the bar; relayout
        // and redraw follow.
        mLetters = new ArrayList<>(letters);
        requestLayout();
        invalidate();
    }

    public String getFocusLetter() {
        return mFocusLetter;
    }

    public void setFocusLetter(String letter) {
        mFocusLetter = letter;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is twice the 11sp text size plus horizontal padding; height comes from the
        // parent's spec.
        int width = (int) (mPaint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.isEmpty()) return;
        // Example: 540px of height with no padding and 27 letters gives 20px rows, with letter i
        // centred at 20i + 10.
        float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mLetters.size();
        for (int i = 0; i < mLetters.size(); i++) {
            String letter = mLetters.get(i);
            mPaint.setColor(letter.equals(mFocusLetter) ? Color.rgb(0x3A, 0x7B, 0xF6) : Color.GRAY);
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(letter, getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.isEmpty()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mLetters.size();
                // Uses the same row height as onDraw, so y = 95 gives index 4, "E". The int cast
                // truncates toward zero, so a touch less than one row above the content still
                // picks the first letter.
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                if (index >= 0 && index < mLetters.size()) {
                    String letter = mLetters.get(index);
                    // The listener fires only when the letter changes, not on every move within
                    // one row.
                    if (!letter.equals(mFocusLetter)) {
                        setFocusLetter(letter);
                        if (mListener != null) mListener.onLetterChange(letter);
                    }
                }
                // Every gesture is consumed while letters exist, so the view keeps receiving moves
                // after a down; release calls performClick.
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
