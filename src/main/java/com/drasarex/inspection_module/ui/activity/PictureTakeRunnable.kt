/*
 * Turns a picture taken during recording into a mark. If the picture failed, it undoes the
 * mark-processing hint instead. It runs on the UI thread for MarkRecordPictureListener. It either
 * clears the speaking label and shows a failure toast, or builds a single-image mark and hands it
 * to the view model.
 */
package com.drasarex.inspection_module.ui.activity

import android.view.View
import com.drasarex.inspection_module.R
import com.drasarex.inspection_module.databinding.ActivityInspectionBinding
import com.drasarex.inspection_module.utils.MarkUtil
import com.cysavan.publiclib.toast.ToastUtils
import com.telrevo.basic.utils.StringUtils

class PictureTakeRunnable(
    private val listener: MarkRecordPictureListener,
    private val imageUrl: String?,
    private val localPath: String?
) : Runnable {
    override fun run() {
        // A blank URL or a blank local path is enough to treat the picture as failed.
        if (StringUtils.isBlank(imageUrl) || StringUtils.isBlank(localPath)) {
            if (listener.activity.getViewBinding<ActivityInspectionBinding>().mainRecordSpeaking.visibility == View.VISIBLE) {
                // The label is cleared only while it shows the mark_processing text, so other
                // messages in that view are left alone. The failure toast is shown either way.
                if (listener.activity.resources.getString(R.string.mark_processing) == listener.activity.getViewBinding<ActivityInspectionBinding>().mainRecordSpeaking.text.toString()) {
                    listener.activity.getViewBinding<ActivityInspectionBinding>().mainRecordSpeaking.text =
                        ""
                    listener.activity.getViewBinding<ActivityInspectionBinding>().mainRecordSpeaking.visibility =
                        View.GONE
                }
            }
            ToastUtils.show(listener.activity.resources.getString(R.string.mark_failed))
        } else {
            // The mark's time is recordTimeLong as read at the moment this runnable runs.
            val mark = MarkUtil.singleImageMark(
                listener.activity.inspectRecord,
                localPath, imageUrl, listener.activity.recordTimeLong
            )
            // singleImageMark may return null; then nothing is added and no toast is shown.
            if (null != mark) {
                listener.activity.getViewModel().addMarkRecord(mark)
            }
        }
    }

}
