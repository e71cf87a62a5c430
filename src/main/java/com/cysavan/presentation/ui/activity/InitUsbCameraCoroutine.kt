/*
 * Reads the USB camera setting on the IO dispatcher and scans attached devices only when that
 * setting is enabled.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.publiclib.storage.SettingShared
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

suspend fun LivePushActivity.initUsbCameraCoroutine(){
    withContext(Dispatchers.IO) {
        val usbCamera = async {
            SettingShared.isEnableUSBCamera(applicationContext)
        }
        if (usbCamera.await()) {
            scanAttachedDevice()
        }
    }
}
