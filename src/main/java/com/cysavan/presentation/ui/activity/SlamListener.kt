package com.cysavan.presentation.ui.activity

import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.Sync
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.presentation.ui.widget.media.SlamLayout
import com.cysavan.publiclib.utils.image.ImageUtils
import java.io.File

/**
 * SLAM layout events of the older call screen: marks go to the session through its view model; the
 * host leaving switches SLAM off for the controlled user, anyone else only leaves the mode locally.
 */
class SlamListener(private val activity: CallingActivity) : SlamLayout.SlamMarkEventListener {

    override fun addSlamMark(notify: Sync.CSync.SlamMarkNotify) {
        activity.mViewModel.slamMark(notify)
    }

    override fun removeMark() {
        activity.mViewModel.eraseData()
    }

    override fun clearMark() {
        activity.mViewModel.clearData()
    }

    override fun selectPhoto() {
        activity.sendImageMessage()
    }

    override fun onFree(isHost: Boolean, beCtrlUserId: String) {
        // Only the host's leaving reaches the view model, and it does so for beCtrlUserId.
        if (isHost) activity.mViewModel.switchSlam(false, beCtrlUserId) else activity.exitSlamMode(false)
    }

    override fun saveSlamScene(beCtrlUserId: String) {
        // The snapshot is taken of beCtrlUserId's scene and passes our own user id alongside it.
        val selfId = LeiaBoxEngine.getInstance().accountManager().userInfo.userID
        MediaEngineHolder.getInstance().slamSnapshot(activity, beCtrlUserId, selfId) { bitmap ->
            val dir = LeiaBoxEngine.getInstance().settingManager().channelDir
            // The file goes in the channel directory, named with the current milliseconds plus
            // "snapshot.jpg", e.g. "1712345678901snapshot.jpg".
            ImageUtils.saveBitmapToFile(activity, bitmap, true, File(dir, "${System.currentTimeMillis()}snapshot.jpg"))
        }
    }
}
