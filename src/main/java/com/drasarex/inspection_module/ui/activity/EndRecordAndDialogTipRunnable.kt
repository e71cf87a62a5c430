/*
 * Runs the first stage of ending a recording. It resets the buttons and unlocks orientation for
 * the native camera engine. It then either reports a failure or queues the final save on the main
 * looper, handing this runnable on so the next stage can reach the activity.
 */
package com.drasarex.inspection_module.ui.activity

import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.drasarex.inspection_module.R
import com.drasarex.inspection_module.databinding.ActivityInspectionBinding
import com.drasarex.inspection_module.utils.TimeUtil
import com.cysavan.mediaengine.engines.NativeCameraEngine
import com.cysavan.publiclib.toast.ToastUtils

class EndRecordAndDialogTipRunnable(val activity: InspectionMainActivity) : Runnable {
    override fun run() {
        activity.reSetButton()
        if (activity.mCamera is NativeCameraEngine) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        // An empty video path counts as a failed recording: the timer, time label and
        // mainRecord45minTips are reset, and an error toast is shown.
        if (TextUtils.isEmpty(activity.mLocalVideoPath)) {
            activity.recordTimeLong = 0
            activity.getViewBinding<ActivityInspectionBinding>().mainRecord45minTips?.visibility =
                View.GONE
            activity.getViewBinding<ActivityInspectionBinding>().mainRecordTime.text =
                TimeUtil.formatTime(activity.recordTimeLong)
            ToastUtils.show(activity.resources.getString(R.string.video_recording_error))
        } else {
            val handler = Handler(Looper.getMainLooper())
            // The save runs one second later, on the main looper, through EndRecordRunnable.
            handler.postDelayed(EndRecordRunnable(this), 1000)
        }
    }
}
