/*
 * Exposes LivePushActivity's usbBroadcastReceiver as a mutable property reference bound to one
 * activity, so get and set read and write that activity's field.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.presentation.receiver.USBBroadcastReceiver
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class UsbBroadcastReceiverProperty(activity: LivePushActivity) :
    MutablePropertyReference0Impl(
        activity,
        LivePushActivity::class.java,
        "usbBroadcastReceiver",
        "getUsbBroadcastReceiver()Lcom/cysavan/presentation/receiver/USBBroadcastReceiver;",
        0
    ) {
    /**
     * Reads the field through the bound activity on each call rather than caching it.
     */
    override fun get(): Any? {
        return (receiver as LivePushActivity).usbBroadcastReceiver
    }

    /**
     * A value that is not a USBBroadcastReceiver, null included, fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as LivePushActivity).usbBroadcastReceiver = value as USBBroadcastReceiver
    }
}
