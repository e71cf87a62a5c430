package com.cysavan.presentation.ui.activity

import android.view.View
import android.widget.LinearLayout
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.InCallViewModel
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.KeyUtil
import me.jessyan.autosize.internal.CancelAdapt

class CallingActivity : BaseActivity(), CancelAdapt {

    private lateinit var mViewModel: InCallViewModel

    private var mControlMode: Int? = null

    private var isAnimating = false
    private var isFullscreenMode = false

    /**
     * Speaker and mic start on, matching the default icons; these flags are the only record of
     * those states here.
     */
    var isSpeakerOpen = true
    var isMicOpen = true
    var isCameraOpen = false

    private fun registerOnClickListener() {
        //挂断
        KeyUtil.preventRepeatedClick(findViewById<HiAlphaImageButton>(R.id.btn_hangup), View.OnClickListener { endOfCall() })

        // Clicks during a running workbench animation are dropped so a second exit animation
        // cannot start on top of the first.
        findViewById<LinearLayout>(R.id.rl_workspace).setOnClickListener(View.OnClickListener { // 阻止动画衔接没执行完之前多次执行动画
            if (isAnimating) {
                return@OnClickListener
            }
            workbenchExitAnimation()
        })
        //扬声器
        findViewById<HiAlphaImageButton>(R.id.btn_speaker).setOnClickListener(View.OnClickListener {
            // The flag flips before the icon and the view model call, so both always see the new
            // state; the view model is called even if the icon lookup changes.
            isSpeakerOpen = !isSpeakerOpen
            if (isSpeakerOpen) {
                findViewById<HiAlphaImageButton>(R.id.btn_speaker).setBackgroundResource(R.drawable.btn_speaker)
            } else {
                findViewById<HiAlphaImageButton>(R.id.btn_speaker).setBackgroundResource(R.drawable.btn_speaker_off)
            }
            mViewModel.switchSpeaker(isSpeakerOpen)
        })
        //麦克风
        findViewById<HiAlphaImageButton>(R.id.btn_mic).setOnClickListener(View.OnClickListener {
            isMicOpen = !isMicOpen
            if (isMicOpen) {
                findViewById<HiAlphaImageButton>(R.id.btn_mic).setBackgroundResource(R.drawable.btn_microphone)
            } else {
                findViewById<HiAlphaImageButton>(R.id.btn_mic).setBackgroundResource(R.drawable.btn_microphone_off)
            }
            mViewModel.switchMic(isMicOpen)
        })
        //是否开启相机
        findViewById<HiAlphaImageButton>(R.id.btn_opencamera).setOnClickListener {
            // Camera starts closed, so the first tap opens it.
            isCameraOpen = !isCameraOpen
            if (isCameraOpen) {
                findViewById<HiAlphaImageButton>(R.id.btn_opencamera).setBackgroundResource(R.drawable.icon_camera_on)
                mViewModel.openCamera()
            } else {
                findViewById<HiAlphaImageButton>(R.id.btn_opencamera).setBackgroundResource(R.drawable.icon_camera_off)
                mViewModel.closeCamera()
            }
        }
        //前后置摄像头
        findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setOnClickListener {
            // With a smart device or USB camera enabled, front/back switching is replaced by the
            // device chooser.
            if (SettingShared.isEnableSmartDevice(this) || SettingShared.isEnableUSBCamera(this)) {
                showDeviceDialog()
            } else {
                mViewModel.reverseCamera()
                // The icon follows the engine's reported facing after the switch, not the local
                // toggle, so it stays right if the switch does not take effect.
                if (mViewModel.cameraEngine.isFrontCamera)
                    findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setBackgroundResource(R.drawable.icon_camera_front)
                else
                    findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setBackgroundResource(R.drawable.icon_camera_back)
            }
        }
        //文件发送 接收
        findViewById<HiAlphaImageButton>(R.id.btn_workbench).setOnClickListener(View.OnClickListener {
            findViewById<HiAlphaImageButton>(R.id.btn_workbench).setBackgroundResource(R.drawable.icon_workspace)
            workbenchEnterAnimation()

        })

        // Each workbench action closes the panel after starting its task.
        findViewById<HiAlphaImageButton>(R.id.btn_sendFile).setOnClickListener(View.OnClickListener {
            chooseFromAlbumToUpload()
            workbenchExitAnimation()

        })
        findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).setOnClickListener(View.OnClickListener {
            processWhiteboardAction()
            workbenchExitAnimation()
        })
        findViewById<HiAlphaImageButton>(R.id.btn_receiveFile).setOnClickListener(View.OnClickListener { v: View? ->

            findViewById<HiAlphaImageButton>(R.id.btn_receiveFile).setBackgroundResource(R.drawable.icon_receivefile)
            Navigator.navigateCallToFileReceive(this)
            workbenchExitAnimation()
        })
        findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).setOnClickListener(View.OnClickListener {
            // Full screen state is kept only in this flag; each tap inverts it and passes the new
            // value on.
            isFullscreenMode = !isFullscreenMode
            toggleFullScreen(isFullscreenMode)
        })
        findViewById<HiAlphaImageButton>(R.id.btn_slam).setOnClickListener {
            processSlamAction()
        }
        findViewById<HiAlphaImageButton>(R.id.btn_mark).setOnClickListener {
            processMarkAction()}

        findViewById<HiAlphaImageButton>(R.id.btn_freeze).setOnClickListener {
            processFreezeAction()
        }

        findViewById<HiAlphaImageButton>(R.id.btn_invite).setOnClickListener {
            // 333 is the request code the invite result is matched against; current participant
            // ids go along with it.
            Navigator.navigateToInviteContact(this, avatarAdapter.getUserIds(), 333)
        }
    }

    /**
     * When a control mode is already set, the button re-enters its view locally instead of asking
     * the view model to switch; only a null mode starts a new request.
     */
    private fun processSlamAction() {
        if (mControlMode == null) {
            val beCtrlId = getBeCtrlId()
            // A non-positive id means no remote video is shown full screen, so there is no target
            // to control and the user is warned instead.
            if (beCtrlId > 0) {
                // The progress bar stays up until the view model's switch result comes back; it is
                // not hidden here.
                showProgressBar(true)
                mViewModel.switchSlam(true, beCtrlId)
            } else {
                ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
            }
        } else {
            enterSlamMode(false)
        }
    }

    private fun processWhiteboardAction() {
        //  白板操作
        if (mControlMode == null) {
            // Unlike slam, freeze and mark, the whiteboard needs no controlled user id, so no full
            // screen video check is done.
            XLog.i(c(), "进入白板")
            showProgressBar(true)
            mViewModel.switchBoard(true)
            workbenchExitAnimation()
        } else {
            enterWhiteboardMode()
        }
    }

    //冻结
    private fun processFreezeAction() {
        if (mControlMode == null) {
            val beCtrlId = getBeCtrlId()
            if (beCtrlId > 0) {
                showProgressBar(true)
                mViewModel.switchFreeze(true, beCtrlId, this)
            } else {
                ToastUtils.show(R.string.label_need_fullscreen_video_warning)
            }
        } else {
            enterFreezeMode()
        }
    }

    private fun processMarkAction() {
        //  标注
        if (mControlMode == null) {
            val beCtrlId = getBeCtrlId()
            if (beCtrlId > 0) {
                showProgressBar(true)
                mViewModel.switchMark(true, beCtrlId)
            } else {
                ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
            }
        } else {
            enterMarkMode()
        }
    }

}
