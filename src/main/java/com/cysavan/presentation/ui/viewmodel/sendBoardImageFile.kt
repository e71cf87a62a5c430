/*
 * Sends the file at path as a file message through the current call session, off the main thread.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun InCallViewModel.sendBoardImageFile(path: String): Unit = withContext(Dispatchers.IO) {
    val callManager = LeiaBoxUtils.getCallManager()
    // Nothing is sent when no session is active.
    callManager.curCallSession?.sendFileMessage(1, path)
}
