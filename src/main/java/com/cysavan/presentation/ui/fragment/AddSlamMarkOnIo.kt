/*
 * Passes a slam mark notification to the fragment's SlamLayout on the IO dispatcher; the caller
 * suspends until it returns, and view!! throws without a view.
 */
package com.cysavan.presentation.ui.fragment

import com.miriren.common.entity.proto.Sync
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.media.SlamLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CallingVideoForCommonFragment.addSlamMarkOnIo(notify: Sync.CSync.SlamMarkNotify) = withContext(
    Dispatchers.IO){
    view!!.findViewById<SlamLayout>(R.id.rl_slam).addSlam2dMark(notify)
}
