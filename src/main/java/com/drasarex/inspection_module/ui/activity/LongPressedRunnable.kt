/*
 * Handles the start of a long key press on the UI thread. For A928KEYCODE_MARK it starts mark
 * audio, under the same recording-and-not-paused check that LongPressedEndRunnable uses.
 */
package com.drasarex.inspection_module.ui.activity

import com.drasarex.inspection_module.utils.A928KeyUtil

class LongPressedRunnable(private val callback: MainA928ClickCallback, private val code: Int) : Runnable {
    override fun run() {
        if (callback.activity.getViewModel().getSurfaceCallback(callback.activity).isRecording && !callback.activity.getViewModel().getSurfaceCallback(callback.activity).ispauseing) {
            if (code == A928KeyUtil.A928KEYCODE_MARK) {
                callback.activity.startMarkAudio()
            }
        }
    }

}
