/*
 * Places the given attachment info at position in the receiver's attachment adapter by calling
 * setData when the Runnable runs.
 */
package com.cysavan.presentation.ui.widget

import com.miriren.common.entity.proto.EntityOuterClass

class NotifyUrlAttachmentRunnable(
    val position: Int,
    val info: EntityOuterClass.Entity.AttachmentInfo,
    val receiver: AttachmentLayout.AttachmentReceiver
) : Runnable {
    override fun run() {
        receiver.layout.attachmentAdapter.setData(position, info)
    }
}
