package com.cysavan.presentation.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.Sync
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.adapter.DevicesListAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.widget.FocusImageView
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.presentation.ui.widget.media.PointerLayout
import com.cysavan.publiclib.entity.media.ActionResult
import com.cysavan.publiclib.utils.SoundPlayUtil
import java.io.File
import kotlinx.coroutines.launch
import me.jessyan.autosize.internal.CancelAdapt

class CallingActivity : BaseActivity(), CancelAdapt {

    /**
     * This field is null when no mode is active. The values 0 to 3 select freeze, whiteboard, mark
     * and slam, as used by the full-screen observer.
     */
    private var mControlMode: Int? = null
    private var devicesAdapter: DevicesListAdapter? = null

    /**
     * This flag gates both the focus and the zoom observers. While it is false, every remote
     * camera request is ignored.
     */
    private var isCanFocus:Boolean = true

    internal inner class FocusLiveDataObserver : Observer<Sync.CSync.CameraFocusNotify> {
        override fun onChanged(t: Sync.CSync.CameraFocusNotify?) {
            t?.let {
                // only focus requests addressed to the current user are handled
                if (!isCanFocus || it.toUserId != LeiaBoxEngine.getInstance().accountManager().userInfo.getUserID()){
                    findViewById<FocusImageView>(R.id.focusImageView).visibility = View.GONE
                    return
                }
                mViewModel.handleFocus(it.centerX, it.centerY) { }
            }
        }
    }

    private inner class CameraZoomLiveDataObserver : Observer<Sync.CSync.CameraZoomNotify> {
        override fun onChanged(t: Sync.CSync.CameraZoomNotify?) {
            t?.let {
                // Zoom requests pass the same gate as focus requests. A rejected zoom does not
                // hide the focus indicator, unlike a rejected focus.
                if (!isCanFocus || it.toUserId != LeiaBoxEngine.getInstance().accountManager().userInfo.getUserID()){
                    return
                }
                mViewModel.handleZoom(it.zoom)
            }
        }
    }

    private inner class CameraStatusLiveDataObserver : Observer<Boolean> {
        override fun onChanged(t: Boolean) {
            if (t && checkReverseCameraCondition()) {
                findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility = View.VISIBLE
                // The visible_flag tag mirrors the button's visibility, so later code can read the
                // intended state after the view has been hidden for other reasons.
                findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setTag(R.id.visible_flag, true)
            } else {
                findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility = View.GONE
                findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setTag(R.id.visible_flag, false)
            }
        }
    }

    private inner class OperationResultLiveDataObserver : Observer<ActionResult> {
        override fun onChanged(result: ActionResult) {
            showProgressBar(false)
            // The focus indicator is hidden only for focus results. Other results just stop the
            // progress bar and post their description.
            if (result.type == ActionResult.ACTION_TYPE.FOCUS) {
                findViewById<FocusImageView>(R.id.focusImageView).visibility = View.GONE
            }
            sendMessage(null, result.description, 2)
        }
    }

    private inner class ProgressLiveDataObserver : Observer<String> {
        override fun onChanged(progress: String) {
            showProgressBar(true)
        }
    }

    private inner class ChannelMsgLiveDataObserver : Observer<EntityOuterClass.Entity.ChannelMsgInfo> {

        override fun onChanged(value: EntityOuterClass.Entity.ChannelMsgInfo?) {
            value?.let {
                // Status codes 1 to 3 cover sending (start, success, failure), 4 shows progress,
                // and 5 to 7 cover receiving. Any other value is ignored.
                when(it.status) {
                    1 -> {
                        val message = String.format(
                            getString(R.string.board_message_sending_file),
                            getString(R.string.board_message_myself),
                            it.fileName
                        )
                        sendMessage(null, message, 0)
                    }
                    2 -> {
                        showProgressBar(false)
                        val message = String.format(
                            getString(R.string.board_message_send_success),
                            getString(R.string.board_message_myself),
                            it.fileName
                        )
                        sendMessage(null, message, 0)
                        // Only mode 1 with file type 1 refreshes the board image. The authority
                        // must match the FileProvider declared as the package name plus
                        // ".fileprovider", or getUriForFile throws.
                        if (mControlMode == 1 && it.type == 1){
                            val fileUri = FileProvider.getUriForFile(this@CallingActivity, applicationContext.packageName + ".fileprovider" , File(it.localPath))
                            loadLatestBoardBitmap(fileUri)
                        }
                    }
                    3 -> {
                        showProgressBar(false)
                        val message = String.format(
                            getString(R.string.board_message_send_failed),
                            getString(R.string.board_message_myself),
                            it.fileName
                        )
                        sendMessage(null, message, 0)
                    }
                    4 -> {
                        showProgressBar(true)
                    }
                    5 ->{
                        val message = String.format(
                            getString(R.string.board_message_receiving_file),
                            it.fileName
                        )
                        sendMessage(null, message, 0)
                    }
                    6 ->{
                        showProgressBar(false)
                        // A received type 2 file flags the workbench button only while the
                        // workspace panel is hidden. If the panel is open, the user can already
                        // see the new item.
                        if (it.type == 2){
                            val layout = findViewById<LinearLayout>(R.id.rl_workspace)
                            if(layout.visibility == View.GONE){
                                findViewById<HiAlphaImageButton>(R.id.btn_workbench).setBackgroundResource(R.drawable.icon_workspace_msg)
                            }
                            findViewById<HiAlphaImageButton>(R.id.btn_receiveFile).setBackgroundResource(R.drawable.icon_receivefile_msg)
                            //play sound
                            var soundPlayUtil = SoundPlayUtil.getInstance(applicationContext)
                            soundPlayUtil.playReceiveMsgSound()
                            val message = String.format(
                                getString(R.string.board_message_receive_success),
                                it.fileName
                            )
                            sendMessage(null, message, 0)
                        }else if (mControlMode == 1 && it.type == 1){
                            val fileUri = FileProvider.getUriForFile(this@CallingActivity, applicationContext.packageName + ".fileprovider" , File(it.localPath))
                            loadLatestBoardBitmap(fileUri)
                        }
                    }
                    7 ->{
                        showProgressBar(false)
                        val message = String.format(
                            getString(R.string.board_message_receive_failed),
                            it.fileName
                        )
                        sendMessage(null, message, 0)
                    }
                }
            }
        }
    }

    private inner class SyncMarkLiveDataObserver : Observer<Sync.CSync.SyncMarkNotify> {
        override fun onChanged(t: Sync.CSync.SyncMarkNotify?) {
            t?.let {
                findViewById<PointerLayout>(R.id.rl_pointer) .addPoint(it)
            }
        }
    }

    private inner class DrawLiveDataObserver : Observer<Sync.CSync.DrawDataWebNotify> {
        override fun onChanged(t: Sync.CSync.DrawDataWebNotify?) {
            t?.let {
                findViewById<GraffitiLayout>(R.id.ly_graffiti) .onOnePath(it)
            }
        }
    }

    private inner class DrawArrayLiveDataObserver : Observer<Sync.CSync.DrawDataArrayNotify> {
        override fun onChanged(t: Sync.CSync.DrawDataArrayNotify?) {
            t?.let {
                findViewById<GraffitiLayout>(R.id.ly_graffiti) .onRevoke(it)
            }?:run {
                findViewById<GraffitiLayout>(R.id.ly_graffiti) .onRemoveAll()
                if(mControlMode == 1){
                    Glide.with(this@CallingActivity).clear(findViewById<ImageView>(R.id.img_receive))
                }
            }
        }
    }

    /**
     * While a mode is active and the toolbar is showing, this observer only leaves that mode and
     * returns, so the enable or disable step below is skipped for that notification. With no mode
     * set (null), it goes straight to the enable or disable step.
     */
    private inner class CameraFullScreenLiveDataObserver : Observer<Boolean> {
        override fun onChanged(t: Boolean) {
            mControlMode?.let {
                if (findViewById<ConstraintLayout>(R.id.cl_incall_toolbar).visibility == View.VISIBLE) {
                    when (mControlMode) {
                        0 -> {
                            exitFreezeMode(false)
                            return
                        }
                        2 -> {
                            exitMarkMode(false)
                            return
                        }
                        1 -> {
                            exitWhiteboardMode(false)
                            return
                        }
                        3 -> {
                            exitSlamMode(false)
                            return
                        }else -> {
                        return
                    }
                }
                }
            }
            if (t) {
                enableSlamMarkAndFreezeOperation()
            }else {
                disableSlamMarkAndFreezeOperation()
            }
        }
    }

    private inner class ScanLiveDataObserver : Observer<String> {
        override fun onChanged(result: String) {
            // The device toast is shown only when the reverse-camera button is visible, and it
            // hides itself after 2000 ms. The adapter is refreshed in every case.
            if(findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.tv_device_toast).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_device_toast).postDelayed({
                    findViewById<TextView>(R.id.tv_device_toast).visibility = View.GONE
                }, 2000)
            }
            devicesAdapter?.notifyDataSetChanged()
        }
    }

    internal inner class SlamMarkUpdateObserver : Observer<Sync.CSync.DrawRevokeNotify> {
        override fun onChanged(t: Sync.CSync.DrawRevokeNotify?) {
            // The graffiti layer is cleared inside a coroutine on the activity's scope rather than
            // directly in the observer callback.
            launch {
                findViewById<GraffitiLayout>(R.id.ly_graffiti) .onRemoveAll()
            }
        }
    }

    internal inner class SlamMarkLiveDataObserver : Observer<Sync.CSync.SlamMarkNotify> { //slam real time updating listener
        override fun onChanged(t: Sync.CSync.SlamMarkNotify?) {
            t?.let {
                // Only slam marks whose controlled user is the current user are drawn. Marks for
                // other users are dropped without any UI change.
                if(it.beControlUserId == LeiaBoxEngine.getInstance().accountManager().userInfo.getUserID()) {
                    launch {
                        findViewById<GraffitiLayout>(R.id.ly_graffiti) .onRealtimeNotify(it)
                    }
                }
            }
        }
    }

}
