/*
 * Calls notifyItemChanged on the receiver's attachment adapter for the row at position.
 */
package com.cysavan.presentation.ui.widget

class NotifyItemChangedRunnable3(val position: Int, val receiver: AttachmentLayout.AttachmentReceiver): Runnable {
    override fun run() {
        receiver.layout.attachmentAdapter.notifyItemChanged(position)
    }
}
