/*
 * A mutable property reference bound to one layout's receiver. set casts its value to
 * AttachmentReceiver, so passing any other type throws ClassCastException.
 */
package com.cysavan.presentation.ui.widget

import kotlin.jvm.internal.MutablePropertyReference0Impl

class UnregisterBroadcastReference(layout: AttachmentLayout) : MutablePropertyReference0Impl(layout,
    AttachmentLayout::class.java, "receiver", "getReceiver()Lcom/cysavan/presentation/ui/widget/AttachmentLayout\$AttachmentReceiver;", 0) {
    public override fun get(): Any? {
        // this.receiver is the bound AttachmentLayout, not the property being read.
        return (this.receiver as AttachmentLayout).receiver
    }

    public override fun set(value: Any?) {
        (this.receiver as AttachmentLayout).receiver = value as AttachmentLayout.AttachmentReceiver
    }
}
