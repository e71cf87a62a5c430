/*
 * Notifies the row at position with the "progress" payload instead of requesting a full rebind.
 */
package com.cysavan.presentation.ui.widget

class NotifyProgressRunnable2(val position: Int, val receiver: AttachmentLayout.AttachmentReceiver): Runnable {
    override fun run() {
        receiver.layout.attachmentAdapter.notifyItemChanged(position, "progress")
    }
}
