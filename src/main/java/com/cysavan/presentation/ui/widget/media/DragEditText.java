/*
 * EditText that paints a filled background shape behind its text and keeps a collapsed caret at
 * the end. Touch dispatch keeps the parent from intercepting until a move passes the system touch
 * slop, then lets the parent take the gesture. The shape is a rectangle whose left side narrows to
 * a point at mid-height, 20dp wide, in the colour set by setBgColor.
 */
package com.cysavan.presentation.ui.widget.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatEditText;

import com.cysavan.publiclib.utils.DensityUtil;

public class DragEditText extends AppCompatEditText {
    private Path mPath;
    private int width;
    private int height;
    private int paddingLeft;
    private Paint mPaint;
    private int downX;
    private int downY;

    public DragEditText(Context context) {
        super(context);
        init();
    }

    public DragEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPath = new Path();
        // Width in pixels of the pointed left part of the background shape.
        paddingLeft = DensityUtil.dp2px(getContext(), 20f);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int motionEvent = ev.getAction();
        switch (motionEvent) {
            case MotionEvent.ACTION_DOWN:
                // 记录初始位置
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                // 向父view申请不拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);  // 向父view申请不拦截
                break;
            case MotionEvent.ACTION_MOVE:
                // 偏移量超过触摸阈值时允许父view拦截，否则继续申请不拦截
                int moveX = (int) ev.getRawX() - downX;
                int moveY = (int) ev.getRawY() - downY;
                // Each axis is checked on its own against the slop. With a slop of 8 px, a move of
                // 9 px sideways releases the parent even when there is no vertical movement.
                if (Math.abs(moveX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        || Math.abs(moveY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);  // 向父view申请不拦截
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDraw(Canvas canvas) {
        width = getWidth();
        height = getHeight();
        // The path is reused on every draw, so it must be cleared, or each frame would add another
        // outline to it.
        mPath.reset();
        mPath.moveTo(paddingLeft, 0);
        mPath.lineTo(width, 0);
        mPath.lineTo(width, height);
        mPath.lineTo(paddingLeft, height);
        // Filling the path closes it back to (paddingLeft, 0), which yields a shape pointing left.
        mPath.lineTo(0, height / 2);
        canvas.drawPath(mPath, mPaint);
        // The parent draw runs after the fill so that the text appears on top of the shape.
        super.onDraw(canvas);
    }

    /**
     * 设置背景的颜色
     *
     * @param color
     */
    public void setBgColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A caret placed anywhere is moved to the end of the text, so input always goes after the
        // last character. A selection with a range is left as it is.
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }
}
