/*
 * Refreshes the row at position in the receiver's attachment adapter when run, and keeps a name
 * alongside it.
 */
package com.cysavan.presentation.ui.widget

class NotifyItemChangedWithNameRunnable(val position: Int, val receiver: AttachmentLayout.AttachmentReceiver,val name:String): Runnable {
    override fun run() {
        receiver.layout.attachmentAdapter.notifyItemChanged(position)
    }
}
