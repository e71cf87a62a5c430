/*
 * Runs the landscape in-call screen. It joins the channel through InCallViewModel and keeps a
 * video grid, an avatar strip and a fading message board in step with channel events. Those events
 * arrive through LiveDataBus observers registered in initListener, a weakly held channel status
 * listener, local and system broadcasts, and gesture detectors attached to each video view. The
 * shared tools (freeze, whiteboard, mark, slam) are tracked in mControlMode as 0, 1, 2 and 3, with
 * null meaning none. With no mode active, a button press only asks the view model, and the screen
 * changes mode when the matching CtrlResult comes back through CtrlLiveDataObserver. Text reaches
 * the board only as Handler messages 102 and 103, and onDestroy clears them, unregisters the
 * receivers and resets the stored mic and speaker settings.
 */
package com.cysavan.presentation.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Point
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.RecyclerViewMultiClickListener
import com.cysavan.presentation.navigation.BackHandlerHelper
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.receiver.NetworkBroadReceiver
import com.cysavan.presentation.receiver.USBBroadcastReceiver
import com.cysavan.presentation.ui.adapter.AvatarAdapter
import com.cysavan.presentation.ui.adapter.DevicesListAdapter
import com.cysavan.presentation.ui.adapter.GridVideoAdapter
import com.cysavan.presentation.ui.adapter.HorizontalLayoutManager
import com.cysavan.presentation.ui.adapter.MessageAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.InCallViewModel
import com.cysavan.presentation.ui.widget.FocusImageView
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.VerticalLayoutManager
import com.cysavan.presentation.ui.widget.dialog.ControlDialog
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.presentation.ui.widget.media.PointerLayout
import com.cysavan.presentation.ui.widget.media.SlamLayout
import com.cysavan.presentation.utils.GlideEngine
import com.cysavan.publiclib.entity.MessageBean
import com.cysavan.publiclib.entity.media.ActionResult
import com.cysavan.mediaengine.entity.MediaConfig
import com.cysavan.mediaengine.entity.MediaView
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.mediaengine.engines.HiPlugin
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.MediaViewHolder
import com.cysavan.mediaengine.engines.USBCameraEngine
import com.cysavan.mediaengine.api.ICameraEngine
import com.cysavan.mediaengine.api.IMediaEngine
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.KeyUtil
import com.cysavan.publiclib.utils.Luban
import com.cysavan.publiclib.utils.ScreenUtils
import com.cysavan.publiclib.utils.SoundPlayUtil
import com.cysavan.publiclib.utils.image.ImageUtils
import com.cysavan.publiclib.widget.interpolator.FastOutLinearInInterpolator
import com.cysavan.publiclib.widget.interpolator.FastOutSlowInInterpolator
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.Enums
import com.miriren.common.entity.proto.Sync
import com.miriren.common.utils.XLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.jessyan.autosize.internal.CancelAdapt
import org.json.JSONObject

@SuppressLint("UseCompatLoadingForDrawables", "AddTrace")
class CallingActivity : BaseActivity(), CancelAdapt {

    /**
     * Pixels the pinch span must move away from lastSpan before another zoom step is sent. For
     * example, a span going from 300 to 325 differs by 25, which is above 20, so one step fires
     * and lastSpan becomes 325.
     */
    val minScaleDistance = 20

    /**
     * Shared by the grid and full-screen scale listeners and written only when a step is sent, so
     * a slow pinch builds up until it passes minScaleDistance.
     */
    private var lastSpan = 0f // 上次两个触点间的距离

    /**
     * Action of the broadcast PendingIntent given to UsbManager.requestPermission; setPackage
     * limits that intent to this app.
     */
    private val ACTION_USB_PERMISSION = "ACTION_USB_PERMISSION"

    /**
     * Request code of the USB permission PendingIntent built in requestUsbPermission.
     */
    private val REQ_PERMISSION_USB = 0x10

    /**
     * Root of the device picker, inflated from the ly_devices ViewStub the first time
     * showDeviceDialog runs; null before that, and hideDeviceDialog dereferences it.
     */
    private var lyDevices: View? = null

    private var recyclerDevices: RecyclerView? = null

    private var imgDevicesClose: ImageView? = null

    /**
     * Local camera toggle, flipped by btn_opencamera. It feeds checkReverseCameraCondition and is
     * passed to syncMediaStates once the channel is joined.
     */
    var isCameraOpen = false

    /**
     * True from the start to the end of an enter animation started by executeEnterAnimations;
     * while set, hideFloatCtrlView returns without doing anything.
     */
    @Volatile
    private var enterAnimationFlag: Boolean = false

    /**
     * True while an exit animation from executeExitAnimations runs; while set, showFloatCtrlView
     * skips the whole restore.
     */
    @Volatile
    private var exitAnimationFlag: Boolean = false

    /**
     * Guards the workbench panel slide. It is set in onAnimationStart and cleared on end or
     * cancel, and both slide methods and the rl_workspace tap return early while it is true.
     */
    private var isAnimating = false // 是否处于动画中

    /**
     * Message board handler. What 102 builds a MessageBean from the bundle that sendMessage fills,
     * and what 103 fades the list out. The callback returns false, so the Handler's own
     * handleMessage also runs.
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
                // The board holds at most 10 entries. When it is full, the oldest entry at index 0
                // is dropped first, so the 11th message evicts the 1st and the size stays at 10.
                if (mMessages.size < 10) {
                    mMessages.add(messageBean)
                } else {
                    mMessages.removeAt(0)
                    mMessages.add(messageBean)
                }
                // After the adapter refreshes, the list is scrolled to its last row so the newest
                // message is visible.
                messageAdapter!!.notifyDataSetChanged()
                if (findViewById<ListView>(R.id.list_message) != null) {
                    val listView = findViewById<ListView>(R.id.list_message)
                    listView.setSelection(messageAdapter!!.count - 1)
                }
                // While a tool mode is set, the list stays hidden: each response*Enter method
                // stops the hide timer. So the fade-in and the 10 s hide timer restart only when
                // no mode is active.
                if (mControlMode == null) {
                    resetHideMessageListTimer()
                }
            }
            // Posted with a 10000 ms delay by resetHideMessageListTimer; it is cancelled whenever
            // that timer is reset or stopped.
            103 -> readyHideMessageList()

        }
        return@Callback false
    })

    /**
     * The observer fields are created in initForeverObserver and read in registerForeverObserver.
     * Because they are lateinit, the create step must run first, as initListener orders it.
     */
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

    /**
     * Reset to false in initUsbCamera and set to true by scanAttachedDevice when any attached
     * device is UVC. The device picker reads it to refuse a USB camera entry.
     */
    private var isCanOpenUsbCamera = false

    /**
     * Local mic state, starting on and flipped by btn_mic. It is sent with isSpeakerOpen and
     * isCameraOpen to syncMediaStates when the channel join succeeds.
     */
    var isMicOpen = true

    var isSpeakerOpen = true

    /**
     * Set to true when picker entry 0 or 1 is chosen and false for any later entry. It gates tap
     * focus, the grid pinch zoom, and incoming remote focus and zoom notifications.
     */
    private var isCanFocus = true

    /**
     * Makes the end-of-call sequence run once, whichever arrives first: the session-state observer
     * or the session-closed local broadcast.
     */
    private var isClosing = false

    /**
     * Whether the floating controls are treated as hidden. It is written before each
     * toggleFullScreen call and re-derived from the toolbar visibility in
     * updateMarkOrFreezeStatus. updateInviteButtonState reads it.
     */
    private var isFullscreenMode = false

    /**
     * Resting translationX of the workspace panel, read in initButtonStateView. The panel slides
     * between this value and this value + 500.
     */
    private var curTranslationX: Float = 0f

    /**
     * Active tool mode: 0 freeze, 1 whiteboard, 2 mark, 3 slam, or null for none. The enter*Mode
     * methods set it, and only the response*Exit methods set it back to null.
     */
    private var mControlMode: Int? = null

    /**
     * Backing list handed to MessageAdapter through setDatas; the 102 handler branch edits it in
     * place and then notifies the adapter.
     */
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

    /**
     * Local record of the remote flashlight state. It flips each time RCLight is chosen and is
     * shown in the control dialog when that dialog opens.
     */
    private var isRemoteControlFlashlight: Boolean = false

    /**
     * Window flags are applied before super.onCreate, and the orientation and cutout mode are set
     * after it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initWindowAttributes()
        super.onCreate(savedInstanceState)
        adapterShortEdgesScreen()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun adapterShortEdgesScreen() {
        // Locks the screen to landscape. On API 28 and later, content may also extend into the
        // short-edge display cutout.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
    }

    private fun initWindowAttributes() {
        // Adds show-when-locked, turn-screen-on, keep-screen-on and full-screen layout flags to
        // the current flags, then assigns the attributes back so the window applies them.
        window.attributes.apply {
            flags =
                flags or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            window.attributes = this
        }
    }

    /**
     * Picks the layout and sets the shared GridVideoAdapter size to a 16:9 box. For 2000x1200:
     * 18000 < 19200, so the tablet layout is used with width 2000 and height 2000*9/16 = 1125. For
     * 2340x1080: 21060 is not < 17280, so the phone layout is used with height 1080 and width
     * 1080*16/9 = 1920.
     */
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
            GridVideoAdapter.mScreenHeight = screenHeight
            GridVideoAdapter.mScreenWidth = (GridVideoAdapter.mScreenHeight * 16F / 9).toInt()
            R.layout.activity_incall
        }
    }

    /**
     * 通话结束时，SessionStateLiveData数据回调。
     */
    private inner class SessionStateDataObserver : Observer<EntityOuterClass.Entity.SessionStateInfo> {
        /**
         * Reacts only to session state 5 for this activity's sessionId while not already closing.
         * It then shows the hang-up tip, leaves the channel, deletes the saved whiteboard snapshot
         * and finishes after 1000 ms.
         */
        override fun onChanged(sessionStateInfo: EntityOuterClass.Entity.SessionStateInfo?) {
            if (sessionStateInfo == null) {
                return
            }
            if (sessionStateInfo.sessionState == 5 && mViewModel.sessionId == sessionStateInfo.sessionId && !isClosing) {
                isClosing = true
                showHangupTip(R.string.voip_call_terminated)
                mViewModel.leaveChannel()
                deleteFile()
                gotoMainActivity(1000)
            }
        }
    }

    /**
     * 标注数据回调，在标注层上添加标注点
     */
    private inner class SyncMarkLiveDataObserver : Observer<Sync.CSync.SyncMarkNotify> {
        /**
         * Each non-null mark is drawn on the pointer layer; null values are ignored.
         */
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
        /**
         * A non-null array revokes those paths. Null wipes every path, and in whiteboard mode (1)
         * it also clears the background image in img_receive.
         */
        override fun onChanged(drawDataArray: Sync.CSync.DrawDataArrayNotify?) {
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
        /**
         * The string payload is ignored. The bar appears only if showProgressBar allows it, that
         * is in mode 0 or 1.
         */
        override fun onChanged(progress: String) {
            showProgressBar(true)
        }
    }

    private inner class OperationResultLiveDataObserver : Observer<ActionResult> {
        /**
         * Ends a pending operation: it hides the progress bar, hides the focus ring for FOCUS
         * results, and posts the description to the board as message type 2.
         */
        override fun onChanged(result: ActionResult) {
            showProgressBar(false)
            if (result.type == ActionResult.ACTION_TYPE.FOCUS) {
                val focusImageView = findViewById<FocusImageView>(R.id.focusImageView)
                focusImageView.visibility = View.GONE
            }
            sendMessage(null, result.description, 2)
        }
    }

    inner class SlamMarkUpdateObserver : Observer<Sync.CSync.DrawRevokeNotify> {
        /**
         * The notify, which may be null, is passed to updateSlamMark inside a coroutine started
         * from the activity's launch.
         */
        override fun onChanged(notify: Sync.CSync.DrawRevokeNotify?) {
            launch { updateSlamMark(notify) }
        }
    }

    private val mAvatarClickListener =
        object : RecyclerViewMultiClickListener.SimpleOnItemClickListener() {
            // Only a user with deviceType 2 and sessionState 4 opens the remote control dialog.
            // Any other avatar tap shows an error hint on the board and as a toast.
            override fun onItemClick(view: View?, position: Int) {
                super.onItemClick(view, position)
                val userInfo = avatarAdapter.userInfoList[position]
                if (userInfo.deviceType == 2 && userInfo.sessionState == 4) {
                    mControlDialog.setChannelUserStateInfo(userInfo)
                    mControlDialog.show()
                    mControlDialog
                        .setFlashLight(isRemoteControlFlashlight)
                } else {
                    showError(getString(R.string.label_error_hint))
                }
            }
        }

    /**
     * Built lazily on first use. cleanCallScene calls cancel on it, which also creates the dialog
     * if it was never shown.
     */
    private val mControlDialog by lazy { ControlDialog(this, mRemoteControlDialogListener) }

    /**
     * Runs the remote command chosen in the dialog. For RCLight, the flag starts false, so true is
     * sent and the flag then becomes true. RCCamera sends a JSON object holding the userId. RCHang
     * asks the view model to remove that one user. Each choice is also announced through
     * showError.
     */
    private val mRemoteControlDialogListener = object : ControlDialog.OnClickListener {
        override fun onClick(type: Enums.RemoteControlType?, info: EntityOuterClass.Entity.ChannelUserStateInfo) {
            XLog.d(TAG, "RemoteControlDialog onItemClick : %s", type)
            when (type) {
                Enums.RemoteControlType.RCLight -> {
                    showError(String.format(getString(R.string.label_remote_switchflashlight), info.userName))
                    LeiaBoxEngine.getInstance().callManager().curCallSession?.switchLight(info.userID, !isRemoteControlFlashlight)
                    isRemoteControlFlashlight = !isRemoteControlFlashlight
                }
                Enums.RemoteControlType.RCCamera -> {
                    showError(String.format(getString(R.string.label_remote_switchcamera), info.userName))
                    LeiaBoxEngine.getInstance().callManager().curCallSession?.switchRemoteCamera(JSONObject().put("userId", info.userID).toString())
                }
                Enums.RemoteControlType.RCHang -> {
                    showError(String.format(getString(R.string.label_remote_endcall), info.userName))
                    mViewModel.kickoffMember(arrayListOf(info.userID))
                }
                else -> {}
            }
        }
    }

    /**
     * Avatar and video lists and the message board are set up before the call timer starts.
     * Reading the workspace offset and the rest of the button state setup run in a coroutine.
     */
    override fun initView() {
        initAvatarRecyclerView()
        initMessageList()
        startTimeCount()
        launch {
            initButtonStateView()
        }
    }

    /**
     * curTranslationX is read on the launching dispatcher before switching. Only the overload that
     * takes the activity runs on the IO dispatcher.
     */
    private suspend fun initButtonStateView(){
        curTranslationX = findViewById<ConstraintLayout>(R.id.incall_workspace).translationX
        withContext(Dispatchers.IO){
            initButtonStateView(this@CallingActivity)
        }
    }

    /**
     * The view model must exist before the channel is entered. The media config is applied before
     * enterChannel, which uses the stored call resolution and a weakly held status listener; the
     * volume callback ignores its values.
     */
    override fun initData() {
        initViewModel()
        setMediaConfig(applicationContext)
        mViewModel.initMakingView(intent.extras)
        mViewModel.enterChannel(this, SettingShared.getCallResolution(this), false, MyChannelStatusListener(this), IMediaEngine.ChannelVolumeListener { _, _ -> })
    }

    /**
     * Run on the UI thread after the channel join succeeds. For each channel user it adds or
     * removes the video tile by isVideoOpen and posts a join line. It then replaces the avatar
     * list and refreshes the invite and slam buttons.
     */
    private fun loadChannelVideoView() {
        XLog.i(TAG, "loadChannelVideoView")
        val session = LeiaBoxEngine.getInstance().callManager().getSessionById(mViewModel.sessionId)
        session?.let {
            val data = it.channelUserData
            data.channelUserArrayList.forEach { user ->
                if (user.isVideoOpen) addVideoView(user) else removeVideoView(user.userID)
                sendMessage(
                    null,
                    String.format(
                        getString(R.string.board_message_user_join),
                        user.userName
                    ),
                    0
                )
            }
            avatarAdapter.addAllAvatar(data)
            updateInviteButtonState()
        }
    }

    /**
     * Reloads the whole avatar list from the current session; it does nothing when the session id
     * is unknown.
     */
    private fun reloadChannelUser() {
        val session = LeiaBoxEngine.getInstance().callManager().getSessionById(mViewModel.sessionId)
        session?.let {
            val data = it.channelUserData
            avatarAdapter.addAllAvatar(data)
        }
    }

    private fun initViewModel() {
        // The view model is added as a lifecycle observer, and onStart is also called directly
        // once here.
        mViewModel = ViewModelProvider(this).get(InCallViewModel::class.java)
        this.lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
    }

    override fun initListener() {
        // Must run first, because registerForeverObserver reads the lateinit observer fields it
        // creates.
        initForeverObserver()
        registerPhoneStateReceiver(this)
        registerBroadcastReceiver()
        registerForeverObserver()
        registerOnClickListener()
        //指点
        registerPointerEventListener()
        //涂鸦
        registerGraffitiEventListener()
        //缆车
        registerSlamEventListener()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun registerPointerEventListener() {
        // Marks drawn locally are forwarded to the view model.
        findViewById<PointerLayout>(R.id.rl_pointer).setPointerListener(object :
            PointerLayout.PointerListener {
            //标记
            override fun onPoint(mark: Sync.CSync.SyncMarkNotify) {
                mViewModel.mark(mark)
            }

            //释放
            override fun onFree(isHost: Boolean) {
                // The host ends marking through the view model with an empty id, while any other user
                // only leaves mark mode locally.
                if (isHost) {
                    mViewModel.switchMark(
                        false, ""
                    )
                } else {
                    exitMarkMode(false)
                }
            }
        })
    }

    /**
     * In onFree, mode 0 leaves freeze and mode 1 leaves whiteboard, both with false, which keeps
     * the tool's running button state. The isHost flag is not used.
     */
    private fun registerGraffitiEventListener() {
        findViewById<GraffitiLayout>(R.id.ly_graffiti).setEventListener(object :
            GraffitiLayout.GraffitiEventListener {
            override fun onFree(mode: Int, isHost: Boolean) {
                when (mode) {
                    0 -> exitFreezeMode(false)
                    1 -> exitWhiteboardMode(false)
                }
            }

            override fun onTransferImage() {
                sendImageMessage()
            }

            override fun onCaptureCurrentView() {
                captureView()
            }

            override fun onePath(notify: Sync.CSync.DrawDataWebNotify) {
                mViewModel.drawData(notify)
            }

            override fun onErase() {
                mViewModel.eraseData()
            }

            override fun onClear() {
                // Clears the shared drawing through the view model. In whiteboard mode (1) it also
                // drops the received background image.
                mViewModel.clearData()
                if (mControlMode != null && mControlMode == 1) {
                    Glide.with(this@CallingActivity)
                        .clear(findViewById<ImageView>(R.id.img_receive))
                }
            }

            fun onExit(mode: Int) {
                when (mode) {
                    0 -> mViewModel.switchFreeze(
                        this@CallingActivity, false, ""
                    )
                    1 -> mViewModel.switchBoard(false)
                }
            }
        })
    }

    private fun registerSlamEventListener() {
        findViewById<SlamLayout>(R.id.rl_slam).setEventListener(SlamListener(this))
    }

    /**
     * Greys out and disables slam, mark and freeze; the whiteboard button is not touched.
     */
    private fun disableSlamMarkAndFreezeOperation() {
        findViewById<HiAlphaImageButton>(R.id.btn_slam)
            .setBackgroundResource(R.drawable.icon_slam_disable)
        findViewById<HiAlphaImageButton>(R.id.btn_mark)
            .setBackgroundResource(R.drawable.icon_mark_disable)
        findViewById<HiAlphaImageButton>(R.id.btn_freeze)
            .setBackgroundResource(R.drawable.icon_capture_disable)
        findViewById<HiAlphaImageButton>(R.id.btn_slam).isEnabled = false
        findViewById<HiAlphaImageButton>(R.id.btn_mark).isEnabled = false
        findViewById<HiAlphaImageButton>(R.id.btn_freeze).isEnabled = false
    }

    /**
     * Mark and freeze are always re-enabled, while slam is only enabled if refreshSlamBtnState
     * finds a controllable target.
     */
    private fun enableSlamMarkAndFreezeOperation() {
        refreshSlamBtnState()
        findViewById<HiAlphaImageButton>(R.id.btn_mark)
            .setBackgroundResource(R.drawable.icon_mark_enable)
        findViewById<HiAlphaImageButton>(R.id.btn_freeze)
            .setBackgroundResource(R.drawable.icon_capture_enable)
        findViewById<HiAlphaImageButton>(R.id.btn_mark).isEnabled = true
        findViewById<HiAlphaImageButton>(R.id.btn_freeze).isEnabled = true
    }

    /**
     * The slam button is hidden unless the account media type is 3. If the controlled id is not in
     * the avatar list, the button is disabled and its icon is left as is. A target with deviceType
     * 1 or 2 enables it, and any other type disables it.
     */
    private fun refreshSlamBtnState() {
        val user = LeiaBoxEngine.getInstance().accountManager().configInfo
        //媒体类型不为3时不显示缆车按钮
        if (user.mediaType != 3) {
            findViewById<HiAlphaImageButton>(R.id.btn_slam).visibility = View.GONE
            return
        }

        //被控端为移动端或者pc端则可用 否则灰色
        val ctrl = getBeCtrlId()
        val p = avatarAdapter.userIds.indexOf(ctrl)
        if (p == -1) {
            findViewById<HiAlphaImageButton>(R.id.btn_slam).isEnabled = false
            return
        }

        val user2 = avatarAdapter.userInfoList[p]
        if (user2.deviceType == 1 || user2.deviceType == 2) {
            findViewById<HiAlphaImageButton>(R.id.btn_slam)
                .setBackgroundResource(R.drawable.icon_slam_enable)
            findViewById<HiAlphaImageButton>(R.id.btn_slam).isEnabled = true
        } else {
            findViewById<HiAlphaImageButton>(R.id.btn_slam)
                .setBackgroundResource(R.drawable.icon_slam_disable)
            findViewById<HiAlphaImageButton>(R.id.btn_slam).isEnabled = false
        }
    }

    private fun registerOnClickListener() {
        //挂断
        KeyUtil.preventRepeatedClick(findViewById<HiAlphaImageButton>(R.id.btn_hangup), View.OnClickListener { endOfCall() })

        // Tapping the open workspace panel slides it out; taps are ignored while a slide is
        // running.
        findViewById<LinearLayout>(R.id.rl_workspace).setOnClickListener(View.OnClickListener { // 阻止动画衔接没执行完之前多次执行动画
            if (isAnimating) {
                return@OnClickListener
            }
            workbenchExitAnimation()
        })
        //扬声器
        findViewById<HiAlphaImageButton>(R.id.btn_speaker).setOnClickListener(View.OnClickListener {
            // Flips the local speaker flag, swaps the icon, and passes the new state to the view
            // model.
            isSpeakerOpen = !isSpeakerOpen
            if (isSpeakerOpen) {
                findViewById<HiAlphaImageButton>(R.id.btn_speaker).setBackgroundResource(R.drawable.btn_speaker)
            } else {
                findViewById<HiAlphaImageButton>(R.id.btn_speaker).setBackgroundResource(R.drawable.btn_speaker_off)
            }
            mViewModel.switchSpeaker(isSpeakerOpen, true)
        })
        //麦克风
        findViewById<HiAlphaImageButton>(R.id.btn_mic).setOnClickListener(View.OnClickListener {
            isMicOpen = !isMicOpen
            if (isMicOpen) {
                findViewById<HiAlphaImageButton>(R.id.btn_mic).setBackgroundResource(R.drawable.btn_microphone)
            } else {
                findViewById<HiAlphaImageButton>(R.id.btn_mic).setBackgroundResource(R.drawable.btn_microphone_off)
            }
            mViewModel.switchMic(this, isMicOpen, true)
        })
        //是否开启相机
        findViewById<HiAlphaImageButton>(R.id.btn_opencamera).setOnClickListener {
            // Opening uses the stored call resolution, and closing goes through the view model;
            // the icon follows the new flag.
            isCameraOpen = !isCameraOpen
            if (isCameraOpen) {
                findViewById<HiAlphaImageButton>(R.id.btn_opencamera).setBackgroundResource(R.drawable.icon_camera_on)
                mViewModel.openCamera(this, SettingShared.getCallResolution(this), true)
            } else {
                findViewById<HiAlphaImageButton>(R.id.btn_opencamera).setBackgroundResource(R.drawable.icon_camera_off)
                mViewModel.closeCamera(this)
            }
        }
        //前后置摄像头
        findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setOnClickListener {
            // With a smart device or USB camera enabled, the device picker opens instead of a
            // front/back flip. After a flip, the icon is read back from the camera engine's
            // isFrontCamera.
            if (SettingShared.isEnableSmartDevice(this) || SettingShared.isEnableUSBCamera(this)) {
                showDeviceDialog()
            } else {
                mViewModel.reverseCamera(SettingShared.getCallResolution(this))
                if (MediaEngineHolder.getInstance().cameraEngine.isFrontCamera)
                    findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setBackgroundResource(R.drawable.icon_camera_front)
                else
                    findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setBackgroundResource(R.drawable.icon_camera_back)
            }
        }
        //文件发送 接收
        findViewById<HiAlphaImageButton>(R.id.btn_workbench).setOnClickListener(View.OnClickListener {
            // Resetting the icon removes the unread badge that a received file (status 6) puts on
            // it, then the panel slides in.
            findViewById<HiAlphaImageButton>(R.id.btn_workbench).setBackgroundResource(R.drawable.icon_workspace)
            workbenchEnterAnimation()

        })

        // Opens the file picker and closes the workspace panel.
        findViewById<HiAlphaImageButton>(R.id.btn_sendFile).setOnClickListener(View.OnClickListener {
            chooseFromAlbumToUpload()
            workbenchExitAnimation()

        })
        findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).setOnClickListener(View.OnClickListener {
            processWhiteboardAction()
            workbenchExitAnimation()
        })
        // Clears the received-file badge before opening the file receive screen.
        findViewById<HiAlphaImageButton>(R.id.btn_receiveFile).setOnClickListener(View.OnClickListener { v: View? ->

            findViewById<HiAlphaImageButton>(R.id.btn_receiveFile).setBackgroundResource(R.drawable.icon_receivefile)
            Navigator.navigateCallToFileReceive(this)
            workbenchExitAnimation()
        })
        // Flips the flag first, because toggleFullScreen and updateInviteButtonState read it.
        findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).setOnClickListener(View.OnClickListener {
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

        // Current channel ids are passed so they can be excluded; the result comes back to
        // onActivityResult with code 333.
        findViewById<HiAlphaImageButton>(R.id.btn_invite).setOnClickListener {
            Navigator.navigateToInviteContact(this, avatarAdapter.userIds, 333)
        }
    }

    /**
     * With no mode set, it asks the view model to start slam on the controlled user. With a mode
     * already set, it enters slam locally with startSlam false, so the slam engine is not started.
     */
    private fun processSlamAction() {
        if (mControlMode == null) {
            val beCtrlId = getBeCtrlId()
            // An empty id means no remote video is shown full screen, so there is no target
            // to control and the user is warned instead.
            if (beCtrlId.isNotEmpty()) {
                showProgressBar(true)
                mViewModel.switchSlam(true, beCtrlId)
            } else {
                ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
            }
        } else {
            enterSlamMode(false)
        }
    }

    /**
     * The whiteboard needs no controlled user, so with no mode set it always asks the view model.
     * With a mode already set, it switches to whiteboard locally.
     */
    private fun processWhiteboardAction() {
        //  白板操作
        if (mControlMode == null) {
            XLog.i(TAG, "进入白板")
            showProgressBar(true)
            mViewModel.switchBoard(true)
            workbenchExitAnimation()
        } else {
            enterWhiteboardMode()
        }
    }

    //冻结
    private fun processFreezeAction() {
        // Freeze needs a controlled user from getBeCtrlId. Otherwise a warning toast asks for a
        // full-screen video.
        if (mControlMode == null) {
            val beCtrlId = getBeCtrlId()
            if (beCtrlId.isNotEmpty()) {
                showProgressBar(true)
                mViewModel.switchFreeze(this, true, beCtrlId)
            } else {
                ToastUtils.show(R.string.label_need_fullscreen_video_warning)
            }
        } else {
            enterFreezeMode()
        }
    }

    /**
     * Same request pattern as freeze and slam; the mode is entered later, when the CtrlResult
     * arrives.
     */
    private fun processMarkAction() {
        //  标注
        if (mControlMode == null) {
            val beCtrlId = getBeCtrlId()
            if (beCtrlId.isNotEmpty()) {
                showProgressBar(true)
                mViewModel.switchMark(true, beCtrlId)
            } else {
                ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
            }
        } else {
            enterMarkMode()
        }
    }

    private fun registerForeverObserver() {
        // Each bus key feeds one observer, bound to this activity as the lifecycle owner.
        LiveDataBus.get("call_user_joined").observe(this, mAddChannelUserStateDataObserver)
        LiveDataBus.get("call_user_state_changed").observe(this, mUpdateChannelObserver)
        LiveDataBus.get("call_user_quited").observe(this, mDeleteChannelObserver)
        LiveDataBus.get("call_session_state_changed").observe(this, mSessionStateObserver)
        LiveDataBus.get("ctrl_data").observe(this, mCtrlLiveDataObserver)
        LiveDataBus.get("channel_message_status_change").observe(this, mChannelMsgLiveDataObserver)
        LiveDataBus.get("channel_notify_mark").observe(this, mSyncMarkLiveDataObserver)
        LiveDataBus.get("channel_notify_slam_2d_mark").observe(this, mSlamMarkLiveDataObserver)
        LiveDataBus.get("channel_notify_drawrevoke").observe(this, mDrawArrayLiveDataObserver)
        LiveDataBus.get("channel_notify_drawdata").observe(this, mDrawLiveDataObserver)
        LiveDataBus.get("incall_camera_fullscreen").observe(this, mCameraFullScreenLiveDataObserver)
        LiveDataBus.get("incall_camera_status").observe(this, mCameraStatusLiveDataObserver)
        LiveDataBus.get("channel_progress_notify").observe(this, mProgressLiveDataObserver)
        LiveDataBus.get("channel_notify_camera_focus").observe(this, mFocusLiveDataObserver)
        LiveDataBus.get("channel_notify_camera_zoom").observe(this, mZoomLiveDataObserver)
        LiveDataBus.get("channel_operation_result").observe(this, mOperationResultLiveDataObserver)
        LiveDataBus.get("scan_data").observe(this, mScanLiveDataObserver)
        LiveDataBus.get("channel_notify_slam_2d_mark_remove").observe(this, mSlamMarkUpdateObserver)
    }

    private fun initForeverObserver() {
        mAddChannelUserStateDataObserver = AddChannelUserStateDataObserver()
        mUpdateChannelObserver = UpdateChannelUserStateDataObserver()
        mDeleteChannelObserver = DeleteChannelUserStateDataObserver()
        mCtrlLiveDataObserver = CtrlLiveDataObserver()
        mSessionStateObserver = SessionStateDataObserver()
        mChannelMsgLiveDataObserver = ChannelMsgLiveDataObserver()
        mSyncMarkLiveDataObserver = SyncMarkLiveDataObserver()
        mSlamMarkLiveDataObserver = SlamMarkLiveDataObserver()
        mDrawArrayLiveDataObserver = DrawArrayLiveDataObserver()
        mDrawLiveDataObserver = DrawLiveDataObserver()
        mCameraFullScreenLiveDataObserver = CameraFullScreenLiveDataObserver()
        mCameraStatusLiveDataObserver = CameraStatusLiveDataObserver()
        mProgressLiveDataObserver = ProgressLiveDataObserver()
        mFocusLiveDataObserver = FocusLiveDataObserver()
        mZoomLiveDataObserver = CameraZoomLiveDataObserver()
        mOperationResultLiveDataObserver = OperationResultLiveDataObserver()
        mScanLiveDataObserver = ScanLiveDataObserver()
        mSlamMarkUpdateObserver = SlamMarkUpdateObserver()
    }

    /**
     * showReverseCamera is always false when going full screen, and when coming back it also needs
     * the camera open and no mark or slam mode. The result is posted to incall_camera_status,
     * where CameraStatusLiveDataObserver applies it.
     */
    private fun toggleFullScreen(fullscreen: Boolean) {
        val showReverseCamera: Boolean = !fullscreen && checkReverseCameraCondition()
        // Reads isFullscreenMode, so callers set that flag before calling this method.
        updateInviteButtonState()

        if (fullscreen) {
            findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).setBackgroundResource(R.drawable.icon_minimize)
            hideFloatCtrlView(showReverseCamera)
        } else {
            findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).setBackgroundResource(R.drawable.icon_maximize)
            showFloatCtrlView(showReverseCamera)
        }

        LiveDataBus.get("incall_camera_status").postValue(showReverseCamera)
    }

    // The reverse camera is offered only while the camera is open and the control mode is neither 2 nor 3
    private fun checkReverseCameraCondition(): Boolean {
        // For example, with the camera open and mode 0 (freeze), this returns true; with mode 3,
        // it returns false.
        return isCameraOpen && (mControlMode == null || mControlMode != 2) &&
                (mControlMode == null || mControlMode != 3)
    }

    /**
     * The actor is the contact name, or the "myself" string for the local user. Only MIC, CAMERA
     * and SPEAKER changes post a board line; other change types are silent.
     */
    private fun sendBoardMessage(info: EntityOuterClass.Entity.ChannelUserStateInfo) {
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
     * controlMode uses the mControlMode codes: 3 slam, 2 mark, 0 freeze, 1 whiteboard.
     * result.status picks the open or close text; any other code posts nothing.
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
     * A 300 px fading edge softens the list borders; the hide timer starts right away, so the
     * board fades 10 s after the screen opens.
     */
    private fun initMessageList() {
        messageAdapter = MessageAdapter(this@CallingActivity)
        messageAdapter?.setDatas(mMessages)
        findViewById<ListView>(R.id.list_message).adapter = messageAdapter
        findViewById<ListView>(R.id.list_message).isVerticalFadingEdgeEnabled = true
        findViewById<ListView>(R.id.list_message).setFadingEdgeLength(300)

        resetHideMessageListTimer()
    }

    /**
     * startSlam is true only when this user is the controlled party, and only then is the engine
     * slam started.
     */
    private fun enterSlamMode(startSlam: Boolean) {
        XLog.i(TAG, "enterSlamMode")

        if (startSlam) {
            MediaEngineHolder.getInstance().startSlam()
        }

        // Mode 3 is set before toggleFullScreen, so checkReverseCameraCondition already sees slam
        // and keeps the reverse camera hidden.
        mControlMode = 3
        findViewById<ConstraintLayout>(R.id.cl_incall_toolbar).visibility = View.GONE
        findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility = View.GONE
        findViewById<SlamLayout>(R.id.rl_slam).visibility = View.VISIBLE
        findViewById<SlamLayout>(R.id.rl_slam).setIsMySlam(startSlam)

        // Set before toggleFullScreen, so updateInviteButtonState hides the invite button.
        isFullscreenMode = true
        toggleFullScreen(isFullscreenMode)

        // Hiding the full-screen button means the user cannot leave full screen while slam runs.
        findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).visibility = View.GONE

        enableSlamRunning()
    }

    /**
     * Only slam stays clickable, and the camera toggle is also disabled while slam runs.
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
     * Restores mark, freeze, whiteboard and the camera toggle; slam follows refreshSlamBtnState.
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

    /**
     * true means the mode has ended: the engine slam stops, the layout exits, and the tools come
     * back. false (from CameraFullScreenLiveDataObserver) only hides the layout and keeps the
     * running button state. mControlMode is not changed here.
     */
    internal fun exitSlamMode(isStatus: Boolean) {
        XLog.i(TAG, "exitSlamMode isExit=%s", isStatus)

        if (isStatus) {
            MediaEngineHolder.getInstance().stopSlam()
        }

        findViewById<SlamLayout>(R.id.rl_slam).exit(isStatus)
        findViewById<SlamLayout>(R.id.rl_slam).visibility = View.GONE

        findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).visibility = View.VISIBLE

        isFullscreenMode = false
        toggleFullScreen(isFullscreenMode)

        if (isStatus) {
            enableSlamMarkFreezeWhiteOperation()
        } else {
            enableSlamRunning()
        }

    }

    private fun enterMarkMode() {
        XLog.i(TAG, "enterMarkMode")

        // Mode 2 is set before toggleFullScreen so the reverse camera stays hidden.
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
     * Only mark stays clickable; the camera toggle is disabled too.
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

    /**
     * With true, all tools come back; with false, only the overlay is hidden and the mark running
     * state is kept.
     */
    private fun exitMarkMode(isExit: Boolean) {
        XLog.i(TAG, "exitMarkMode isExit=%s", isExit)

        findViewById<PointerLayout>(R.id.rl_pointer).visibility = View.GONE

        findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).visibility = View.VISIBLE

        isFullscreenMode = false
        toggleFullScreen(isFullscreenMode)

        if (isExit) enableSlamMarkFreezeWhiteOperation() else enableMarkRunning()
    }

    private fun enterFreezeMode() {
        XLog.i(TAG, "enterFreezeMode")

        // Mode 0 is set before toggleFullScreen. checkReverseCameraCondition still allows the
        // reverse camera for freeze, but going full screen hides it anyway.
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

        // Drawn paths are wiped before the layer is hidden, so the next freeze starts with an
        // empty canvas.
        findViewById<GraffitiLayout>(R.id.ly_graffiti).onRemoveAll()
        findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).visibility = View.GONE

        findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).visibility = View.VISIBLE

        isFullscreenMode = false
        toggleFullScreen(isFullscreenMode)

        if (isExit) {
            // With a beCtrlId all four collaboration buttons come back; otherwise only the
            // whiteboard path is re-enabled through enableWhiteBoardOperation.
            if (getBeCtrlId().isNotEmpty()) enableSlamMarkFreezeWhiteOperation()
            else enableWhiteBoardOperation()
        } else enableFreezeRunning()

    }

    /**
     * Unlike the mark and slam running states, this leaves btn_opencamera as it is.
     */
    private fun enableFreezeRunning() {
        findViewById<HiAlphaImageButton>(R.id.btn_slam).setBackgroundResource(R.drawable.icon_slam_disable)
        findViewById<HiAlphaImageButton>(R.id.btn_mark).setBackgroundResource(R.drawable.icon_mark_disable)
        findViewById<HiAlphaImageButton>(R.id.btn_freeze).setBackgroundResource(R.drawable.icon_capture_running)
        findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).setBackgroundResource(R.drawable.icon_whiteboard_disable)
        findViewById<HiAlphaImageButton>(R.id.btn_slam).isEnabled = false
        findViewById<HiAlphaImageButton>(R.id.btn_mark).isEnabled = false
        findViewById<HiAlphaImageButton>(R.id.btn_freeze).isEnabled = true
        findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).isEnabled = false
    }

    private fun enterWhiteboardMode() {
        XLog.i(TAG, "enterWhiteboardMode")
        // control mode 1 is the whiteboard mode
        mControlMode = 1
        findViewById<ConstraintLayout>(R.id.cl_incall_toolbar).visibility = View.GONE
        findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).visibility = View.VISIBLE
        isFullscreenMode = true
        toggleFullScreen(isFullscreenMode)
        findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).visibility = View.GONE
        // The whiteboard button stays clickable so the user can act on the board mode again.
        enableWhiteboardRunning()
    }

    private fun exitWhiteboardMode(isExit: Boolean) {
        XLog.i(TAG, "exitWhiteboardMode isExit=%s", isExit)
        // The board snapshot is taken while the layout is still visible.
        // responseEnterWhiteBoardMode later loads that file as the background.
        autoCaptureLatestBoardImage()
        findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).visibility = View.GONE
        findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).visibility = View.VISIBLE
        isFullscreenMode = false
        toggleFullScreen(isFullscreenMode)
        // On exit, a controlled user gets every tool back. Without one, only the
        // whiteboard stays usable.
        if (isExit) {
            //退出状态
            if (getBeCtrlId().isNotEmpty()) {
                enableSlamMarkFreezeWhiteOperation()
            } else {
                enableWhiteBoardOperation()
            }
        } else {
            //保持白板状态
            enableWhiteboardRunning()
        }
    }

    private fun enableWhiteboardRunning() {
        findViewById<HiAlphaImageButton>(R.id.btn_slam).setBackgroundResource(R.drawable.icon_slam_disable)
        findViewById<HiAlphaImageButton>(R.id.btn_mark).setBackgroundResource(R.drawable.icon_mark_disable)
        findViewById<HiAlphaImageButton>(R.id.btn_freeze).setBackgroundResource(R.drawable.icon_capture_disable)
        findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).setBackgroundResource(R.drawable.icon_whiteboard_running)
        findViewById<HiAlphaImageButton>(R.id.btn_slam).isEnabled = false
        findViewById<HiAlphaImageButton>(R.id.btn_mark).isEnabled = false
        findViewById<HiAlphaImageButton>(R.id.btn_freeze).isEnabled = false
        findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).isEnabled = true
    }

    /**
     * Leaves only the whiteboard usable. This is used when a tool ends with no single controlled
     * video available.
     */
    private fun enableWhiteBoardOperation() {
        findViewById<HiAlphaImageButton>(R.id.btn_slam).setBackgroundResource(R.drawable.icon_slam_disable)
        findViewById<HiAlphaImageButton>(R.id.btn_mark).setBackgroundResource(R.drawable.icon_mark_disable)
        findViewById<HiAlphaImageButton>(R.id.btn_freeze).setBackgroundResource(R.drawable.icon_capture_disable)
        findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).setBackgroundResource(R.drawable.icon_whiteboard_enable)
        findViewById<HiAlphaImageButton>(R.id.btn_slam).isEnabled = false
        findViewById<HiAlphaImageButton>(R.id.btn_mark).isEnabled = false
        findViewById<HiAlphaImageButton>(R.id.btn_freeze).isEnabled = false
        findViewById<HiAlphaImageButton>(R.id.btn_whiteboard).isEnabled = true
    }

    /**
     * show progress bar and hide
     */
    private fun showProgressBar(visible: Boolean) {
        if (visible) {
            // the bar is only shown in control modes 1 and 0
            if (mControlMode != 1 && mControlMode != 0) return
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        }
    }

    /**
     * Paths are cleared first. Memory and disk caches are skipped, so a file rewritten at the same
     * path is reloaded rather than served stale.
     */
    private fun loadLatestBoardBitmap(imageUrl: Uri?) {
        findViewById<GraffitiLayout>(R.id.ly_graffiti).onRemoveAll()
        Glide.with(this)
            .load(imageUrl)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(findViewById<ImageView>(R.id.img_receive))
    }

    /**
     * The panel is made visible, then slid over 500 ms from 500 px to the right back to
     * curTranslationX. The Y animators run from 0 to 0 and do not move it.
     */
    private fun workbenchEnterAnimation() {
        if (isAnimating) return
        findViewById<LinearLayout>(R.id.rl_workspace).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.incall_workspace).visibility = View.VISIBLE
        val objXAnimator = ObjectAnimator.ofFloat(
            findViewById<ConstraintLayout>(R.id.incall_workspace), "translationX",
            curTranslationX + 500,
            curTranslationX
        )
        val objYAnimator = ObjectAnimator.ofFloat(
            findViewById<ConstraintLayout>(R.id.incall_workspace), "translationY",
            0F,
            0F
        )
        val animatorSet = AnimatorSet()
        animatorSet.setTarget(findViewById<ConstraintLayout>(R.id.incall_workspace))
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                isAnimating = true
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Hides the reverse camera button while the panel is open; the exit animation
                // restores it.
                LiveDataBus.get("incall_camera_status").postValue(false)
                isAnimating = false
            }

            override fun onAnimationCancel(animation: Animator?) {
                isAnimating = false
            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

        })
        animatorSet.duration = 500
        animatorSet.interpolator = FastOutSlowInInterpolator()
        animatorSet.playTogether(objXAnimator, objYAnimator)
        animatorSet.start()


    }

    /**
     * Slides the panel from curTranslationX to 500 px to the right. At the end it re-posts true
     * for the reverse camera only if its visible_flag tag was true, then hides the workspace root.
     */
    private fun workbenchExitAnimation() {
        if (isAnimating) return
        val objXAnimator = ObjectAnimator.ofFloat(
            findViewById<ConstraintLayout>(R.id.incall_workspace), "translationX",
            curTranslationX,
            curTranslationX + 500
        )
        val objYAnimator = ObjectAnimator.ofFloat(
            findViewById<ConstraintLayout>(R.id.incall_workspace), "translationY",
            0F,
            0F
        )
        val animatorSet = AnimatorSet()
        animatorSet.setTarget(findViewById<ConstraintLayout>(R.id.incall_workspace))
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                isAnimating = true
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).getTag(R.id.visible_flag) == true) {
                    LiveDataBus.get("incall_camera_status").postValue(true)
                }
                findViewById<LinearLayout>(R.id.rl_workspace).visibility = View.GONE
                isAnimating = false
            }

            override fun onAnimationCancel(animation: Animator?) {
                isAnimating = false
            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

        })
        animatorSet.duration = 500

        animatorSet.interpolator = FastOutLinearInInterpolator()
        animatorSet.playTogether(objXAnimator, objYAnimator)
        animatorSet.start()


    }

    private fun chooseFromAlbumToUpload() {
        XLog.i(TAG, "chooseFromAlbum: ")
        Navigator.navigateToFilePicker(this)
    }

    /**
     * Returns the user id whose video is controlled, or "" when there is none. In full screen it is
     * the full-screen id; otherwise it is the only entry of the video grid, and "" when the grid is
     * empty or holds more than one user.
     */
    private fun getBeCtrlId(): String {
        // For example, with two users in the grid and no full screen, neither branch sets the id,
        // so "" is returned and the tools warn instead of acting.
        var ctrlId = ""
        val mediaViewHolder = MediaViewHolder.getInstance()
        if (mediaViewHolder.isInFullScreen == true) {
            ctrlId = mediaViewHolder.fullScreenId
        } else {
            if (gridVideoAdapter.getUserInfoList().size == 1) {
                ctrlId = gridVideoAdapter.getUserInfoList()[0].userID
            }
        }
        return ctrlId

    }

    /**
     * The avatar strip gets a multi-click touch listener that opens the remote control dialog. The
     * video grid takes its layout manager from GridVideoAdapter.
     */
    private fun initAvatarRecyclerView() {
        avatarAdapter = AvatarAdapter(this, HiGlideApp.with(this))
        findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = HorizontalLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).addOnItemTouchListener(
            RecyclerViewMultiClickListener(
                this,
                findViewById(R.id.recycler_view),
                mAvatarClickListener
            )
        )
        findViewById<RecyclerView>(R.id.recycler_view).adapter = avatarAdapter
        gridVideoAdapter = GridVideoAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_video).layoutManager = gridVideoAdapter.getGridLayoutManager()
        findViewById<RecyclerView>(R.id.recycler_video).adapter = gridVideoAdapter
        findViewById<RecyclerView>(R.id.recycler_video).itemAnimator = DefaultItemAnimator()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun addVideoView(info: EntityOuterClass.Entity.ChannelUserStateInfo) {
        val userId = info.userID
        // Adding is idempotent per user id; a second join or update for someone already in the
        // grid does nothing.
        if (gridVideoAdapter.getUserInfoList().any { it.userID == userId }) return

        val videoView: MediaView = MediaViewHolder.getInstance().mediaView.addVideoView(userId).apply {
            setScaleGestureDetector(ScaleGestureDetector(this@CallingActivity, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    XLog.i(TAG, "onScale")
                    // A pinch only counts with a single tile and a focusable camera. For the local
                    // user, the zoom steps go to handleZoom; for a remote user, they go to zoom
                    // with that id. A scaleFactor below 1 gives -1, and otherwise +1.
                    if (gridVideoAdapter.itemCount == 1 && isCanFocus) {
                        if (abs(detector.currentSpan - lastSpan) > minScaleDistance) {
                            lastSpan = detector.currentSpan
                            val targetId = gridVideoAdapter.getUserInfoList()[0].userID
                            if (targetId == LeiaBoxEngine.getInstance().accountManager().userInfo!!.userID) {
                                if (detector.scaleFactor < 1) {
                                    mViewModel.handleZoom(-1f)
                                } else {
                                    mViewModel.handleZoom(1f)
                                }
                            } else {
                                if (detector.scaleFactor < 1) {
                                    mViewModel.zoom(targetId, -1)
                                } else {
                                    mViewModel.zoom(targetId, 1)
                                }
                            }
                        }
                    }
                    // Returning false means the detector does not consume the scale step.
                    return false
                }
            }))
            setGestureDetector(GestureDetectorCompat(this@CallingActivity, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    XLog.i(TAG, "onSingleTapConfirmed")
                    // Tap focus also needs a single tile and a focusable camera. The focus ring is
                    // drawn at the tap point in both cases, but only local focus reports success
                    // or failure back to the ring.
                    if (gridVideoAdapter.itemCount == 1 && isCanFocus) {
                        val focusId = gridVideoAdapter.getUserInfoList()[0].userID
                        if (focusId == LeiaBoxEngine.getInstance().accountManager().userInfo!!.userID) {
                            this@CallingActivity.findViewById<FocusImageView>(R.id.focusImageView).autoFocus(Point(e.x.toInt(), e.y.toInt()))
                            mViewModel.handleFocus(e.x.toInt(), e.y.toInt(), object : ICameraEngine.FocusCallback {
                                override fun onComplete(isSuccess: Boolean, reason: String) {
                                    if (isSuccess) {
                                        this@CallingActivity.findViewById<FocusImageView>(R.id.focusImageView).onFocusSuccess()
                                    } else {
                                        this@CallingActivity.findViewById<FocusImageView>(R.id.focusImageView).onFocusFailed(reason)
                                    }
                                }
                            })
                        } else {
                            this@CallingActivity.findViewById<FocusImageView>(R.id.focusImageView).autoFocus(Point(e.x.toInt(), e.y.toInt()))
                            mViewModel.focus(e.x.toInt(), e.y.toInt(), focusId)
                        }
                    }
                    return super.onSingleTapConfirmed(e)
                }

                override fun onSingleTapUp(e: MotionEvent?): Boolean {
                    return true
                }

                // A double tap leaves full screen if it is active, and otherwise enters full
                // screen for id.
                override fun onDoubleTap(e: MotionEvent?): Boolean {
                    XLog.i(TAG, "onDoubleTap")
                    if (MediaViewHolder.getInstance().isInFullScreen) {
                        exitFullScreen()
                    } else {
                        enterFullScreen(id)
                    }
                    return super.onDoubleTap(e)
                }
            }))
            // Fills its container. If the view still has an old parent, every child of that parent
            // is removed so it can be added to the grid.
            view.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
            if (view.parent != null) (view.parent as ViewGroup).removeAllViews()
        }

        gridVideoAdapter.add(videoView.view, info)
        // Recomputes the single-video state and the full-screen icon after the grid changes.
        updateMarkOrFreezeStatus()
    }

    private fun removeVideoView(userId: String) {
        // exit from fullscreen mode if the removed user is the one shown in fullscreen
        if (MediaViewHolder.getInstance().fullScreenId == userId) {
            exitFullScreen()
        }

        // Unknown ids stop here, after any full-screen exit; the media view and grid entry are
        // removed only for users in the grid.
        val info = gridVideoAdapter.getUserInfoList().firstOrNull { it.userID == userId } ?: return
        MediaViewHolder.getInstance().mediaView.removeVideoView(userId)

        gridVideoAdapter.remove(info)
        updateMarkOrFreezeStatus()
    }

    private fun updateMarkOrFreezeStatus(){
        // Mark and Right Zoom button for camera
        if (gridVideoAdapter.getUserInfoList().size == 1 || MediaViewHolder.getInstance().isInFullScreen) {
            LiveDataBus.get("incall_camera_fullscreen").postValue(true)
        } else {
            LiveDataBus.get("incall_camera_fullscreen").postValue(false)
        }

        // The flag is re-derived from whether the toolbar is GONE, so it follows whatever the last
        // animation or mode left on screen.
        val mode = findViewById<ConstraintLayout>(R.id.cl_incall_toolbar).visibility == View.GONE
        isFullscreenMode = mode

        if (isFullscreenMode) {
            findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).setBackgroundResource(R.drawable.icon_minimize)
        } else {
            findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).setBackgroundResource(R.drawable.icon_maximize)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun enterFullScreen(userId: String) {
        // Re-entering with the same id does nothing; another id first leaves the current full
        // screen.
        if (MediaViewHolder.getInstance().isInFullScreen) {
            if (MediaViewHolder.getInstance().fullScreenId == userId) return
            exitFullScreen()
        }
        XLog.i(TAG, "enterFullScreen: $userId")
        val videoView: MediaView = MediaViewHolder.getInstance().enterFullScreen(userId).apply {
            setScaleGestureDetector(ScaleGestureDetector(this@CallingActivity, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                // Unlike the grid listener, this sends every step through the view model's zoom
                // with the full-screen id, whoever owns it, and returns true.
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    XLog.i(TAG, "onScale")
                    if (abs(detector.currentSpan - lastSpan) > minScaleDistance) {
                        lastSpan = detector.currentSpan
                        val targetId = MediaViewHolder.getInstance().fullScreenId
                        if (detector.scaleFactor < 1) {
                            mViewModel.zoom(targetId, -1)
                        } else {
                            mViewModel.zoom(targetId, 1)
                        }
                    }
                    return true
                }
            }))
            setGestureDetector(GestureDetectorCompat(this@CallingActivity, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    XLog.i(TAG, "onSingleTapConfirmed")
                    // The focus ring is placed before the request. Only the local camera uses the
                    // callback form that reports success or failure.
                    if (isCanFocus) {
                        val focusId = MediaViewHolder.getInstance().fullScreenId
                        this@CallingActivity.findViewById<FocusImageView>(R.id.focusImageView).autoFocus(Point(e.x.toInt(), e.y.toInt()))

                        if (focusId == LeiaBoxEngine.getInstance().accountManager().userInfo!!.userID) {
                            mViewModel.handleFocus(e.x.toInt(), e.y.toInt(), object : ICameraEngine.FocusCallback{
                                override fun onComplete(isSuccess: Boolean, reason: String) {
                                    if (isSuccess) {
                                        this@CallingActivity.findViewById<FocusImageView>(R.id.focusImageView).onFocusSuccess()
                                    } else {
                                        this@CallingActivity.findViewById<FocusImageView>(R.id.focusImageView).onFocusFailed(reason)
                                    }
                                }
                            })
                        } else {
                            mViewModel.focus(e.x.toInt(), e.y.toInt(), focusId)
                        }
                    }
                    return super.onSingleTapConfirmed(e)
                }

                override fun onSingleTapUp(e: MotionEvent?): Boolean {
                    return true
                }

                override fun onDoubleTap(e: MotionEvent?): Boolean {
                    XLog.i(TAG, "onDoubleTap")
                    if (MediaViewHolder.getInstance().isInFullScreen) {
                        exitFullScreen()
                    } else {
                        enterFullScreen(id)
                    }
                    return super.onDoubleTap(e)
                }
            }))
        }

        // The grid is hidden while the card shows the single view.
        findViewById<RecyclerView>(R.id.recycler_video).visibility = View.GONE
        findViewById<CardView>(R.id.fl_full_screen).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_video_name)?.apply {
            // The label shows "me" for the local id and the contact name otherwise.
            this.text = if (userId == LeiaBoxEngine.getInstance().callManager().selfUserId) getString(R.string.label_voip_me) else LeiaBoxEngine.getInstance().contactManager().getContactInfo(userId).name
        }

        // The view is detached from its grid cell and inserted at index 0, so other card children
        // stay drawn above it. Radius 0 and z -1 flatten the card behind the overlays.
        if (videoView.view.parent != null) (videoView.view.parent as ViewGroup).removeView(videoView.view)
        findViewById<CardView>(R.id.fl_full_screen).addView(videoView.view,
                0)
        findViewById<CardView>(R.id.fl_full_screen).radius = 0.0f
        findViewById<CardView>(R.id.fl_full_screen).z = -1f
        updateMarkOrFreezeStatus()
    }

    private fun exitFullScreen() {
        // Does nothing unless full screen is active. Otherwise it removes the card's first child,
        // which is the view enterFullScreen inserted, before the holder leaves full screen and the
        // grid returns.
        if (!MediaViewHolder.getInstance().isInFullScreen) return
        if (findViewById<CardView>(R.id.fl_full_screen).getChildAt(0) != null) findViewById<CardView>(R.id.fl_full_screen).removeViewAt(0)
        findViewById<CardView>(R.id.fl_full_screen).visibility = View.GONE
        MediaViewHolder.getInstance().exitFullScreen()
        findViewById<RecyclerView>(R.id.recycler_video).visibility = View.VISIBLE
        updateMarkOrFreezeStatus()
    }

    /**
     * Plays the end sound, finishes after delayMills, and sends a local end-call broadcast right
     * away.
     */
    private fun gotoMainActivity(delayMills: Int) {
        XLog.i(TAG, "gotoMainActivity: ")
        SoundPlayUtil.getInstance(applicationContext).playEndCallSound()
        finishedDelay(delayMills)
        val intent = Intent("miriren.broadcast.receive_end_call.action")
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    private fun resetHideMessageListTimer() {
        XLog.i(TAG, "resetHideMessageListTimer")
        // Any pending hide is cancelled before fading in. For example, a message at t=0 hides the
        // list at t=10 s, and a second message at t=6 s pushes the hide to t=16 s.
        mWeakHandler.removeMessages(103)
        findViewById<ListView>(R.id.list_message).animate().alpha(1f).setDuration(500).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                findViewById<ListView>(R.id.list_message)?.apply {
                    visibility = View.VISIBLE
                }
            }
        })
        val mes = Message()
        mes.what = 103
        mWeakHandler.sendMessageDelayed(mes, 10000)
    }

    /**
     * Cancels the pending hide and fades the list out now; used when a tool mode starts.
     */
    private fun stopHideMessageListTimer() {
        XLog.i(TAG, "stopHideMessageListTimer")
        mWeakHandler.removeMessages(103)
        readyHideMessageList()
    }

    private fun readyHideMessageList() {
        XLog.i(TAG, "readyHideMessageList")
        findViewById<ListView>(R.id.list_message)?.apply {
            animate()?.alpha(0F)
                ?.setDuration(500)
                ?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        this@CallingActivity.findViewById<ListView>(R.id.list_message)?.visibility = View.INVISIBLE
                    }
                })
        }
    }

    //operating view
    fun showError(msg: String?) {
        ToastUtils.show(msg)
        sendMessage(null, msg, 1)
    }

    /**
     * messageNum becomes message_type: 0 for event lines, 1 for errors, 2 for operation results.
     * Posting keeps all board edits on the handler's thread.
     */
    private fun sendMessage(title: String?, msg: String?, messageNum: Int) {
        val message = Message()
        message.what = 102
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("message", msg)
        bundle.putInt("message_type", messageNum)
        message.data = bundle

        mWeakHandler.sendMessage(message)
    }

    private fun startTimeCount() {
        findViewById<Chronometer>(R.id.chronometer_video).base = SystemClock.elapsedRealtime()
        findViewById<Chronometer>(R.id.chronometer_video).start()
        findViewById<Chronometer>(R.id.chronometer_video).onChronometerTickListener =
            Chronometer.OnChronometerTickListener { chronometer ->
                val elapsedSeconds = (SystemClock.elapsedRealtime() - chronometer.base) / 1000
                chronometer.text = String.format(
                    Locale.getDefault(), "%02d:%02d:%02d",
                    elapsedSeconds / 3600, elapsedSeconds / 60 % 60, elapsedSeconds % 60
                )
            }
    }

    /**
     * The tip is brought to front so it stays above the video and tool layers.
     */
    private fun showHangupTip(resId: Int) {
        findViewById<TextView>(R.id.txt_hangup_tip).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_hangup_tip).bringToFront()
        findViewById<TextView>(R.id.txt_hangup_tip).text = getString(resId)
    }

    /**
     * Resets and stops the timer. The screen closes only through the session-state observer or the
     * session-closed broadcast.
     */
    private fun endOfCall() {
        XLog.d(TAG, "endOfCall")
        mViewModel.endCall()
        stopTimeCount()
    }

    private fun stopTimeCount() {
        if (findViewById<Chronometer>(R.id.chronometer_video) != null) {
            findViewById<Chronometer>(R.id.chronometer_video).base = SystemClock.elapsedRealtime()
            findViewById<Chronometer>(R.id.chronometer_video).stop()
        }
    }

    private fun sendFile(filepath: String) {
        mViewModel.sendFile(filepath)
    }

    private fun sendBoardImageFile(filepath: String) {
        showProgressBar(true)
        mViewModel.sendBoardImageFile(filepath)
    }

    /**
     * Removes the saved whiteboard snapshot on the IO dispatcher, so a later whiteboard session
     * does not reload this call's board.
     */
    private fun deleteFile() {
        launch(Dispatchers.IO) {
            val localRootDir = LeiaBoxEngine.getInstance().settingManager().channelDir
            File(localRootDir, "last_exit_save_filename.jpg").delete()
        }
    }

    /**
     * The toolbar is hidden so it is not in the bitmap. The save runs on the IO scheduler and the
     * result is handled on the main thread. An empty path counts as failure: the bitmap is
     * recycled, the toolbar comes back, and a failure toast is shown. Success does the same with a
     * success toast.
     */
    @SuppressLint("CheckResult")
    fun captureView() {
        val settingManager = LeiaBoxEngine.getInstance().settingManager()
        val localRootDir = settingManager.channelDir
        findViewById<GraffitiLayout>(R.id.ly_graffiti)?.hideToolbar()

        val mBitmap = ImageUtils.createBitmapFromView(findViewById<ConstraintLayout>(R.id.cl_graffiti_layout), true)


        ImageUtils.observableSaveImage(this, localRootDir, mBitmap, true).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).filter {
            if (TextUtils.isEmpty(it)) {
                mBitmap?.apply {
                    if (!isRecycled) {
                        recycle()
                    }
                }
                findViewById<GraffitiLayout>(R.id.ly_graffiti)?.showToolbar()
                ToastUtils.show(R.string.label_save_file_failed)
            }
            !TextUtils.isEmpty(it)
        }.map { File(it) }.observeOn(AndroidSchedulers.mainThread()).subscribe {
            mBitmap?.apply {
                if (!isRecycled) {
                    recycle()
                }
            }
            findViewById<GraffitiLayout>(R.id.ly_graffiti)?.showToolbar()
            ToastUtils.show(R.string.label_save_file_success)
        }
    }

    /**
     * Writes the board to the fixed file last_exit_save_filename.jpg, replacing the previous
     * snapshot. On success it also clears the drawing data, and it shows no toasts either way.
     */
    @SuppressLint("CheckResult")
    fun autoCaptureLatestBoardImage() {
        val settingManager = LeiaBoxEngine.getInstance().settingManager()
        val localRootDir = settingManager.channelDir
        findViewById<GraffitiLayout>(R.id.ly_graffiti)?.hideToolbar()

        val mBitmap = ImageUtils.createBitmapFromView(findViewById<ConstraintLayout>(R.id.cl_graffiti_layout), false)
        ImageUtils.observableSaveLatestImage(this, localRootDir, "last_exit_save_filename.jpg", mBitmap, true)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).filter {
                if (TextUtils.isEmpty(it)) {
                    mBitmap?.apply {
                        if (!isRecycled) {
                            recycle()
                        }
                    }
                    findViewById<GraffitiLayout>(R.id.ly_graffiti)?.showToolbar()
                }
                !TextUtils.isEmpty(it)
            }.map { File(it) }.observeOn(AndroidSchedulers.mainThread()).subscribe {
                mBitmap?.apply {
                    if (!isRecycled) {
                        recycle()
                    }
                }
                findViewById<GraffitiLayout>(R.id.ly_graffiti)?.showToolbar()
                findViewById<GraffitiLayout>(R.id.ly_graffiti).clearData()
            }
    }

    private fun setMediaConfig(context: Context) {
        val mediaConfig = MediaConfig()
        mediaConfig.isEnableBeauty = SettingShared.isEnableRetouch(context)
        mediaConfig.isEnableSecondStream = false
        mediaConfig.isHwEncode = SettingShared.isEnableHardwareEncode(context)
        mediaConfig.isHwDecode = SettingShared.isEnableHardwareDecode(context)
        mediaConfig.fps = SettingShared.getCallFps(context)

        // Maps the stored resolution code: 0 gives 640x360, 1 gives 1280x720, 2 gives 1920x1080.
        // Any other code keeps the 640x360 defaults.
        val resolution = SettingShared.getCallResolution(context)
        var height = 360
        var width = 640
        when (resolution) {
            0 -> {
                width = 640
                height = 360
            }
            1 -> {
                width = 1280
                height = 720
            }
            2 -> {
                width = 1920
                height = 1080
            }
        }
        mediaConfig.height = height
        mediaConfig.width = width

        mediaConfig.maxBitRate = SettingShared.getCallMaxBps(context)
        mediaConfig.minBitRate = SettingShared.getCallMinBps(context)
        // Reports are requested every 5000 ms. If there is no media engine, the config is silently
        // dropped.
        mediaConfig.reportInterval = 5000
        MediaEngineHolder.getInstance().getMediaEngine()?.setMediaConfig(mediaConfig);
    }

    /**
     * One receiver is created and reused. IDLE turns the speakerphone on and resumes the channel;
     * OFFHOOK and RINGING pause it. Any exception in the handler is caught and printed.
     */
    private fun registerPhoneStateReceiver(context: Context) {
        if (mReceiver == null) {
            mReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    try {
                        if (intent.action == "android.intent.action.PHONE_STATE") {
                            val stateExtra: String? = intent.extras!!.getString(TelephonyManager.EXTRA_STATE)
                            if (stateExtra == TelephonyManager.EXTRA_STATE_IDLE) {
                                XLog.e(TAG, "photoState:EXTRA_STATE_IDLE")
                                //Resume the call situation.
                                setSpeakerphoneOn()
                                mViewModel.resumeChannel()
                            } else if (stateExtra == TelephonyManager.EXTRA_STATE_OFFHOOK) {
                                XLog.e(TAG, "photoState:EXTRA_STATE_OFFHOOK")
                                //Suspension of call situation.
                                mViewModel.pauseChannel()
                            } else if (stateExtra == TelephonyManager.EXTRA_STATE_RINGING) {
                                XLog.e(TAG, "photoState:EXTRA_STATE_RINGING")
                                //Suspension of call situation.
                                mViewModel.pauseChannel()
                            }
                        }
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction("android.intent.action.PHONE_STATE")
        context.registerReceiver(mReceiver, filter)
    }

    private fun setSpeakerphoneOn() {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.setSpeakerphoneOn(true)
    }

    /**
     * Listens locally for session-closed, for network changes that toggle the network hint, and
     * for USB state changes that re-scan cameras.
     */
    private fun registerBroadcastReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
        broadcastReceiver = CallBroadcastReceiver()

        val intentFilter = IntentFilter("miriren.broadcast_session_closed_action")
        localBroadcastManager!!.registerReceiver(broadcastReceiver!!, intentFilter)

        mNetworkBroadReceiver = NetworkBroadReceiver()
        mNetworkBroadReceiver.registerNetworkReceiver(this)
        mNetworkBroadReceiver.setConnectListener(object :

            NetworkBroadReceiver.ConnectListener {
            override fun networkAvailableChanged(isAvailable: Boolean, type: Int) {
                // Type 1 is mobile data and type 2 is Wi-Fi; the text is only logged. The hint
                // view depends on isAvailable alone.
                var msg = ""
                if (type == 1) {
                    msg = if (isAvailable) "移动网络已连接！" else "移动网络已断开！"
                } else if (type == 2) {
                    msg = if (isAvailable) "Wifi网络已连接！" else "Wifi网络已断开！"
                }

                XLog.e(TAG, "NetworkStatusChanged: $msg")

                if (isAvailable) {
                    findViewById<TextView>(R.id.txt_network_hint).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.txt_network_hint).visibility = View.VISIBLE
                }
            }
        })

        usbBroadcastReceiver = USBBroadcastReceiver()
        usbBroadcastReceiver.registerUsbReceiver(this)
        usbBroadcastReceiver.setUsbListener(object : USBBroadcastReceiver.OnUsbListener {
            override fun onStateChanged() {
                initUsbCamera()
            }

        })
    }

    /**
     * Runs only when the USB camera setting is on. The flag is cleared before scanning, so
     * removing the last UVC device leads to disableUsbCamera.
     */
    private fun initUsbCamera() {
        if (SettingShared.isEnableUSBCamera(this)) {
            isCanOpenUsbCamera = false
            scanAttachedDevice()

            if (isCanOpenUsbCamera) {
                mViewModel.enableUsbCamera(this)
            } else {
                mViewModel.disableUsbCamera()
            }
        }
    }

    /**
     * Audio focus and the status bar are reapplied, and the camera is reopened if the engine
     * reports an error code above 0.
     */
    override fun onResume() {
        super.onResume()
        requestAudioFocus(true)
        switchStatusBar(true)

        if (MediaEngineHolder.getInstance().getCameraErrorCode() > 0) {
            mViewModel.openCamera(this, SettingShared.getCallResolution(this), false)
        }

    }

    override fun onDestroy() {
        // Pending board messages are dropped first, so no handler callback touches views during
        // teardown.
        mWeakHandler.removeCallbacksAndMessages(null)
        unregisterReceiver()
        cleanCallScene()
        switchStatusBar(false)
        requestAudioFocus(false)
        super.onDestroy()
    }

    private fun requestAudioFocus(isPlay: Boolean) {
        SoundPlayUtil.getInstance(this).requestAudioFocus(this, isPlay)
    }

    private fun switchStatusBar(isShowStatusBar: Boolean) {
        DeviceUtil.switchStatusBar(this, isShowStatusBar)
    }

    /**
     * Mic and speaker settings are reset to on for the next call. The control dialog is cancelled,
     * and the board and video grid are cleared.
     */
    private fun cleanCallScene() {
        SettingShared.setEnableMic(this, true)
        SettingShared.setEnableSpeaker(this, true)
        mControlDialog.cancel()
        findViewById<GraffitiLayout>(R.id.ly_graffiti).clearData()

        gridVideoAdapter.removeAll()
    }

    private fun unregisterReceiver() {
        // Each receiver is released only if it was set up; lateinit fields are checked with
        // isInitialized.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver)
        }

        if (this::mNetworkBroadReceiver.isInitialized) {
            mNetworkBroadReceiver.unregisterNetworkReceiver(this)
        }
        if (localBroadcastManager != null) {
            localBroadcastManager!!.unregisterReceiver(broadcastReceiver!!)
        }

        if (this::usbBroadcastReceiver.isInitialized) {
            usbBroadcastReceiver.unregisterUsbReceiver(this)
        }
    }

    /**
     * 打开相册选择图片
     */
    fun sendImageMessage() {
        // Album without a camera button; the chosen photo comes back to onActivityResult with code
        // 666.
        EasyPhotos.createAlbum(this, false, GlideEngine.getInstance()) // 参数说明：上下文，是否显示相机按钮，配置Glide为图片加载引擎
                .setCleanMenu(false)
                .setPuzzleMenu(false).start(666)
    }

    /**
     * If no fragment handles back, the task moves to the background instead of finishing, so the
     * call keeps running.
     */
    override fun onBackPressed() {
        XLog.i(TAG,"onBackPressed: ")
        if (!BackHandlerHelper.handleBackPress(this)) {
            moveTaskToBack(true)
            ToastUtils.show(R.string.label_backstage)
        }
    }

    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            444 -> {


                if (resultCode == Activity.RESULT_OK) {  //获取文件并发送消息
                    // Code 444 returns a path extra, which is sent as a file when present.
                    val filePath = data?.getStringExtra("path")
                    XLog.i(TAG, "filePath: %s", filePath)
                    filePath?.let {
                        this.sendFile(filePath)
                    }
                }
            }

            666 -> {
                if (resultCode == RESULT_OK) {  //获取文件并发送消息
                    // Only the first selected photo is used. It is turned into a File, compressed
                    // with Luban, and sent as a board image, which also shows the progress bar.
                    val selectPhotos = data!!
                            .getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS)!!
                    XLog.i(TAG, "imgPath: %s", selectPhotos[0].uri)
                    selectPhotos[0].uri?.apply {
                        val file = FileUtils.uriToFile(this, this@CallingActivity)
                        file?.let {
                            val compressFile = Luban.with(this@CallingActivity).get(file.absolutePath)
                            val filePath: String = compressFile.absolutePath
                            this@CallingActivity.sendBoardImageFile(filePath)
                        }
                    }
                }
            }

        }


        if (requestCode == 333) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Code 333 returns the chosen contact ids; an empty list sends no invite.
                val invitedContactIds = data.getSerializableExtra("inviteUserIds") as ArrayList<String>
                if (invitedContactIds.size > 0) {
                    XLog.i(TAG, "invitedContactIds.size= %d", invitedContactIds.size)
                    invitedContactIds.forEach { id ->
                        XLog.i(TAG, "invitedContactIds.id= %s", id)
                    }
                    mViewModel.inviteUsers(invitedContactIds)
                }
            }
        }


    }

    /**
     * The picker is inflated once and then only shown again. Entry 0 sets the back icon, entry 1
     * the front icon, and later entries the external icon with focus disabled. A USB camera entry
     * with no attached UVC device shows a toast instead of opening.
     */
    private fun showDeviceDialog() {

        if (devicesAdapter == null) {
            devicesAdapter = DevicesListAdapter()
            devicesAdapter!!.addData(HiPlugin.getInstance().cameraList)
            lyDevices = findViewById<ViewStub>(R.id.ly_devices).inflate()
            recyclerDevices = lyDevices!!.findViewById<RecyclerView>(R.id.recycler_devices)
            recyclerDevices!!.adapter = devicesAdapter
            recyclerDevices!!.layoutManager = VerticalLayoutManager(applicationContext)
            imgDevicesClose = lyDevices!!.findViewById(R.id.img_devices_close)
            imgDevicesClose!!.setOnClickListener {
                hideDeviceDialog()
            }
            recyclerDevices!!.addOnItemTouchListener(RecyclerViewMultiClickListener(
                    this, recyclerDevices,
                    object : RecyclerViewMultiClickListener.SimpleOnItemClickListener() {
                        override fun onItemClick(view: View?, position: Int) {
                            when (position) {
                                0 -> {
                                    isCanFocus = true
                                    findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setBackgroundResource(R.drawable.icon_camera_back)
                                }
                                1 -> {
                                    isCanFocus = true
                                    findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setBackgroundResource(R.drawable.icon_camera_front)
                                }
                                else -> {
                                    isCanFocus = false
                                    findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setBackgroundResource(R.drawable.icon_camera_extrenal)
                                }
                            }
                            // The picker hides before the USB check, so a refused choice still
                            // closes it.
                            hideDeviceDialog()
                            if (devicesAdapter!!.data[position] is USBCameraEngine && !isCanOpenUsbCamera){
                                ToastUtils.show(R.string.usb_camera_unavailable)
                                return
                            }
                            mViewModel.openCamera(SettingShared.getCallResolution(this@CallingActivity), devicesAdapter!!.data[position] as ICameraEngine)
                        }
                    }))

        }
        // The list is refreshed on every open so it reflects the current camera list.
        lyDevices!!.visibility = View.VISIBLE
        devicesAdapter!!.notifyDataSetChanged()
    }

    private fun hideDeviceDialog() {
        lyDevices!!.visibility = View.GONE
    }

    /**
     * At start, the view is made visible unless its plain tag is true, and the reverse camera is
     * hidden. enterAnimationFlag covers the whole run.
     */
    private fun executeEnterAnimations(b: View?, animationId: Int) {
        val enterAnimation = AnimationUtils.loadAnimation(this, animationId)
        enterAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                enterAnimationFlag = false
            }

            override fun onAnimationStart(animation: Animation) {
                enterAnimationFlag = true
                if (b!!.tag == null || !(b.tag as Boolean)) {
                    b.visibility = View.VISIBLE
                }
                findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility = View.GONE
            }
        })
        b!!.startAnimation(enterAnimation)
    }

    /**
     * The view becomes GONE only when the animation ends; exitAnimationFlag covers the run.
     */
    private fun executeExitAnimations(b: View?, animationId: Int) {
        val exitAnimation = AnimationUtils.loadAnimation(this, animationId)
        exitAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                exitAnimationFlag = false
                b?.let {
                    b.visibility = View.GONE
                }
            }

            override fun onAnimationStart(animation: Animation) {
                exitAnimationFlag = true
            }
        })
        b!!.startAnimation(exitAnimation)
    }

    /**
     * Skipped while an enter animation runs. It slides out the invite button, the avatars, the
     * action bar and the toolbar. With showReverseCamera true, the reverse camera hides after 200
     * ms; otherwise it hides at once. Its visible_flag is cleared in both cases.
     */
    private fun hideFloatCtrlView(showReverseCamera: Boolean) {
        XLog.e(TAG, "hideFloatLayout %s", enterAnimationFlag)
        if (enterAnimationFlag) return
        run {
            executeExitAnimations(findViewById<HiAlphaImageButton>(R.id.btn_invite), R.anim.slide_top_fade_out)
            executeExitAnimations(findViewById<RecyclerView>(R.id.recycler_view), R.anim.slide_top_fade_out)
            executeExitAnimations(findViewById<ConstraintLayout>(R.id.cl_incall_actionbar), R.anim.slide_bottom_fade_out)
            executeExitAnimations(findViewById<ConstraintLayout>(R.id.cl_incall_toolbar), R.anim.slide_right_fade_out)
            if (showReverseCamera) {
                findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).postDelayed({
                    findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setTag(R.id.visible_flag, false)
                    findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility = View.GONE
                }, 200)
            } else {
                findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setTag(R.id.visible_flag, false)
                findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility = View.GONE
            }
        }
    }

    private fun showFloatCtrlView(showReverseCamera: Boolean) {
        XLog.e(TAG, "showFloatLayout %s", exitAnimationFlag)
        if (!exitAnimationFlag) {
            // The invite button is brought back only if updateInviteButtonState last marked it
            // visible.
            if (findViewById<HiAlphaImageButton>(R.id.btn_invite).getTag(R.id.visible_flag) != null && findViewById<HiAlphaImageButton>(R.id.btn_invite).getTag(R.id.visible_flag) == true) {
                executeEnterAnimations(findViewById<HiAlphaImageButton>(R.id.btn_invite), R.anim.slide_top_fade_in)
            }
            executeEnterAnimations(findViewById<RecyclerView>(R.id.recycler_view), R.anim.slide_top_fade_in)
            executeEnterAnimations(findViewById<ConstraintLayout>(R.id.cl_incall_actionbar), R.anim.slide_bottom_fade_in)
            executeEnterAnimations(findViewById<ConstraintLayout>(R.id.cl_incall_toolbar), R.anim.slide_right_fade_in)
            // The reverse camera appears 1000 ms later, after the slide-in, and is tagged visible
            // for the workbench exit restore.
            if (showReverseCamera) findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).postDelayed({
                findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setTag(R.id.visible_flag, true)
                findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility = View.VISIBLE
            }, 1000)
        }
    }

    /**
     * Shown only with fewer than 6 avatars outside full screen. For example, 5 avatars shows it
     * and 6 hides it. The slam button is refreshed each time as well.
     */
    private fun updateInviteButtonState() {
        if (avatarAdapter.itemCount < 6 && !isFullscreenMode) {
            findViewById<HiAlphaImageButton>(R.id.btn_invite).visibility = View.VISIBLE
            findViewById<HiAlphaImageButton>(R.id.btn_invite).setTag(R.id.visible_flag, true)
        } else {
            findViewById<HiAlphaImageButton>(R.id.btn_invite).visibility = View.GONE
            findViewById<HiAlphaImageButton>(R.id.btn_invite).setTag(R.id.visible_flag, false)
        }
        refreshSlamBtnState()
    }

    private fun responseExitSlamMode() {
        // The mode is cleared before exitSlamMode, so toggleFullScreen there sees no mode when it
        // decides whether to show the reverse camera.
        mControlMode = null
        exitSlamMode(true)
        resetHideMessageListTimer()

    }

    private fun responseEnterSlamMode(ctrlResult: CtrlResult<String>) {
        showProgressBar(false)
        stopHideMessageListTimer()
        // The controlled user's video goes full screen before the slam layer opens. Slam starts
        // locally only if that user is this account.
        enterFullScreen(ctrlResult.btCtrlId)
        enterSlamMode( ctrlResult.btCtrlId == LeiaBoxEngine.getInstance().accountManager().userInfo.userID)
        initSlamView(ctrlResult)
    }

    /**
     * The layer gets this user's colour index, whether this side is the controller, and the
     * current controlled id.
     */
    private fun initSlamView(ctrlResult: CtrlResult<String>) {
        val myIndexInChannel = mViewModel.myIndexInChannel
        findViewById<SlamLayout>(R.id.rl_slam).setColorIndex(myIndexInChannel)
        findViewById<SlamLayout>(R.id.rl_slam).setControllingParty(ctrlResult.isMyself)
        findViewById<SlamLayout>(R.id.rl_slam).setBeCtrlUserId(this.getBeCtrlId())
    }

    private fun responseExitWhiteBoardMode() {
        mControlMode = null
        exitWhiteboardMode(true)
        resetHideMessageListTimer()

    }

    private fun responseEnterWhiteBoardMode(ctrlResult: CtrlResult<String>) {
        showProgressBar(false)
        stopHideMessageListTimer()
        enterWhiteboardMode()
        initGraffitiView(ctrlResult, 1)
        // Loads the snapshot saved at the last whiteboard exit as the board background through
        // this app's FileProvider authority.
        val backGroundFileName: String = LeiaBoxEngine.getInstance().settingManager().channelDir + File.separator + "last_exit_save_filename.jpg"
        val savePic = (File(backGroundFileName))
        val uriForFile = FileProvider.getUriForFile(this, this.getApplicationContext()
                .getPackageName() + ".fileprovider", savePic);
        loadLatestBoardBitmap(uriForFile)
    }

    private fun responseExitFreezeMode() {
        mControlMode = null
        exitFreezeMode(true)
        resetHideMessageListTimer()

    }

    private fun responseEnterFreezeMode(ctrlResult: CtrlResult<String>) {
        showProgressBar(false)
        stopHideMessageListTimer()
        // Plays the shutter sound, then shows the frozen frame from ctrlResult.data, with a
        // fallback image on error.
        SoundPlayUtil.getInstance(this.applicationContext).playShootSound()
        enterFreezeMode()
        initGraffitiView(ctrlResult, 0)
        HiGlideApp.with(this)
            .load(ctrlResult.data)
            .skipMemoryCache(true)
            .error(R.drawable.default_img_failed)
            .into(findViewById<ImageView>(R.id.img_receive))
    }

    /**
     * Sets colour, controller role and mode (0 freeze, 1 whiteboard) on the drawing layer. The
     * background colour depends on the mode.
     */
    private fun initGraffitiView(ctrlResult: CtrlResult<String>, mode: Int) {
        val index = mViewModel.myIndexInChannel
        findViewById<GraffitiLayout>(R.id.ly_graffiti).setColorIndex(index)
        findViewById<GraffitiLayout>(R.id.ly_graffiti).setControllingParty(ctrlResult.isMyself)
        findViewById<GraffitiLayout>(R.id.ly_graffiti).setCurrentMode(mode)
        findViewById<GraffitiLayout>(R.id.ly_graffiti).initLayoutConfig()
        if (mode == 0) {
            findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).setBackgroundColor(ActivityCompat.getColor(this, R.color.empty_side_bg))
        } else {
            findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).setBackgroundColor(ActivityCompat.getColor(this, R.color.white_board_bg))
        }
    }

    private fun responseExitMarkMode() {
        mControlMode = null
        exitMarkMode(true)
        resetHideMessageListTimer()
    }

    /**
     * The mark mode is entered before going full screen on the controlled user, so getBeCtrlId in
     * initPointerView returns that user's id.
     */
    private fun responseEnterMarkMode(ctrlResult: CtrlResult<String>) {
        showProgressBar(false)
        stopHideMessageListTimer()
        enterMarkMode()
        this.enterFullScreen(ctrlResult.btCtrlId)
        initPointerView(ctrlResult)
    }

    private fun initPointerView(ctrlResult: CtrlResult<String>) {
        val index = mViewModel.myIndexInChannel
        findViewById<PointerLayout>(R.id.rl_pointer).setColorIndex(index)
        findViewById<PointerLayout>(R.id.rl_pointer).setControllingParty(ctrlResult.isMyself)
        findViewById<PointerLayout>(R.id.rl_pointer).setBeCtrlUserId(getBeCtrlId())
    }

    /**
     * Any UVC device marks USB cameras as available. The first UVC device without permission
     * triggers a request, and the scan stops there.
     */
    private fun scanAttachedDevice() {
        XLog.i(TAG,"scanAttachedDevice:")
        XLog.i(TAG, "SCAN start")
        val mUsbManager = getSystemService(Context.USB_SERVICE) as UsbManager
        val devices = mUsbManager.deviceList
        for (device: UsbDevice in devices.values) {
            if (!isUVC(device)) continue
            isCanOpenUsbCamera = true
            if (!mUsbManager.hasPermission(device)) {
                requestUsbPermission(mUsbManager, device)
                break
            }
            XLog.i(TAG, "USB permission already has permission:\n    ${device.deviceName()}")
        }
        XLog.i(TAG, "SCAN finished")
    }

    private fun requestUsbPermission(usbManager: UsbManager, device: UsbDevice) {
        XLog.i(TAG, "USB permission request\n    ${device.deviceName()}")
        // Runs on the UI thread. The PendingIntent is a broadcast with request code
        // REQ_PERMISSION_USB and flags 0.
        runOnUiThread {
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
     * A device counts as UVC if its own class, or the class of any of its interfaces, is USB
     * video. A null device returns false.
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
     * Used only for logs. It uses the product name when it is present on API 21 and later, and the
     * device name otherwise.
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
     * Every touch-down reapplies the status bar setting before normal dispatch.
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

    /**
     * Reads session_info from every intent before checking the action. The close path matches the
     * session-state observer but does not call leaveChannel.
     */
    private inner class CallBroadcastReceiver : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent?) {
            intent ?: return
            val sessionInfo = intent.getSerializableExtra("session_info") as EntityOuterClass.Entity.SessionStateInfo
            when(intent.action){
                "miriren.broadcast_session_closed_action"->{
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

    /**
     * The avatar is added first, so updateInviteButtonState counts the new user. A join line is
     * posted only when the user name is non-empty.
     */
    private inner class AddChannelUserStateDataObserver : Observer<EntityOuterClass.Entity.ChannelUserStateInfo> {
        override fun onChanged(info: EntityOuterClass.Entity.ChannelUserStateInfo?) {
            if (info != null) {
                XLog.e(TAG, "addChannelUserStateData")
                avatarAdapter.addAvatar(info)
                updateInviteButtonState()
                if (info.isVideoOpen) {
                    addVideoView(info)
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
        /**
         * Reloads the whole avatar list from the session, then applies this update. A media change
         * line is posted only when the user name is non-empty.
         */
        override fun onChanged(info: EntityOuterClass.Entity.ChannelUserStateInfo?) {
            if (info != null) {
                XLog.e(TAG, "updateChannelUserStateData")
                reloadChannelUser()
                avatarAdapter.updateAvatar(info)
                updateInviteButtonState()
                if (info.isVideoOpen) {
                    addVideoView(info)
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
        /**
         * The avatar goes first, then the video tile; removeVideoView also leaves full screen if
         * that user was shown there.
         */
        override fun onChanged(info: EntityOuterClass.Entity.ChannelUserStateInfo?) {
            if (info != null) {
                XLog.e(TAG, "deleteChannelUserStateData")
                avatarAdapter.removeAvatar(info)
                updateInviteButtonState()
                removeVideoView(info.userID)
                if (!info.userName.isNullOrEmpty()) {
                    sendMessage(null, String.format(getString(R.string.board_message_user_leave), info.userName), 0)
                }
            }
        }
    }

    private inner class CtrlLiveDataObserver : Observer<CtrlResult<String>> {
        /**
         * CtrlResult types map to modes: 7 freeze, 6 mark, 5 whiteboard, 8 slam. status picks
         * enter or exit, then the board line is posted with the matching mode code.
         */
        override fun onChanged(ctrlResult: CtrlResult<String>?) {
            if (ctrlResult != null) {
                when (ctrlResult.type) {
                    //画面共享
                    7 -> {
                        if (ctrlResult.status) {
                            responseEnterFreezeMode(ctrlResult)
                            XLog.i(TAG, "url %s", ctrlResult.data)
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
     * Holds the activity weakly, so the channel engine does not keep a destroyed screen alive.
     * Callbacks may come off the main thread, so view work is posted with runOnUiThread.
     */
    class MyChannelStatusListener(callingActivity: CallingActivity) : IMediaEngine.ChannelStatusListener {
        var weakReference: WeakReference<CallingActivity>? = null

        init {
            weakReference = WeakReference(callingActivity)
        }

        /**
         * The avatar lookup runs on the calling thread. The video is added only if the avatar list
         * already shows the user with video open.
         */
        override fun onUserJoined(userId: String) {
            //视频只有用户打开才显示
            weakReference?.get()?.let { activity ->
                val index = activity.avatarAdapter.userIds.indexOf(userId)
                if (index >= 0 && index < activity.avatarAdapter.userIds.size) {
                    if (activity.avatarAdapter.userInfoList[index].isVideoOpen) {
                        activity.runOnUiThread {
                            weakReference?.get()!!.addVideoView(activity.avatarAdapter.userInfoList[index])
                        }
                    }
                }
            }
        }

        override fun onUserOffline(userId: String) {
            weakReference?.get()!!.runOnUiThread {
                weakReference?.get()!!.removeVideoView(userId)
            }
        }

        /**
         * Media states are synced on the calling thread, the video views load on the UI thread,
         * and the USB scan runs on the calling thread.
         */
        override fun onJoinChannelSuccess() {
            weakReference?.get()!!.let { it.mViewModel.syncMediaStates(it, it.isMicOpen, it.isSpeakerOpen, it.isCameraOpen) }
            weakReference?.get()!!.runOnUiThread {
                weakReference?.get()!!.loadChannelVideoView()
            }
            weakReference?.get()!!.initUsbCamera()
        }

    }

    internal inner class FocusLiveDataObserver : Observer<Sync.CSync.CameraFocusNotify> {
        override fun onChanged(t: Sync.CSync.CameraFocusNotify?) {
            t?.let {
                // only focus requests addressed to the current user are handled
                if (!isCanFocus || it.toUserId != LeiaBoxEngine.getInstance().accountManager().userInfo.getUserID()){
                    findViewById<FocusImageView>(R.id.focusImageView).visibility = View.GONE
                    return
                }
                mViewModel.handleFocus(it.centerX, it.centerY) { _, _ -> }
            }
        }
    }

    private inner class CameraZoomLiveDataObserver : Observer<Sync.CSync.CameraZoomNotify> {
        override fun onChanged(t: Sync.CSync.CameraZoomNotify?) {
            t?.let {
                // Accepted only while the camera is focusable and addressed to this user; the zoom
                // value goes to handleZoom.
                if (!isCanFocus || it.toUserId != LeiaBoxEngine.getInstance().accountManager().userInfo.getUserID()){
                    return
                }
                mViewModel.handleZoom(it.zoom)
            }
        }
    }

    private inner class CameraStatusLiveDataObserver : Observer<Boolean> {
        override fun onChanged(t: Boolean) {
            // The button shows only if the post asked for it and the camera and mode still allow
            // it. visible_flag records the result for the workbench exit restore.
            if (t && checkReverseCameraCondition()) {
                findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility = View.VISIBLE
                findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setTag(R.id.visible_flag, true)
            } else {
                findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility = View.GONE
                findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setTag(R.id.visible_flag, false)
            }
        }
    }

    private inner class ChannelMsgLiveDataObserver : Observer<EntityOuterClass.Entity.ChannelMsgInfo> {

        override fun onChanged(value: EntityOuterClass.Entity.ChannelMsgInfo?) {
            value?.let {
                // Status codes: 1 sending, 2 sent, 3 send failed, 4 in progress, 5 receiving, 6
                // received, 7 receive failed. Statuses 2, 3, 6 and 7 also hide the progress bar.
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
                        // In whiteboard mode, a sent file of type 1 becomes the board background.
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
                        // A received file of type 2 badges the receive button, and the workbench
                        // too when the panel is closed, plays a sound and posts a line. In
                        // whiteboard mode, type 1 loads as the board background instead.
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

    private inner class CameraFullScreenLiveDataObserver : Observer<Boolean> {
        override fun onChanged(t: Boolean) {
            // If a mode is set while the toolbar is visible, that mode's layer is hidden with
            // false, keeping its running button state, and the method returns. In every other case
            // the value only enables or disables slam, mark and freeze.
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
            // For example, with no mode and one video tile, true arrives and mark and freeze
            // become usable.
            if (t) {
                enableSlamMarkAndFreezeOperation()
            }else {
                disableSlamMarkAndFreezeOperation()
            }
        }
    }

    private inner class ScanLiveDataObserver : Observer<String> {
        override fun onChanged(result: String) {
            // The device hint shows for 2000 ms only when the reverse camera button is visible.
            // The picker list is refreshed either way.
            if(findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.tv_device_toast).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_device_toast).postDelayed({
                    findViewById<TextView>(R.id.tv_device_toast).visibility = View.GONE
                }, 2000)
            }
            devicesAdapter?.notifyDataSetChanged()
        }
    }

    internal inner class SlamMarkLiveDataObserver : Observer<Sync.CSync.SlamMarkNotify> { //slam real time updating listener
        override fun onChanged(t: Sync.CSync.SlamMarkNotify?) {
            t?.let {
                // Marks are added only on the controlled user's side, through addSlamMark in a
                // launched coroutine.
                if(it.beControlUserId == LeiaBoxEngine.getInstance().accountManager().userInfo.getUserID()) {
                    launch {
                        addSlamMark(it)
                    }
                }
            }
        }
    }

}
