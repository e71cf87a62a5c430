/*
 * Pairs a view with a user id and routes that view's touch events to an optional scale detector
 * and gesture detector.
 */
package com.cysavan.mediaengine.entity;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

public class MediaView implements View.OnTouchListener {

    public MediaView(View view, String userId) {
        this.view = view;
        // Installs this object as the view's touch listener, replacing any listener set before.
        view.setOnTouchListener(this);
        this.id = userId;
    }

    public View view;
    public String id;
    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetectorCompat mGestureDetector;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Nothing is forwarded until both detectors are set, yet every event is still consumed by
        // returning true.
        if (mScaleGestureDetector != null && mGestureDetector != null) {
            mScaleGestureDetector.onTouchEvent(event);
            // The gesture detector only sees events while no pinch is in progress, so scaling and
            // taps or scrolls don't fire together.
            if (!mScaleGestureDetector.isInProgress()) {
                mGestureDetector.onTouchEvent(event);
            }
        }
        return true;
    }

    public void setScaleGestureDetector(ScaleGestureDetector scaleGestureDetector) {
        mScaleGestureDetector = scaleGestureDetector;
    }

    public void setGestureDetector(GestureDetectorCompat gestureDetector) {
        mGestureDetector = gestureDetector;
    }
}
