/*
 * A mutable property reference bound to one AttachmentLayout that exposes its receiver: get reads
 * the layout's receiver, and set casts the value to AttachmentReceiver before assigning it.
 */
package com.cysavan.presentation.ui.widget

import kotlin.jvm.internal.MutablePropertyReference0Impl

class RegisterBroadcastReference(layout: AttachmentLayout) : MutablePropertyReference0Impl(layout,
    AttachmentLayout::class.java, "receiver", "getReceiver()Lcom/cysavan/presentation/ui/widget/AttachmentLayout\$AttachmentReceiver;", 0) {
    public override fun get(): Any? {
        // Here receiver is the bound object from the base class, that is the layout.
        return (this.receiver as AttachmentLayout).receiver
    }

    public override fun set(value: Any?) {
        (this.receiver as AttachmentLayout).receiver = value as AttachmentLayout.AttachmentReceiver
    }
}
