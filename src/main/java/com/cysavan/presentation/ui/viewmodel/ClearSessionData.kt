/*
 * Clears the current call session's data on the IO dispatcher, suspending the caller until the
 * call returns.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.manager.CallManager
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun InCallViewModel.clearSessionData() {
    withContext(Dispatchers.IO) {
        val callManager: CallManager = LeiaBoxUtils.getCallManager()
        // Does nothing when no call session is active.
        callManager.curCallSession?.apply {
            clear()
        }
    }
}
