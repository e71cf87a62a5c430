/*
 * Handles the end of a long key press on the UI thread. It calls longPressedVoiceMarkEnd only for
 * A928KEYCODE_MARK, and only while the surface callback reports recording that is not paused.
 */
package com.drasarex.inspection_module.ui.activity

import com.drasarex.inspection_module.utils.A928KeyUtil

class LongPressedEndRunnable(private val callback: MainA928ClickCallback, private val code: Int) :
    Runnable {
    override fun run() {
        if (callback.activity.getViewModel().getSurfaceCallback(callback.activity).isRecording && !callback.activity.getViewModel().getSurfaceCallback(callback.activity).ispauseing) {
            if (code == A928KeyUtil.A928KEYCODE_MARK) {
                callback.activity.longPressedVoiceMarkEnd()
            }
        }
    }

}
