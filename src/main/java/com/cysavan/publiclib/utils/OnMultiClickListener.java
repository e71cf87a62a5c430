package com.cysavan.publiclib.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores clicks coming within a second of the last one it passed on.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Kept per listener instance. Zero means nothing has passed yet, so the first click always
     * goes through.
     */
    private long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        // elapsedRealtime doesn't move when the wall clock is changed, so the gap can't go
        // negative.
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime == 0 || now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
