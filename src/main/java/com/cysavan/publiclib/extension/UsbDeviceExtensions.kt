/*
 * Picks a display name for a USB device. It uses productName when running on API 21 or later and
 * that name is non-empty; otherwise it falls back to the system deviceName.
 */
package com.cysavan.publiclib.extension

import android.hardware.usb.UsbDevice
import android.os.Build
import android.text.TextUtils

/**
 * UsbDevice 的扩展函数
 */

fun UsbDevice.deviceNameEx(): String {
    return if (Build.VERSION.SDK_INT >= 21) {
        if (!TextUtils.isEmpty(productName)) {
            productName!!
        } else {
            deviceName
        }
    } else {
        deviceName
    }
}
