/*
 * Passes live-stream push actions straight to the live-stream manager: requesting a push RTMP URL,
 * starting and stopping a push, and sending its heartbeat. Each method keeps no state and runs on
 * the caller's thread.
 */
package com.cysavan.presentation.ui.viewmodel

import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.utils.LeiaBoxUtils

class LiveStreamViewModel : BaseViewModel() {

    fun requestRtmpUrl(userId: String, corpId: String) {
        LeiaBoxUtils.getLiveStreamManager().requestPushRtmpUrl(userId,corpId)
    }

    /**
     * Takes the same userId and streamId as startPushStream and stopPushStream.
     */
    fun sendPushStreamBeatHeart(userId: String, streamId: String) {
        LeiaBoxUtils.getLiveStreamManager().sendPushStreamBeatHeart(userId,streamId)
    }

    fun startPushStream(userId: String, streamId: String) {
        LeiaBoxUtils.getLiveStreamManager().sendPushStartStream(userId,streamId)
    }

    fun stopPushStream(userId: String, streamId: String) {
        LeiaBoxUtils.getLiveStreamManager().sendPushStopStream(userId,streamId)
    }
}
