/*
 * Sends a partial update with payload "progress" for one row, so a payload-aware adapter can
 * redraw only that part.
 */
package com.cysavan.presentation.ui.widget

class NotifyProgressRunnable(val position: Int, val receiver: AttachmentLayout.AttachmentReceiver): Runnable {
    override fun run() {
        receiver.layout.attachmentAdapter.notifyItemChanged(position, "progress")
    }
}
