/*
 * Receives key events from A928KeyUtil and moves each onto the activity's UI thread. It wraps each
 * event, with its key code, in its own runnable: long press, long-press end and single click.
 * Those runnables reach the activity through this callback's activity field.
 */
package com.drasarex.inspection_module.ui.activity

import com.drasarex.inspection_module.utils.A928KeyUtil
import com.miriren.common.utils.XLog

class MainA928ClickCallback(val activity: InspectionMainActivity) : A928KeyUtil.ClickCallback {

    override fun onDoubleClick(code: Int) {

    }

    override fun onLongPressed(code: Int) {
        activity.runOnUiThread(LongPressedRunnable(this, code))
    }

    override fun onLongPressedEnd(code: Int) {
        activity.runOnUiThread(LongPressedEndRunnable(this, code))
    }

    override fun onSignalClick(code: Int) {
        XLog.i(activity.getTAG(), "onSignalClick")
        activity.runOnUiThread(SignalClickRunnable(this, code))
    }
}
