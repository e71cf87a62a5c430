/*
 * Reacts to each emitted record by hiding the loading state and saving a non-null record with
 * isEndTimeUpdate set. It then clears forceCallback and shows a ShareDialog that cannot be
 * cancelled. The dialog's two buttons are wired to ShareCancelClickListener and
 * ShareCertainClickListener, which reach the activity through this observer.
 */
package com.drasarex.inspection_module.ui.activity

import androidx.lifecycle.Observer
import com.drasarex.inspection_module.R
import com.drasarex.inspection_module.bean.InspectRecord
import com.drasarex.inspection_module.core.Constants
import com.drasarex.inspection_module.ui.widget.ShareDialog
import com.drasarex.inspection_module.utils.RecordUtil

class ShareDialogObserver(val activity: InspectionMainActivity) : Observer<InspectRecord?> {
    override fun onChanged(t: InspectRecord?) {
        activity.hideLoading()
        // A null t skips only the save; forceCallback is still cleared and the dialog still opens.
        if (t != null) {
            t.isEndTimeUpdate = true
            RecordUtil.updateRecord(t)
        }
        activity.forceCallback = false
        val topic = Constants.CURRENT_TOPIC
        // The dialog shows activity.inspectRecord rather than the emitted t. Its title is the
        // current topic's name, or inspection_list when no topic is set.
        ShareDialog(activity.inspectRecord)
            .setTitle(if (topic == null) activity.resources.getString(R.string.inspection_list) else topic.name)
            .setConfirm(activity.resources.getString(R.string.upload_now))
            .setCancel(activity.resources.getString(R.string.upload_later))
            .setDialogCancelable(false)
            .setOnCancelClickListener(ShareCancelClickListener(this))
            .setOnCertainButtonClickListener(ShareCertainClickListener(this))
            .show(activity.supportFragmentManager, "CommonDialog")
    }


}
