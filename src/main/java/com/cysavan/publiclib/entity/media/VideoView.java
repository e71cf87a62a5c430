/*
 * Ties a view to an id and registers itself as the view's touch listener, so each touch on the
 * view is fed to the pinch and tap detectors the screen sets later.
 */
package com.cysavan.publiclib.entity.media;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

/**
 * A user's video view; touches on it go to the pinch and tap detectors set by the screen.
 */
public class VideoView implements View.OnTouchListener {

    public View view;
    public long id;
    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetectorCompat mGestureDetector;

    public VideoView(View view, long id) {
        this.view = view;
        this.id = id;
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Until both detectors are set, touches are ignored but still consumed.
        if (mScaleGestureDetector != null && mGestureDetector != null) {
            mScaleGestureDetector.onTouchEvent(event);
            // The tap detector is skipped during a pinch, so a two-finger zoom is not also read as
            // taps or scrolls.
            if (!mScaleGestureDetector.isInProgress()) {
                mGestureDetector.onTouchEvent(event);
            }
        }
        // Claiming every event keeps the rest of the gesture, after ACTION_DOWN, coming to this
        // listener.
        return true;
    }

    public void setScaleGestureDetector(ScaleGestureDetector scaleGestureDetector) {
        mScaleGestureDetector = scaleGestureDetector;
    }

    public void setGestureDetector(GestureDetectorCompat gestureDetector) {
        mGestureDetector = gestureDetector;
    }
}
