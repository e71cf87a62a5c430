/*
 * As a posted Runnable, redraws one adapter row by calling notifyItemChanged at position.
 */
package com.cysavan.presentation.ui.widget

class NotifyItemChangedRunnable2(val position: Int, val receiver: AttachmentLayout.AttachmentReceiver): Runnable {
    override fun run() {
        receiver.layout.attachmentAdapter.notifyItemChanged(position)
    }
}
