/*
 * Asks the current call session to zoom for a user id by an integer ratio, converted to a float,
 * and stores the returned code in the caller's IntRef. A non-zero code posts an ActionResult of
 * type ZOOM with a localized failure text on the "channel_operation_result" bus.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.miriren.R
import com.cysavan.publiclib.entity.media.ActionResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlin.jvm.internal.Ref

/**
 * With no current session, res keeps whatever value the caller put in it.
 */
fun zoom(res: Ref.IntRef, userId: String, ratio: Int) {
    LeiaBoxUtils.getCallManager().curCallSession?.apply {
        res.element = zoom(userId, ratio.toFloat())
        // Any non-zero code counts as failure; zero posts nothing.
        if (res.element != 0) {
            ActionResult().apply {
                type = ActionResult.ACTION_TYPE.ZOOM
                description = LeiaBoxUtils.getContext().getString(R.string.label_zoom_operation_failed)
                LiveDataBus.get("channel_operation_result").postValue(this)
            }
        }
    }
}
