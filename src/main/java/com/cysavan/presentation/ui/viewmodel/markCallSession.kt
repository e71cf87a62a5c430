/*
 * Forwards a sync mark notification to the call manager's current call session, running on the IO
 * dispatcher.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.entity.proto.Sync
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun InCallViewModel.mark(markNotify: Sync.CSync.SyncMarkNotify): Unit = withContext(Dispatchers.IO) {
    val callManager = LeiaBoxUtils.getCallManager()
    // Without an active session this is a silent no-op.
    callManager.curCallSession?.point(markNotify)
}
