/*
 * Turns touches on a RecyclerView into item click and long-click callbacks through a
 * GestureDetector fed from onInterceptTouchEvent. Every event goes to the detector and none is
 * intercepted, so the rows and the RecyclerView still get their own touches. Single taps are
 * throttled through mLastClickTime, but long presses are not.
 */
package com.cysavan.presentation.listener;

import android.content.Context;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item clicks of a RecyclerView, taken from its touches; a click within a second of the last one
 * passed on is ignored.
 */
public class RecyclerViewMultiClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public static class SimpleOnItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }
    }

    private static final long MIN_CLICK_DELAY_TIME = 1000;

    private final GestureDetector mGestureDetector;
    /**
     * Elapsed-realtime time of the last tap that was passed on; zero means none yet, so the first
     * tap always goes through.
     */
    private long mLastClickTime;

    public RecyclerViewMultiClickListener(Context context, final RecyclerView recyclerView,
                                          final OnItemClickListener listener) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child == null || listener == null) return false;
                long now = SystemClock.elapsedRealtime();
                // A tap 400 ms after the last one is swallowed but still reported as handled,
                // while one at 1000 ms or later passes.
                if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_DELAY_TIME) return true;
                mLastClickTime = now;
                // The position can be NO_POSITION when the row is being removed or its layout is
                // still pending.
                listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        // Returning false leaves the gesture with the children and with scrolling.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
