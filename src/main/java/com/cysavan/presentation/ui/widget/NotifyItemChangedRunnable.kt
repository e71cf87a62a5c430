/*
 * When run, refreshes the row at position in the receiver's attachment adapter through
 * notifyItemChanged.
 */
package com.cysavan.presentation.ui.widget

class NotifyItemChangedRunnable(val position: Int, val receiver: AttachmentLayout.AttachmentReceiver): Runnable {
    override fun run() {
        receiver.layout.attachmentAdapter.notifyItemChanged(position)
    }
}
