package com.cysavan.presentation.ui.activity

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.InCallViewModel
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.presentation.ui.widget.media.PointerLayout
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.mediaEngine.interfaces.IMediaEngine
import com.cysavan.publiclib.utils.SoundPlayUtil
import java.lang.ref.WeakReference
import me.jessyan.autosize.internal.CancelAdapt

class CallingActivity : BaseActivity(), CancelAdapt {

    private lateinit var mViewModel: InCallViewModel
    private var mControlMode: Int? = null
    private val REQ_PERMISSION_USB: Int
    private val ACTION_USB_PERMISSION: String
    private var isCanOpenUsbCamera = false
    private var isClosing = false

    private fun responseEnterFreezeMode(ctrlResult: CtrlResult<String>) {
        showProgressBar(false)
        stopHideMessageListTimer()
        SoundPlayUtil.getInstance(this.applicationContext).playShootSound()
        enterFreezeMode()
        initGraffitiView(ctrlResult, 0)
        // The frozen frame skips the memory cache, so a new share that reuses the same data value
        // is loaded again instead of showing the old image.
        HiGlideApp.with(this)
            .load(ctrlResult.data)
            .skipMemoryCache(true)
            .error(R.drawable.default_img_failed)
            .into(findViewById<ImageView>(R.id.img_receive))
    }

    private fun initGraffitiView(ctrlResult: CtrlResult<String>, mode: Int) {
        val index = mViewModel.getMyIndexInChannel()
        findViewById<GraffitiLayout>(R.id.ly_graffiti).setColorIndex(index)
        findViewById<GraffitiLayout>(R.id.ly_graffiti).isControllingParty = ctrlResult.isMyself()
        findViewById<GraffitiLayout>(R.id.ly_graffiti).currentMode = mode
        findViewById<GraffitiLayout>(R.id.ly_graffiti).initLayoutConfig()
        if (mode == 0) {
            findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).setBackgroundColor(ActivityCompat.getColor(this, R.color.empty_side_bg))
        } else {
            findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).setBackgroundColor(ActivityCompat.getColor(this, R.color.white_board_bg))
        }
    }

    private fun responseExitMarkMode() {
        // Clearing the control mode before leaving marking means no later check still sees marking
        // as active.
        mControlMode = null
        exitMarkMode(true)
        resetHideMessageListTimer()
    }

    private fun responseEnterMarkMode(ctrlResult: CtrlResult<String>) {
        showProgressBar(false)
        stopHideMessageListTimer()
        enterMarkMode()
        this.enterFullScreen(ctrlResult.getBtCtrlId())
        initPointerView(ctrlResult)
    }

    private fun initPointerView(ctrlResult: CtrlResult<String>) {
        val index = mViewModel.getMyIndexInChannel()
        findViewById<PointerLayout>(R.id.rl_pointer).setColorIndex(index)
        findViewById<PointerLayout>(R.id.rl_pointer).isControllingParty = ctrlResult.isMyself()
        findViewById<PointerLayout>(R.id.rl_pointer).setShowExit(true)
        findViewById<PointerLayout>(R.id.rl_pointer).setBeCtrlUserId(getBeCtrlId())
    }

    private fun scanAttachedDevice() {
        XLog.i(c(),"scanAttachedDevice:")
        XLog.i(c(), "SCAN start")
        val mUsbManager = getSystemService(Context.USB_SERVICE) as UsbManager
        val devices = mUsbManager.deviceList
        // Only UVC devices matter here. Finding one marks the USB camera as openable, even when
        // permission still has to be asked for.
        for (device: UsbDevice in devices.values) {
            if (!isUVC(device)) continue
            isCanOpenUsbCamera = true
            if (!mUsbManager.hasPermission(device)) {
                requestUsbPermission(mUsbManager, device)
                // At most one permission request goes out per scan. Devices after the first
                // unpermitted one are left for a later scan.
                break
            }
            XLog.i(c(), "USB permission already has permission:\n    ${device.deviceName()}")
        }
        XLog.i(c(), "SCAN finished")
    }

    private fun requestUsbPermission(usbManager: UsbManager, device: UsbDevice) {
        XLog.i(c(), "USB permission request\n    ${device.deviceName()}")
        // The permission request is posted to the UI thread, so this method may be called from any
        // thread.
        runOnUiThread {
            // The broadcast is limited to this app's package, so only a receiver registered for
            // ACTION_USB_PERMISSION inside the app gets the user's answer.
            val permissionIntent =
                PendingIntent.getBroadcast(
                    this,
                    REQ_PERMISSION_USB,
                    Intent(ACTION_USB_PERMISSION).setPackage(packageName),
                    0
                )
            usbManager.requestPermission(device, permissionIntent)
        }
    }

    /**
     * A device counts as video when either its device class or any one of its interface classes is
     * USB_CLASS_VIDEO. Composite devices often report the video class only on an interface.
     */
    private fun isUVC(device: UsbDevice?): Boolean {
        device?.let {
            if (it.deviceClass == UsbConstants.USB_CLASS_VIDEO) return true
            for (i in 0 until device.interfaceCount) {
                val ui: UsbInterface = device.getInterface(i)
                if (ui.interfaceClass == UsbConstants.USB_CLASS_VIDEO) return true
            }
        }
        return false
    }
    /**
     * This picks the product name when it is present, falls back to the bus device name, and gives
     * a fixed text for a null device, so log lines never fail.
     */
    private fun UsbDevice?.deviceName() =
        if (this != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (TextUtils.isEmpty(productName)) deviceName
                else productName!!
            } else {
                deviceName
            }
        } else {
            "device is null"
        }

    /**
     * Any touch or key press shows the status bar again. The event is still passed on unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            switchStatusBar(true)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            switchStatusBar(true)
        }
        return super.dispatchKeyEvent(event)
    }

    private inner class CallBroadcastReceiver : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent?) {
            intent ?: return
            // The cast is unchecked: an intent with no "session_info" extra throws here, before
            // the action is even compared.
            val sessionInfo = intent.getSerializableExtra("session_info") as EntityOuterClass.Entity.SessionStateInfo
            when(intent.action){
                "miriren.broadcast_session_closed_action"->{
                    // isClosing makes this receiver and SessionStateDataObserver share one
                    // shutdown, so whichever reports the closed session first shows the tip,
                    // deletes files and navigates; the other does nothing.
                    if (mViewModel.sessionId == sessionInfo.sessionId && !isClosing){
                        isClosing = true
                        showHangupTip(R.string.voip_call_terminated)
                        deleteFile()
                        gotoMainActivity(1000)
                    }
                }
            }
        }

    }
    private inner class SessionStateDataObserver : Observer<EntityOuterClass.Entity.SessionStateInfo> {
        override fun onChanged(sessionStateInfo: EntityOuterClass.Entity.SessionStateInfo?) {
            // 5: the session has been closed
            if (sessionStateInfo != null && sessionStateInfo.sessionState == 5) {
                // Only the session this activity's view model holds can end the call; close events
                // for other sessions are ignored.
                if (mViewModel.sessionId == sessionStateInfo.sessionId && !isClosing) {
                    isClosing = true
                    showHangupTip(R.string.voip_call_terminated)
                    // Unlike the broadcast path, this path also leaves the media channel before
                    // the files are deleted and the activity moves on.
                    mViewModel.leaveChannel()
                    deleteFile()
                    gotoMainActivity(1000)
                }
            }
        }
    }

    private inner class AddChannelUserStateDataObserver : Observer<EntityOuterClass.Entity.ChannelUserStateInfo> {
        override fun onChanged(info: EntityOuterClass.Entity.ChannelUserStateInfo?) {
            if (info != null) {
                XLog.e(c(), "addChannelUserStateData")
                avatarAdapter.addAvatar(info)
                updateInviteButtonState()
                if (info.isVideoOpen) {
                    addVideoView(info.userID)
                } else {
                    removeVideoView(info.userID)
                }
                if (!info.userName.isNullOrEmpty()) {
                    sendMessage(null, String.format(getString(R.string.board_message_user_join), info.userName), 0)
                }
            }
        }
    }

    private inner class UpdateChannelUserStateDataObserver : Observer<EntityOuterClass.Entity.ChannelUserStateInfo> {
        override fun onChanged(info: EntityOuterClass.Entity.ChannelUserStateInfo?) {
            if (info != null) {
                XLog.e(c(), "updateChannelUserStateData")
                // An update reloads the whole channel user list before the avatar is updated.
                // Joins and leaves only add or remove the single avatar.
                reloadChannelUser()
                avatarAdapter.updateAvatar(info)
                updateInviteButtonState()
                if (info.isVideoOpen) {
                    addVideoView(info.userID)
                } else {
                    removeVideoView(info.userID)
                }
                if (!info.userName.isNullOrEmpty()) {
                    sendBoardMessage(info)
                }
            }
        }
    }

    private inner class DeleteChannelUserStateDataObserver : Observer<EntityOuterClass.Entity.ChannelUserStateInfo> {
        override fun onChanged(info: EntityOuterClass.Entity.ChannelUserStateInfo?) {
            if (info != null) {
                XLog.e(c(), "deleteChannelUserStateData")
                avatarAdapter.removeAvatar(info)
                updateInviteButtonState()
                // A leaving user's video view is always removed, whatever their video state was.
                removeVideoView(info.userID)
                if (!info.userName.isNullOrEmpty()) {
                    sendMessage(null, String.format(getString(R.string.board_message_user_leave), info.userName), 0)
                }
            }
        }
    }

    /**
     * The control types are 7 for frame freeze, 6 for marking, 5 for the whiteboard and 8 for the
     * map. Each turns its mode on or off from status, and then posts a board message with its own
     * code: 0, 2, 1 or 3.
     */
    private inner class CtrlLiveDataObserver : Observer<CtrlResult<String>> {
        override fun onChanged(ctrlResult: CtrlResult<String>?) {
            if (ctrlResult != null) {
                when (ctrlResult.type) {
                    //画面共享
                    7 -> {
                        if (ctrlResult.status) {
                            // Entering freeze mode always uses graffiti mode 0, which sets the
                            // empty-side background instead of the whiteboard one.
                            responseEnterFreezeMode(ctrlResult)
                            XLog.i(c(), "url %s", ctrlResult.data)
                        } else {
                            responseExitFreezeMode()
                        }
                        sendBoardMessage(ctrlResult, 0)
                    }
                    //标注
                    6 -> {
                        if (ctrlResult.status) {
                            responseEnterMarkMode(ctrlResult)
                        } else {
                            responseExitMarkMode()
                        }
                        sendBoardMessage(ctrlResult, 2)
                    }
                    //白板控制
                    5 -> {
                        if (ctrlResult.status) {
                            responseEnterWhiteBoardMode(ctrlResult)
                        } else {
                            responseExitWhiteBoardMode()
                        }
                        sendBoardMessage(ctrlResult, 1)
                    }
                    //地图控制
                    8 -> {
                        if (ctrlResult.status) {
                            responseEnterSlamMode(ctrlResult)
                        } else {
                            responseExitSlamMode()
                        }
                        sendBoardMessage(ctrlResult, 3)
                    }
                }
            }
        }

    }
    /**
     * The activity is held only weakly, so media engine callbacks do not keep a finished activity
     * alive.
     */
    class MyChannelStatusListener(callingActivity: CallingActivity) : IMediaEngine.ChannelStatusListener {
        var weakReference: WeakReference<CallingActivity>? = null

        init {
            weakReference = WeakReference(callingActivity)
        }

        override fun onUserJoined(userId: Long) {
            //视频只有用户打开才显示
            weakReference?.get()?.let { activity ->
                val index = activity.avatarAdapter.userIds.indexOf(userId)
                if (index >= 0 && index < activity.avatarAdapter.userIds.size) {
                    if (activity.avatarAdapter.userInfoList[index].isVideoOpen) {
                        activity.runOnUiThread {
                            weakReference?.get()!!.addVideoView(userId)
                        }
                    }
                }
            }
        }

        override fun onUserOffline(userId: Long) {
            // Unlike onUserJoined, these callbacks dereference the activity with !!, so they throw
            // once it has been collected.
            weakReference?.get()!!.runOnUiThread {
                weakReference?.get()!!.removeVideoView(userId)
            }
        }

        override fun onJoinChannelSuccess() {
            // Media states are set up before the channel's video views load on the UI thread. The
            // USB camera is set up on the callback's own thread.
            weakReference?.get()!!.mViewModel.initMediaStates(weakReference?.get()!!)
            weakReference?.get()!!.runOnUiThread {
                weakReference?.get()!!.loadChannelVideoView()
            }
            weakReference?.get()!!.initUsbCamera()
        }

    }



}
