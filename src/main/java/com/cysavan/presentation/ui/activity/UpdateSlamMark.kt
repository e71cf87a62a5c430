/*
 * Applies a draw-revoke notify to the rl_slam layout on the main thread and suspends until it is
 * done. A non-null notify removes its mark, and null clears every mark.
 */
package com.cysavan.presentation.ui.activity

import com.miriren.common.entity.proto.Sync
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.media.SlamLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CallingActivity.updateSlamMark(drawRevokeNotify: Sync.CSync.DrawRevokeNotify?) {
    withContext(Dispatchers.Main) {
        // A null notify means every mark is revoked
        if (drawRevokeNotify != null) {
            findViewById<SlamLayout>(R.id.rl_slam).removeSlam2dMark(drawRevokeNotify)
        } else {
            findViewById<SlamLayout>(R.id.rl_slam).clearSlam2dMark()
        }
    }
}
