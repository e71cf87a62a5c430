/*
 * Applies a draw-revoke notification to the SLAM layout on the main thread, because it changes
 * views.
 */
package com.cysavan.presentation.ui.activity

import com.miriren.common.entity.proto.Sync
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.media.SlamLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CallingForActivity.processSlamMarkUpdate(it: Sync.CSync.DrawRevokeNotify){
    withContext(Dispatchers.Main){
        // A nonzero number passes the notification to removeSlam2dMark, and zero clears all 2D
        // marks instead.
        if (it.number != 0) {
            findViewById<SlamLayout>(R.id.rl_slam)
                .removeSlam2dMark(it)
        } else {
            findViewById<SlamLayout>(R.id.rl_slam)
                .clearSlam2dMark()
        }
    }

}
