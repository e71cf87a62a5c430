/*
 * Forwards a web draw notification to the current call session on the IO dispatcher, and the
 * caller suspends until the call returns.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.entity.proto.Sync
import com.miriren.common.manager.CallManager
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun InCallViewModel.drawSessionData(dataWebNotify: Sync.CSync.DrawDataWebNotify) {
    withContext(Dispatchers.IO) {
        val callManager: CallManager = LeiaBoxUtils.getCallManager()
        // Skipped when no session is active.
        callManager.curCallSession?.apply {
            draw(dataWebNotify)
        }
    }
}
