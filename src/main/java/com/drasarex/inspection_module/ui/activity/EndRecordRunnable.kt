/*
 * Finishes a recording by working out its duration, closing and saving the inspect record, then
 * clearing the timer state. It is the delayed second stage that EndRecordAndDialogTipRunnable
 * queues, and it reaches the activity through that runnable.
 */
package com.drasarex.inspection_module.ui.activity

import Jni.VideoUitls
import android.view.View
import com.drasarex.inspection_module.databinding.ActivityInspectionBinding
import com.drasarex.inspection_module.utils.RecordUtil
import com.miriren.common.utils.XLog

class EndRecordRunnable(private val tip: EndRecordAndDialogTipRunnable) : Runnable {
    override fun run() {
        var recordTime: Long = VideoUitls.getDuration(tip.activity.mLocalVideoPath)
        XLog.i(
            tip.activity.getTAG(),
            "path：%s Duration：%d",
            tip.activity.mLocalVideoPath,
            recordTime
        )
        // Fall back to the timer value (seconds) when the file reports no duration
        if (recordTime == 0L) {
            // recordTime is handled in milliseconds, so a timer of 90 becomes 90000 here and 90
            // again after the division below.
            recordTime = tip.activity.recordTimeLong.times(1000)
        }
        tip.activity.inspectRecord =
            RecordUtil.endRecord(tip.activity.inspectRecord, recordTime / 1000)
        // saveRecord is given the record that endRecord returned, so it sees the end duration
        // already set.
        tip.activity.inspectRecord = RecordUtil.saveRecord(
            tip.activity.inspectRecord,
            tip.activity.mLocalVideoPath,
            tip.activity.getViewModel()
        )
        tip.activity.recordTimeLong = 0
        tip.activity.getViewBinding<ActivityInspectionBinding>().mainRecord45minTips?.visibility =
            View.GONE
    }

}
