package com.cysavan.presentation.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that tells its screen when a touch goes down and moves, so a pull-to-refresh around it
 * can tell a page scroll from a pull.
 */
public class WebView4Scroll extends WebView {

    public interface OnTouchEventCallback {
        void onActionDown();

        void onActionMove();
    }

    private OnTouchEventCallback mCallback;

    public WebView4Scroll(Context context) {
        super(context);
    }

    public WebView4Scroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchEventCallback(OnTouchEventCallback callback) {
        mCallback = callback;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Callbacks run before the WebView handles the event. The WebView's own result is always
        // returned, so a callback cannot consume a touch.
        if (mCallback != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mCallback.onActionDown();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mCallback.onActionMove();
            }
        }
        return super.onTouchEvent(event);
    }
}
