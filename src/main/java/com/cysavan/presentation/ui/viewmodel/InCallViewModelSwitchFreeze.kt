/*
 * Turns freeze on or off for the current call session. Turning it on first takes a snapshot
 * through the media engine. The callback saves the bitmap as a JPEG in the configured photo
 * directory, runs it through Luban, and only then passes the saved path to the session. Turning it
 * off passes an empty path straight away.
 */
package com.cysavan.presentation.ui.viewmodel

import android.content.Context
import android.graphics.Bitmap
import com.miriren.common.utils.XLog
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.presentation.ui.activity.CallingForCommonActivity
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.Luban
import com.cysavan.publiclib.utils.image.ImageUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [description]: 切换冻屏
 */
suspend fun InCallViewModel.switchFreeze(onOff: Boolean, context: Context, id: String){
    withContext(Dispatchers.IO) {
        val curCall = LeiaBoxUtils.getCallManager().curCallSession
        // Without an active session nothing happens and no snapshot is taken.
        curCall?.let {
            if(onOff){
                // 冻屏时需要进行截图
                MediaEngineHolder.getInstance().snapshot(context, id, object: MediaEngineHolder.SnapshotCallback{
                    override fun snapshot(bitmap: Bitmap) {
                        XLog.i(TAG, "截取视频帧成功！")
                        // The millisecond prefix gives names like <millis>snapshot.jpg.
                        val fileName: String = (System.currentTimeMillis().toString() + "snapshot.jpg")
                        val imgDir = File(LeiaBoxUtils.getSettingManager().photoDir)
                        // The directory must exist before the file can be written into it.
                        if (!imgDir.exists()) imgDir.mkdirs()
                        val photoPath: String = LeiaBoxUtils.getSettingManager().photoDir + File.separator + fileName
                        val photoFile = File(photoPath)
                        try {
                            // If saving returns null, the session call is skipped and only an
                            // error is logged.
                            ImageUtils.saveBitmapToFile(context, bitmap, true, photoFile)?.apply {
                                val filePath: String? = ImageUtils.getFileAbsolutePath(context, this)
                                XLog.i(TAG, "filePath: $filePath")
                                Luban.with(LeiaBoxUtils.getContext()).get(filePath)
                                // The session receives photoPath, the path built here, not the
                                // resolved filePath.
                                curCall.switchFreeze(onOff, photoPath)
                            }?:XLog.e(TAG, "保存截图文件失败!!!")
                        } catch (e: Exception) {
                            (context as CallingForCommonActivity).showProgressBar(false)
                            // An exception from saving or compressing hides the progress bar and
                            // shows its message as a toast.
                            ToastUtils.show("冻屏发生异常: ${e.localizedMessage}")
                        }
                    }
                })
            }else{
                curCall.switchFreeze(onOff, "")
            }
        }
    }
}
