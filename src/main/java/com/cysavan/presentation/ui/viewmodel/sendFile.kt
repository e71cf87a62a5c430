/*
 * Sends the file at path through the current call session's channel-file call, on the IO
 * dispatcher.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun InCallViewModel.sendFile(path: String): Unit = withContext(Dispatchers.IO) {
    val callManager = LeiaBoxUtils.getCallManager()
    callManager.curCallSession?.sendChannelFile(2, path)
}
