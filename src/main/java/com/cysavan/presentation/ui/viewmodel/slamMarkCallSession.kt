/*
 * Hands a SLAM mark notification to the current call session to be added, after switching to the
 * IO dispatcher.
 */
package com.cysavan.presentation.ui.viewmodel

import com.miriren.common.entity.proto.Sync
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun InCallViewModel.slamMark(slamMarkNotify: Sync.CSync.SlamMarkNotify): Unit = withContext(Dispatchers.IO) {
    val callManager = LeiaBoxUtils.getCallManager()
    // With no current session the notification is dropped.
    callManager.curCallSession?.addSlamMark(slamMarkNotify)
}
