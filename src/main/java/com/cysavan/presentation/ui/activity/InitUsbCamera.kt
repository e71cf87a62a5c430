/*
 * Switches to the IO dispatcher, reads the USB camera setting from shared settings and, when it is
 * enabled, scans attached devices.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.LeiaBoxUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

suspend fun CallingForActivity.initUsbCamera(){
    withContext(Dispatchers.IO){
        val await =  async{ SettingShared.isEnableUSBCamera(LeiaBoxUtils.getContext()) }.await()
        if (await){
            scanAttachedDevice()
        }
    }

}
