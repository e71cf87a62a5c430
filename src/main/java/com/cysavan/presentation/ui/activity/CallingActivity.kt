package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ListView
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.Enums
import com.miriren.common.entity.proto.Sync
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.RecyclerViewMultiClickListener
import com.cysavan.presentation.receiver.NetworkBroadReceiver
import com.cysavan.presentation.receiver.USBBroadcastReceiver
import com.cysavan.presentation.ui.adapter.AvatarAdapter
import com.cysavan.presentation.ui.adapter.DevicesListAdapter
import com.cysavan.presentation.ui.adapter.GridVideoAdapter
import com.cysavan.presentation.ui.adapter.MessageAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.InCallViewModel
import com.cysavan.presentation.ui.widget.FocusImageView
import com.cysavan.presentation.ui.widget.dialog.ControlDialog
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.presentation.ui.widget.media.PointerLayout
import com.cysavan.publiclib.entity.MessageBean
import com.cysavan.publiclib.entity.media.ActionResult
import com.cysavan.publiclib.utils.ScreenUtils
import kotlinx.coroutines.launch
import me.jessyan.autosize.internal.CancelAdapt

class CallingActivity : BaseActivity(), CancelAdapt {

    val minScaleDistance = 20
    /**
     * Holds the span between two touch points from the previous pinch event.
     */
    private var lastSpan = 0f // 上次两个触点间的距离
    private val ACTION_USB_PERMISSION = "ACTION_USB_PERMISSION"
    private val REQ_PERMISSION_USB = 0x10
    private var lyDevices: View? = null
    private var recyclerDevices: RecyclerView? = null
    private var imgDevicesClose: ImageView? = null

    var isCameraOpen = false

    @Volatile
    private var enterAnimationFlag: Boolean = false
    @Volatile
    private var exitAnimationFlag: Boolean = false
    /**
     * Guards against starting a new animation while one is still running.
     */
    private var isAnimating = false // 是否处于动画中

    /**
     * Message 102 appends a chat message from its Bundle, and 103 hides the message list.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    private val mWeakHandler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            102 -> {
                val title = msg.data.getString("title")
                val message = msg.data.getString("message")
                val messageType = msg.data.getInt("message_type")
                val messageBean = MessageBean()
                messageBean.message = message
                messageBean.title = title
                messageBean.messageType = messageType
                // The list is capped at 10 entries, and once full the oldest entry is dropped
                // before each new one is added.
                if (mMessages.size < 10) {
                    mMessages.add(messageBean)
                } else {
                    mMessages.removeAt(0)
                    mMessages.add(messageBean)
                }
                messageAdapter!!.notifyDataSetChanged()
                if (findViewById<ListView>(R.id.list_message) != null) {
                    val listView = findViewById<ListView>(R.id.list_message)
                    // Selecting the last index scrolls to the newest message. On an empty adapter
                    // this index would be -1, but a message was just added, so the list always
                    // holds at least one.
                    listView.setSelection(messageAdapter!!.count - 1)
                }
                // The auto-hide timer restarts only outside control mode, so the list stays
                // visible while a control mode is set.
                if (mControlMode == null) {
                    resetHideMessageListTimer()
                }
            }
            103 -> readyHideMessageList()

        }
        return@Handler false
    })
    private lateinit var mChannelMsgLiveDataObserver: ChannelMsgLiveDataObserver
    private lateinit var mSessionStateObserver: SessionStateDataObserver
    private lateinit var mDrawLiveDataObserver: DrawLiveDataObserver
    private lateinit var mDrawArrayLiveDataObserver: DrawArrayLiveDataObserver
    private lateinit var mSyncMarkLiveDataObserver: SyncMarkLiveDataObserver
    private lateinit var mProgressLiveDataObserver: ProgressLiveDataObserver
    private lateinit var mOperationResultLiveDataObserver: OperationResultLiveDataObserver
    private lateinit var mZoomLiveDataObserver: CameraZoomLiveDataObserver
    private lateinit var mCameraFullScreenLiveDataObserver: CameraFullScreenLiveDataObserver
    private lateinit var mCameraStatusLiveDataObserver: CameraStatusLiveDataObserver
    private lateinit var mScanLiveDataObserver: ScanLiveDataObserver
    private lateinit var mSlamMarkLiveDataObserver: SlamMarkLiveDataObserver
    private lateinit var mSlamMarkUpdateObserver: SlamMarkUpdateObserver
    private lateinit var mCtrlLiveDataObserver: CtrlLiveDataObserver
    private lateinit var mFocusLiveDataObserver: FocusLiveDataObserver

    private lateinit var mAddChannelUserStateDataObserver: AddChannelUserStateDataObserver
    private lateinit var mUpdateChannelObserver: UpdateChannelUserStateDataObserver
    private lateinit var mDeleteChannelObserver: DeleteChannelUserStateDataObserver

    private var isCanOpenUsbCamera = false
    var isMicOpen = true
    var isSpeakerOpen = true
    private var isCanFocus = true

    private var isClosing = false
    private var isFullscreenMode = false
    private var curTranslationX: Float = 0f
    private var mControlMode: Int? = null
    private var mMessages = ArrayList<MessageBean>()
    private var messageAdapter: MessageAdapter? = null;
    private var devicesAdapter: DevicesListAdapter? = null;
    private lateinit var gridVideoAdapter: GridVideoAdapter

    private lateinit var avatarAdapter: AvatarAdapter

    lateinit var mViewModel: InCallViewModel
    private var broadcastReceiver: CallBroadcastReceiver? = null
    private var mReceiver: BroadcastReceiver? = null
    lateinit var usbBroadcastReceiver: USBBroadcastReceiver
    lateinit var mNetworkBroadReceiver: NetworkBroadReceiver
    private var localBroadcastManager: LocalBroadcastManager? = null

    private var isRemoteControlFlashlight: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags are applied before super.onCreate so that showing over the lock screen and
        // turning the screen on take effect as the window is first created.
        initWindowAttributes()
        super.onCreate(savedInstanceState)
        adapterShortEdgesScreen()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun adapterShortEdgesScreen() {
        // The activity is forced to landscape, which the width and height comparison in
        // getLayoutId relies on.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // The display cutout mode exists only from API 28, so older devices keep their default
        // cutout handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
    }

    private fun initWindowAttributes() {
        window.attributes.apply {
            flags =
                flags or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            // The modified attributes object is assigned back, since changing the returned copy
            // alone does not update the window.
            window.attributes = this
        }
    }

    override fun getLayoutId(): Int {
        val screenWidth: Int = ScreenUtils.getScreenWidth(this)
        val screenHeight: Int = ScreenUtils.getScreenHeight(this)
        XLog.i(TAG, "screen width-%d , height-%d", screenWidth, screenHeight)
        // 屏幕宽高比小于16:9时使用平板布局
        return if (screenWidth * 9 < screenHeight * 16) {
            GridVideoAdapter.mScreenWidth = screenWidth
            GridVideoAdapter.mScreenHeight = (GridVideoAdapter.mScreenWidth * 9F / 16).toInt()
            R.layout.activity_incall_tablet
        } else {
            // At 16:9 or wider, the full height is kept and a 16:9 width is derived, e.g.
            // 2340x1080 gives mScreenWidth 1920, so the video area never exceeds the screen.
            GridVideoAdapter.mScreenHeight = screenHeight
            GridVideoAdapter.mScreenWidth = (GridVideoAdapter.mScreenHeight * 16F / 9).toInt()
            R.layout.activity_incall
        }
    }

    /**
     * 通话结束时，SessionStateLiveData数据回调。
     */
    private inner class SessionStateDataObserver : Observer<EntityOuterClass.Entity.SessionStateInfo> {
        override fun onChanged(sessionStateInfo: EntityOuterClass.Entity.SessionStateInfo?) {
            if (sessionStateInfo == null) {
                return
            }
            // isClosing makes the teardown run once even if state 5 is delivered again. The
            // session id check ignores end notifications that belong to other sessions.
            if (sessionStateInfo.sessionState == 5 && mViewModel.sessionId == sessionStateInfo.sessionId && !isClosing) {
                isClosing = true
                showHangupTip(R.string.voip_call_terminated)
                mViewModel.leaveChannel()
                deleteFile()
                // The main activity opens 1000 ms later, which leaves time for the hangup tip to
                // be seen.
                gotoMainActivity(1000)
            }
        }
    }

    /**
     * 标注数据回调，在标注层上添加标注点
     */
    private inner class SyncMarkLiveDataObserver : Observer<Sync.CSync.SyncMarkNotify> {
        override fun onChanged(mark: Sync.CSync.SyncMarkNotify?) {
            if (mark != null)
                findViewById<PointerLayout>(R.id.rl_pointer).addPoint(mark)
        }
    }

    /**
     * 画画数据回调，绘制一条路径
     */
    private inner class DrawLiveDataObserver : Observer<Sync.CSync.DrawDataWebNotify> {
        override fun onChanged(drawData: Sync.CSync.DrawDataWebNotify?) {
            if (drawData != null)
                findViewById<GraffitiLayout>(R.id.ly_graffiti).onOnePath(drawData)
        }
    }

    /**
     * 撤销画画数据回调，数据为空时清除全部
     */
    private inner class DrawArrayLiveDataObserver : Observer<Sync.CSync.DrawDataArrayNotify> {
        override fun onChanged(drawDataArray: Sync.CSync.DrawDataArrayNotify?) {
            // A non-null array revokes specific paths. Null clears every path, and in control mode
            // 1 it also clears the received image.
            if (drawDataArray != null) {
                findViewById<GraffitiLayout>(R.id.ly_graffiti).onRevoke(drawDataArray)
            } else {
                findViewById<GraffitiLayout>(R.id.ly_graffiti).onRemoveAll()
                if (mControlMode != null && mControlMode == 1) {
                    Glide.with(this@CallingActivity).clear(findViewById<ImageView>(R.id.img_receive))
                }
            }
        }
    }


    private inner class ProgressLiveDataObserver : Observer<String> {
        override fun onChanged(progress: String) {
            showProgressBar(true)
        }
    }


    private inner class OperationResultLiveDataObserver : Observer<ActionResult> {
        override fun onChanged(result: ActionResult) {
            showProgressBar(false)
            // After a focus action finishes, the focus indicator is hidden whether the result was
            // a success or a failure.
            if (result.type == ActionResult.ACTION_TYPE.FOCUS) {
                val focusImageView = findViewById<FocusImageView>(R.id.focusImageView)
                focusImageView.visibility = View.GONE
            }
            // Every operation result is echoed to the message list as type 2 with no title, after
            // the progress bar is hidden.
            sendMessage(null, result.description, 2)
        }
    }

    /**
     * 撤销通知回调，在协程中处理
     */

    inner class SlamMarkUpdateObserver : Observer<Sync.CSync.DrawRevokeNotify> {
        override fun onChanged(notify: Sync.CSync.DrawRevokeNotify?) {
            launch(block = {
            })
        }
    }

    private val mAvatarClickListener =
        object : RecyclerViewMultiClickListener.SimpleOnItemClickListener() {
            override fun onItemClick(view: View?, position: Int) {
                super.onItemClick(view, position)
                // The position indexes avatarAdapter.userInfoList directly, so it must match the
                // adapter's current list.
                val userInfo = avatarAdapter.userInfoList[position]
                // The control dialog opens only for device type 2 in session state 4. Any other
                // user gets an error hint instead.
                if (userInfo.deviceType == 2 && userInfo.sessionState == 4) {
                    ControlDialog.getInstance().channelUserStateInfo = userInfo
                    ControlDialog.getInstance().show(this@CallingActivity, mRemoteControlDialogListener)
                    // The dialog is given the locally tracked flashlight state, because that state
                    // is kept here rather than read from the device.
                    ControlDialog.getInstance()
                        .setFlashLight(isRemoteControlFlashlight)
                } else {
                    showError(getString(R.string.label_error_hint))
                }
            }
        }


    private val mRemoteControlDialogListener = object : ControlDialog.OnClickListener {
        override fun onClick(type: Enums.RemoteControlType?, info: EntityOuterClass.Entity.ChannelUserStateInfo) {
            XLog.d(TAG, "RemoteControlDialog onItemClick : %s", type)
            // A null or unrecognized type matches no branch and nothing happens.
            when (type) {
                Enums.RemoteControlType.RCLight -> {
                    showError(String.format(getString(R.string.label_remote_switchflashlight), info.userName))
                    // Each remote command first shows a hint naming the target user, then sends
                    // the command by userID.
                    mViewModel.remoteControl(Enums.RemoteControlType.RCLight, info.userID)
                    // The flashlight flag is flipped locally after each light command is sent,
                    // with no confirmation, so it can drift from the real device state if a
                    // command fails.
                    isRemoteControlFlashlight = !isRemoteControlFlashlight
                }
                Enums.RemoteControlType.RCCamera -> {
                    showError(String.format(getString(R.string.label_remote_switchcamera), info.userName))
                    mViewModel.remoteControl(Enums.RemoteControlType.RCCamera, info.userID)
                }
                Enums.RemoteControlType.RCHang -> {
                    showError(String.format(getString(R.string.label_remote_endcall), info.userName))
                    mViewModel.remoteControl(Enums.RemoteControlType.RCHang, info.userID)
                }
            }
        }
    }

}
