/*
 * ImageView that keeps its parent from intercepting touches after a press, and then lets the
 * parent take the gesture once a move goes past the system touch slop on either axis.
 */
package com.cysavan.presentation.ui.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

public class DragImageView extends AppCompatImageView {
    public DragImageView(Context context) {
        super(context);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int downX, downY;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int actionEvent = ev.getAction();
        switch (actionEvent) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                // The parent may not intercept until a move shows whether the touch is a drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getRawX() - downX;
                int moveY = (int) ev.getRawY() - downY;
                // Beyond the slop on either axis the parent may intercept again; within it, the
                // request not to intercept is renewed on each move.
                if (Math.abs(moveX) > ViewConfiguration.get(getContext()).getScaledTouchSlop() ||
                        Math.abs(moveY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
