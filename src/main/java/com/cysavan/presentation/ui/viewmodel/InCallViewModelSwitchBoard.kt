/*
 * Switches the board on or off for the current call session on the IO dispatcher.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [description]: 切换电子板
 */
suspend fun InCallViewModel.switchBoard(onOff: Boolean){
    withContext(Dispatchers.IO) {
        val curCall = LeiaBoxUtils.getCallManager().curCallSession
        // Does nothing when no call session is active.
        curCall?.switchBoard(onOff)
    }
}
