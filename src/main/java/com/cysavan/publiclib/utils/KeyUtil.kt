package com.cysavan.publiclib.utils

import android.os.SystemClock
import android.view.View

object KeyUtil {

    private const val MIN_CLICK_INTERVAL = 800L

    /**
     * Sets the listener on the view so that a click within MIN_CLICK_INTERVAL ms of the one it
     * passed on is dropped.
     */
    @JvmStatic
    fun preventRepeatedClick(view: View?, listener: View.OnClickListener) {
        // One time per call, so each view has its own interval. Calling again replaces the
        // listener and starts the interval afresh.
        var lastClickTime = 0L
        view?.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (lastClickTime == 0L || now - lastClickTime >= MIN_CLICK_INTERVAL) {
                lastClickTime = now
                listener.onClick(it)
            }
        }
    }
}

/**
 * A null view is ignored.
 */
fun View?.preventRepeatedClick(listener: View.OnClickListener) = KeyUtil.preventRepeatedClick(this, listener)
