/*
 * When run, writes the new attachment info into the receiver's adapter at position through
 * setData, which suits posting after the info changes.
 */
package com.cysavan.presentation.ui.widget

import com.miriren.common.entity.proto.EntityOuterClass

class NotifyRenameAttachmentRunnable(val position: Int, val info: EntityOuterClass.Entity.AttachmentInfo, val receiver: AttachmentLayout.AttachmentReceiver): Runnable {
    override fun run() {
        receiver.layout.attachmentAdapter.setData(position, info)
    }
}
