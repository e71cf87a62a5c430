/*
 * Bridges SlamLayout mark events to the fragment and its view model. Adding, clearing and erasing
 * marks go straight to the view model. Leaving SLAM mode depends on whether this side is the host.
 * Saving a scene takes a SLAM snapshot through MediaEngineHolder, writes it as a JPEG in the
 * channel directory and reports the outcome with a toast.
 */
package com.cysavan.presentation.ui.fragment

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import com.miriren.common.entity.proto.Sync
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.ui.widget.media.SlamLayout
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.image.ImageUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SlamMarkListener(private val fragment: CallingVideoForCommonFragment) :
    SlamLayout.SlamMarkEventListener {

    override fun addSlamMark(notify: Sync.CSync.SlamMarkNotify) {
        // 添加SlamMark。
        fragment.viewModel.slamMark(notify)
    }

    override fun clearMark() {
        fragment.viewModel.clearData()
    }

    /**
     * The host asks the view model to switch SLAM off for the controlled user, while a non-host
     * only leaves SLAM mode locally with exitSlamMode(false).
     */
    override fun onFree(isHost: Boolean, beCtrlUserId: String) {
        //退出SLAM模式
        // 把自己退出slam模式信号发送给对方
        if (isHost) {
            fragment.viewModel.switchSlam(false, beCtrlUserId)
        } else {
            fragment.exitSlamMode(false)
        }
    }

    override fun removeMark() {
        fragment.viewModel.eraseData()
    }

    override fun saveSlamScene(beCtrlUserId: String) {
        // The snapshot request is launched in viewModelScope and issued from the IO dispatcher,
        // keeping the engine call off the main thread.
        fragment.viewModel.viewModelScope.launch {
            withContext(Dispatchers.IO) {
                MediaEngineHolder.getInstance().slamSnapshot(
                    LeiaBoxUtils.getContext(),
                    beCtrlUserId,
                    MainActivity.selfUserId,
                    object : MediaEngineHolder.SnapshotCallback {
                        override fun snapshot(bitmap: Bitmap?) {
                            val dir = LeiaBoxUtils.getSettingManager().channelDir

                            val directory = File(dir)
                            // Creating missing parent directories first lets the file write below
                            // succeed on a fresh channel directory.
                            if (!directory.exists()) {
                                directory.mkdirs()
                            }

                            // The name joins the channel directory, a separator, the current epoch
                            // milliseconds and a fixed suffix with no separator before it, for
                            // example dir/123snapshot.jpg.
                            val fileName =
                                LeiaBoxUtils.getSettingManager().channelDir + File.separator + System.currentTimeMillis() + "snapshot.jpg"
                            XLog.i(
                                fragment.TAG,
                                "slamSnapshot: $fileName"
                            )

                            val file = File(fileName)
                            try {
                                // A null bitmap is passed through unchanged, so whether that case
                                // ends in success or in the catch branch depends on
                                // saveBitmapToFile.
                                ImageUtils.saveBitmapToFile(
                                    LeiaBoxUtils.getContext(),
                                    bitmap,
                                    true,
                                    file
                                )
                                // The success toast is posted through runOnUiThread; the
                                // with(fragment) block only yields the string resource id.
                                fragment.requireActivity()
                                    .runOnUiThread(Runnable {
                                        ToastUtils.show(with(fragment) {
                                            R.string.label_save_file_success
                                        })
                                    })
                            } catch (e: Exception) {
                                // Any exception from saving is logged with its message and
                                // reported with a failure toast, and the bitmap is still recycled
                                // in finally.
                                XLog.e(fragment.TAG,"保存Slam场景异常: " + e.localizedMessage)
                                ToastUtils.show(fragment.getString(R.string.save_slam_exception))
                            } finally {
                                // 确保及时回收Bitmap资源
                                if (bitmap != null && !bitmap.isRecycled) {
                                    bitmap.recycle()
                                }
                            }
                        }
                    })
            }
        }
    }

    override fun selectPhoto() {
        fragment.sendImageMessage(667)
    }
}
