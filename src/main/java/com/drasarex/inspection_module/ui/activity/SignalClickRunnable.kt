/*
 * Performs a single key click on the UI thread, choosing the action from the key code and the
 * surface callback's recording state. A mark-key click adds a mark only while recording is running
 * and not paused. A record-key click toggles pause and resume, and does nothing when not
 * recording. isStateEnable decides whether the toggle goes through the activity's own methods or
 * is done step by step here.
 */
package com.drasarex.inspection_module.ui.activity

import com.drasarex.inspection_module.utils.A928KeyUtil
import com.drasarex.inspection_module.utils.RecordUtil
import com.miriren.common.utils.XLog

class SignalClickRunnable(private val callback: MainA928ClickCallback, private val code: Int) : Runnable {
    override fun run() {
        // Key codes other than A928KEYCODE_MARK and A928KEYCODE_RECORE are ignored.
        if (code == A928KeyUtil.A928KEYCODE_MARK) {
            if (callback.activity.getViewModel().getSurfaceCallback(callback.activity).isRecording && !callback.activity.getViewModel().getSurfaceCallback(callback.activity).ispauseing) {
                callback.activity.markRecord()
            }
        } else if (code == A928KeyUtil.A928KEYCODE_RECORE) {
            // The record key never starts a recording; with no recording in progress, the click is
            // dropped.
            if (callback.activity.getViewModel().getSurfaceCallback(callback.activity).isRecording) {
                if (callback.activity.getViewModel().getSurfaceCallback(callback.activity).ispauseing) {
                    if (callback.activity.isStateEnable) {
                        XLog.i(callback.activity.getTAG(), "continueRecord1")
                        callback.activity.continueRecord()
                    } else {
                        // Resume directly through the surface callback
                        XLog.i(callback.activity.getTAG(), "continueRecord2")
                        RecordUtil.continueRecording()
                        callback.activity.refreshTimerView()
                        callback.activity.getViewModel()
                            .getSurfaceCallback(callback.activity).continueRecord()
                    }
                } else {
                    if (callback.activity.isStateEnable) {
                        XLog.i(callback.activity.getTAG(), "suspendRecordClick1")
                        callback.activity.suspendRecordClick()
                    } else {
                        // Pause directly through the surface callback
                        XLog.i(callback.activity.getTAG(), "suspendRecordClick2")
                        // The timer is cancelled before the surface callback pauses. Location
                        // updates stop last, and a null serviceBinder skips only that step.
                        if (null != callback.activity.timer) {
                            callback.activity.timer?.cancel()
                        }
                        callback.activity.getViewModel()
                            .getSurfaceCallback(callback.activity).suspendRecord()
                        callback.activity.serviceBinder?.stopLocation()
                    }
                }
            }
        }
    }

}
