/*
 * Runnable that shows a network quality report only when its user id is "0" and the network is
 * connected.
 */
package com.cysavan.presentation.ui.activity

import com.cysavan.mediaengine.entity.NetworkQuality

class NetworkQualityTask(private val activity: CallingForActivity, private val quality: NetworkQuality ): Runnable{
    override fun run() {
        if (quality.userId == "0") {
            if (activity.isNetworkConnected()) {
                activity.showLocalNetworkQuality(quality)
            }
        }
    }
}
