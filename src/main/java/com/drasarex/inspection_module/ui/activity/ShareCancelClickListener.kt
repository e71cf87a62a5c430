/*
 * Handles the share dialog's cancel button. It zeroes the recording timer and its label, hides
 * mainRecord45minTips and generates audio for the record's marks. It then opens the inspection
 * list with -1, where ShareCertainClickListener passes the record id.
 */
package com.drasarex.inspection_module.ui.activity

import android.view.View
import com.drasarex.inspection_module.databinding.ActivityInspectionBinding
import com.drasarex.inspection_module.ui.widget.ShareDialog
import com.drasarex.inspection_module.utils.MarkUtil
import com.drasarex.inspection_module.utils.TimeUtil

class ShareCancelClickListener(private val observer: ShareDialogObserver) : ShareDialog.onCancelClickListener {
    override fun onCancelClick() {
        observer.activity.recordTimeLong = 0
        observer.activity.getViewBinding<ActivityInspectionBinding>().mainRecordTime.text =
            TimeUtil.formatTime(observer.activity.recordTimeLong)
        observer.activity.getViewBinding<ActivityInspectionBinding>().mainRecord45minTips?.visibility =
            View.GONE
        MarkUtil.generateAudioForMarks(
            observer.activity.inspectRecord,
            observer.activity.getViewModel()
        )
        InspectionListActivity.openInspectListActivity(observer.activity,-1)
    }

}
