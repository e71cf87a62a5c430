/*
 * Handles the share dialog's confirm button. It runs the same reset as ShareCancelClickListener:
 * timer and label zeroed, mainRecord45minTips hidden and mark audio generated. It then opens the
 * inspection list for the current record.
 */
package com.drasarex.inspection_module.ui.activity

import android.view.View
import com.drasarex.inspection_module.databinding.ActivityInspectionBinding
import com.drasarex.inspection_module.ui.widget.ShareDialog
import com.drasarex.inspection_module.utils.MarkUtil
import com.drasarex.inspection_module.utils.TimeUtil

class ShareCertainClickListener(private val observer: ShareDialogObserver) :
    ShareDialog.OnCertainButtonClickListener {
    override fun onCertainButtonClick() {
        observer.activity.recordTimeLong = 0
        observer.activity.getViewBinding<ActivityInspectionBinding>().mainRecord45minTips?.visibility =
            View.GONE
        observer.activity.getViewBinding<ActivityInspectionBinding>().mainRecordTime.text =
            TimeUtil.formatTime(observer.activity.recordTimeLong)
        MarkUtil.generateAudioForMarks(observer.activity.inspectRecord,observer.activity.getViewModel())
        // The id is force-unwrapped, so a null inspectRecord or id throws here, after the reset
        // and audio generation have already run.
        InspectionListActivity.openInspectListActivity(observer.activity, observer.activity.inspectRecord?.id!!)
    }

}
