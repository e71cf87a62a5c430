package com.cysavan.presentation.ui.activity

import com.miriren.common.entity.proto.Sync
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.media.SlamLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Adds the 2D mark from the notify to the rl_slam layout, suspending until the main-thread call
 * returns.
 */
internal suspend fun CallingActivity.addSlamMark(slamMarkNotify: Sync.CSync.SlamMarkNotify) {
    withContext(Dispatchers.Main) {
        findViewById<SlamLayout>(R.id.rl_slam).addSlam2dMark(slamMarkNotify)
    }
}
