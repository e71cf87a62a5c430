package com.cysavan.presentation.ui.activity

import android.view.View
import android.widget.ListView
import androidx.constraintlayout.widget.ConstraintLayout
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.adapter.MessageAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.presentation.ui.widget.media.PointerLayout
import com.cysavan.presentation.ui.widget.media.SlamLayout
import com.cysavan.publiclib.entity.MessageBean
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.mediaEngine.MediaEngineHolder
import me.jessyan.autosize.internal.CancelAdapt

/**
 * 通话界面
 *
 */
class CallingActivity : BaseActivity(), CancelAdapt {

    /**
     * Backing list handed to the message adapter; it lives as long as the activity.
     */
    private var mMessages: ArrayList<MessageBean> = arrayListOf()
    private var messageAdapter: MessageAdapter? = null

    // 0 = freeze, 2 = mark, 3 = slam
    private var mControlMode: Int? = null

    /**
     * Tracks whether a collaboration mode has taken the whole screen; each enter sets it true and
     * each exit sets it false before toggleFullScreen.
     */
    private var isFullscreenMode = false

    /**
     * Posts one board line for a mic, camera or speaker change; other media types are ignored.
     */
    private fun sendBoardMessage(info: EntityOuterClass.Entity.ChannelUserStateInfo) {
        // For another user the contact's name fills the format; for this user a localized "myself"
        // string is used instead.
        val who: String = if (!info.isSelf) {
            val ci = LeiaBoxEngine.getInstance().contactManager().getContactInfo(info.userID)
            ci.name
        } else {
            getString(R.string.board_message_myself)
        }
        when (info.mediaType) {
            EntityOuterClass.Entity.MediaChangeType.MIC -> {
                val message = if (info.isMicOpen) getString(R.string.board_message_open_mic)
                else getString(R.string.board_message_close_mic)
                // The string resource is expected to hold one placeholder that receives who.
                sendMessage(null, String.format(message, who), 0)
            }
            EntityOuterClass.Entity.MediaChangeType.CAMERA -> {
                val message = if (info.isVideoOpen) getString(R.string.board_message_open_camera)
                else getString(R.string.board_message_close_camera)
                sendMessage(null, String.format(message, who), 0)
            }
            EntityOuterClass.Entity.MediaChangeType.SPEAKER -> {
                val message = if (info.isSpeakerOpen) getString(R.string.board_message_open_speaker)
                else getString(R.string.board_message_close_speaker)
                sendMessage(null, String.format(message, who), 0)
            }
            else -> {

            }
        }
    }

    /**
     * controlMode uses the same codes as mControlMode: 3 SLAM, 2 mark, 0 freeze, 1 whiteboard; any
     * other value posts nothing.
     */
    private fun sendBoardMessage(result: CtrlResult<String>, controlMode: Int) {
        val who: String = if (!result.isMyself) {
            val ci = LeiaBoxEngine.getInstance().contactManager().getContactInfo(result.ownerId)
            ci.name
        } else {
            getString(R.string.board_message_myself)
        }
        when (controlMode) {
            3 -> {
                val res =
                    if (result.status) getString(R.string.board_message_open_slam) else getString(
                        R.string.board_message_close_slam
                    )
                sendMessage(null, String.format(res, who), 0)
            }
            2 -> {
                val res =
                    if (result.status) getString(R.string.board_message_open_mark) else getString(
                        R.string.board_message_close_mark
                    )
                sendMessage(null, String.format(res, who), 0)
            }
            0 -> {
                val res =
                    if (result.status) getString(R.string.board_message_open_freeze) else getString(
                        R.string.board_message_close_freeze
                    )
                sendMessage(null, String.format(res, who), 0)
            }
            1 -> {
                val res =
                    if (result.status) getString(R.string.board_message_open_whiteboard) else getString(
                        R.string.board_message_close_whiteboard
                    )
                sendMessage(null, String.format(res, who), 0)
            }
        }


    }

    /**
     * The adapter gets mMessages itself, so later changes to that list are what the list view
     * shows.
     */
    private fun initMessageList() {
        messageAdapter = MessageAdapter(this@CallingActivity)
        messageAdapter?.setDatas(mMessages)
        findViewById<ListView>(R.id.list_message).adapter = messageAdapter
        findViewById<ListView>(R.id.list_message).isVerticalFadingEdgeEnabled = true
        // A 300 px fading edge softens older messages at the top of the list.
        findViewById<ListView>(R.id.list_message).setFadingEdgeLength(300)

        // Starts the auto-hide countdown as soon as the list is set up.
        resetHideMessageListTimer()
    }

    private fun enterSlamMode(startSlam: Boolean) {
        XLog.i(TAG, "enterSlamMode")

        // The engine starts SLAM only when this side starts it; when a peer started it, only the
        // layout is shown and setIsMySlam(false) marks it as someone else's session.
        if (startSlam) {
            MediaEngineHolder.getInstance().startSlam()
        }

        // Set before the views change, so later code reading mControlMode sees SLAM (3) even while
        // the layout is still being switched.
        mControlMode = 3
        findViewById<ConstraintLayout>(R.id.cl_incall_toolbar).visibility = View.GONE
        findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility = View.GONE
        findViewById<SlamLayout>(R.id.rl_slam).visibility = View.VISIBLE
        findViewById<SlamLayout>(R.id.rl_slam).setIsMySlam(startSlam)

        // isFullscreenMode is stored before toggleFullScreen so the flag and the screen state stay
        // in step; the fullscreen button is then hidden because the mode owns the screen until
        // exit.
        isFullscreenMode = true
        toggleFullScreen(isFullscreenMode)

        findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).visibility = View.GONE

        enableSlamRunning()
    }

    /**
     * Puts the toolbar in SLAM-running state: only btn_slam stays usable, so the user can stop
     * SLAM but cannot start mark, freeze or whiteboard or switch the camera meanwhile.
     */
    private fun enableSlamRunning() {
        findViewById<HiAlphaImageButton>(R.id.btn_slam).setBackgroundResource(R.drawable.icon_slam_running)
        findViewById<HiAlphaImageButton>(R.id.btn_mark).setBackgroundResource(R.drawable.icon_mark_disable)
        findViewById<HiAlphaImageButton>(R.id.btn_freeze).setBackgroundResource(R.drawable.icon_capture_disable)
        findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).setBackgroundResource(R.drawable.icon_whiteboard_disable)

        findViewById<HiAlphaImageButton>(R.id.btn_slam).isEnabled = true
        findViewById<HiAlphaImageButton>(R.id.btn_mark).isEnabled = false
        findViewById<HiAlphaImageButton>(R.id.btn_freeze).isEnabled = false
        findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).isEnabled = false
        findViewById<HiAlphaImageButton>(R.id.btn_opencamera).isEnabled = false
    }

    /**
     * Unlocks mark, freeze, whiteboard and camera; the SLAM button's look comes from
     * refreshSlamBtnState rather than being forced here.
     */
    private fun enableSlamMarkFreezeWhiteOperation() {
        refreshSlamBtnState()

        findViewById<HiAlphaImageButton>(R.id.btn_mark).setBackgroundResource(R.drawable.icon_mark_enable)
        findViewById<HiAlphaImageButton>(R.id.btn_freeze).setBackgroundResource(R.drawable.icon_capture_enable)
        findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).setBackgroundResource(R.drawable.icon_whiteboard_enable)

        findViewById<HiAlphaImageButton>(R.id.btn_mark).isEnabled = true
        findViewById<HiAlphaImageButton>(R.id.btn_freeze).isEnabled = true
        findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).isEnabled = true
        findViewById<HiAlphaImageButton>(R.id.btn_opencamera).isEnabled = true
    }

    internal fun exitSlamMode(isStatus: Boolean) {
        XLog.i(TAG, "exitSlamMode isExit=%s", isStatus)

        // The engine is told to stop only when isStatus is true; the layout is torn down in both
        // cases, so a false call hides the SLAM view while the engine may keep running.
        if (isStatus) {
            MediaEngineHolder.getInstance().stopSlam()
        }

        findViewById<SlamLayout>(R.id.rl_slam).exit()
        findViewById<SlamLayout>(R.id.rl_slam).visibility = View.GONE

        findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).visibility = View.VISIBLE

        isFullscreenMode = false
        toggleFullScreen(isFullscreenMode)

        // A true isStatus means SLAM really ended, so mark, freeze and whiteboard are unlocked
        // again; false keeps the SLAM-running lock so the toolbar still shows SLAM as active.
        if (isStatus) {
            enableSlamMarkFreezeWhiteOperation()
        } else {
            enableSlamRunning()
        }

    }

    private fun enterMarkMode() {
        XLog.i(TAG, "enterMarkMode")

        mControlMode = 2

        findViewById<ConstraintLayout>(R.id.cl_incall_toolbar).visibility = View.GONE
        findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility = View.GONE

        findViewById<PointerLayout>(R.id.rl_pointer).visibility = View.VISIBLE

        isFullscreenMode = true
        toggleFullScreen(isFullscreenMode)

        findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).visibility = View.GONE

        enableMarkRunning()
    }

    /**
     * Mark-running counterpart of enableSlamRunning: only btn_mark stays enabled, and the camera
     * switch is locked too.
     */
    private fun enableMarkRunning() {
        findViewById<HiAlphaImageButton>(R.id.btn_slam).setBackgroundResource(R.drawable.icon_slam_disable)
        findViewById<HiAlphaImageButton>(R.id.btn_mark).setBackgroundResource(R.drawable.icon_mark_running)
        findViewById<HiAlphaImageButton>(R.id.btn_freeze).setBackgroundResource(R.drawable.icon_capture_disable)
        findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).setBackgroundResource(R.drawable.icon_whiteboard_disable)

        findViewById<HiAlphaImageButton>(R.id.btn_slam).isEnabled = false
        findViewById<HiAlphaImageButton>(R.id.btn_mark).isEnabled = true
        findViewById<HiAlphaImageButton>(R.id.btn_freeze).isEnabled = false
        findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).isEnabled = false
        findViewById<HiAlphaImageButton>(R.id.btn_opencamera).isEnabled = false
    }

    private fun exitMarkMode(isExit: Boolean) {
        XLog.i(TAG, "exitMarkMode isExit=%s", isExit)

        findViewById<PointerLayout>(R.id.rl_pointer).visibility = View.GONE

        findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).visibility = View.VISIBLE

        isFullscreenMode = false
        toggleFullScreen(isFullscreenMode)

        // As in exitSlamMode, false leaves the buttons locked in mark-running state.
        if (isExit) enableSlamMarkFreezeWhiteOperation() else enableMarkRunning()
    }

    private fun enterFreezeMode() {
        XLog.i(TAG, "enterFreezeMode")

        mControlMode = 0

        findViewById<ConstraintLayout>(R.id.cl_incall_toolbar).visibility = View.GONE
        findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility = View.GONE

        findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).visibility = View.VISIBLE

        isFullscreenMode = true
        toggleFullScreen(isFullscreenMode)

        findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).visibility = View.GONE

        enableFreezeRunning()
    }

    private fun exitFreezeMode(isExit: Boolean) {
        XLog.i(TAG, "exitFreezeMode isExit=%s", isExit)

        // Strokes are cleared before the layout is hidden so a later freeze starts on an empty
        // canvas.
        findViewById<GraffitiLayout>(R.id.ly_graffiti).onRemoveAll()
        findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).visibility = View.GONE

        findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).visibility = View.VISIBLE

        isFullscreenMode = false
        toggleFullScreen(isFullscreenMode)

        if (isExit) {
            // With beCtrlId above 0 all four collaboration buttons come back; otherwise only the
            // whiteboard path is re-enabled through enableWhiteBoardOperation.
            if (beCtrlId > 0) enableSlamMarkFreezeWhiteOperation()
            else enableWhiteBoardOperation()
        } else enableFreezeRunning()

    }

}
