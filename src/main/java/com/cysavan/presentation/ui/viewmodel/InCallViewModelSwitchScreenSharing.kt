/*
 * Switches screen sharing for the current call session with the given id, on the IO dispatcher; it
 * does nothing when no session exists.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [description]: 切换屏幕共享
 */
suspend fun InCallViewModel.switchScreenSharing(onOff: Boolean, id: String){
    withContext(Dispatchers.IO) {
        val curCall = LeiaBoxUtils.getCallManager().curCallSession
        curCall?.switchScreenSharing(onOff, id)
    }
}
