/*
 * Shows the local camera preview and drives a live RTMP push through the LivePushManager
 * singleton, keeping the push button, status label and chronometer in step with it. initView
 * prepares the animations, initialises the manager and launches the view coroutine. initListener
 * wires the buttons and registers the local broadcast and USB receivers. When RTMP data arrives,
 * the receiver stores it in the manager and posts message 4 to LivePushHandler, which re-enables
 * the button and, in passive mode, starts the push. Engine callbacks then start the timer and
 * forward to the view model. Push state, the render surface and the start time are held in the
 * manager, so restoreData and initSurfaceView can rebuild the screen from them when the activity
 * comes back.
 */
package com.cysavan.presentation.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.app.PendingIntent
import android.content.pm.ActivityInfo
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.imui.R as ImuiR
import com.cysavan.mediaengine.api.ICameraEngine
import com.cysavan.mediaengine.engines.A922CameraEngine
import com.cysavan.mediaengine.engines.HiPlugin
import com.cysavan.mediaengine.entity.EngineConfigInfo
import com.cysavan.mediaengine.entity.LivePushMediaConfig
import com.cysavan.mediaengine.entity.RtmpUrlData
import com.cysavan.mediaengine.livepush.LivePushManager
import com.cysavan.mediaengine.livepush.callback.LeiaPushOnChronometerTickListener
import com.cysavan.mediaengine.livepush.callback.LeiaPushOperationListener
import com.cysavan.presentation.floatingview.HideControlNoOperation
import com.cysavan.presentation.floatingview.callback.NoOperationCallback
import com.cysavan.presentation.listener.RecyclerViewMultiClickListener
import com.cysavan.presentation.receiver.USBBroadcastReceiver
import com.cysavan.presentation.service.LivePushService
import com.cysavan.presentation.ui.adapter.DevicesListAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.LiveStreamViewModel
import com.cysavan.presentation.ui.widget.dialog.CommonDialog
import com.cysavan.presentation.ui.widget.dialog.LoadDialog
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager
import com.cysavan.presentation.utils.FloatPermissionManager
import com.cysavan.presentation.utils.NetworkLiveData
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.KeyUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The type liveStream live service activity class.
 *
 *
 * This class enables the local camera and pushes local audio and video streams.
 */
class LivePushActivity : BaseActivity(), LeiaPushOperationListener, NoOperationCallback {
    /**
     * Created on first access, which is in initData, where the same instance is also added as a
     * lifecycle observer.
     */
    private val mViewModel: LiveStreamViewModel by lazy {
        ViewModelProvider(this).get(LiveStreamViewModel::class.java)
    }

    /**
     * Instances of the stream receiver.
     */
    private var mStreamReceiver: LiveStreamBroadcastReceiver? = null

    /**
     * Receiver for the USB broadcasts.
     */
    lateinit var usbBroadcastReceiver: USBBroadcastReceiver

    /**
     * Instances of the handler.
     */
    private var mLivePushHandler: LivePushHandler? = null

    /**
     * Instances of the point animation.
     */
    private var mPointAnim: Animation? = null

    /**
     * Instances of the zoom in animation set.
     */
    private var mZoomInAnimationSet: AnimatorSet? = null

    /**
     * Instances of the zoom out animation set.
     */
    private var mZoomOutAnimationSet: AnimatorSet? = null

    /**
     * Instances of the hide control no operation.
     */
    private var mHideControlNoOperation: HideControlNoOperation? = null

    /**
     * Instances of the surface view.
     */
    private var mSurfaceView: SurfaceView? = null

    /**
     * Set to true only by the incoming and outgoing call broadcasts, right before exitApp. exitApp
     * passes it to stopPush and destroy, so the manager receives true for a call-triggered exit
     * and false otherwise.
     */
    private var isComingCall // call enter
            = false

    /**
     * Represent close the app completely
     */
    private var isFinishAct = false

    /**
     * Tag used by every XLog call in this activity and its inner receiver.
     */
    override var TAG: String = "LivePushActivity"
    /**
     * The recycler view.
     */
    private var recyclerDevices: RecyclerView? = null

    /**
     * The adapter.
     */
    var devicesAdapter: DevicesListAdapter? = null

    /**
     * The layout.
     */
    private var lyDevices: View? = null

    /**
     * The close ui.
     */
    private var imgDevicesClose: ImageView? = null


    /**
     * The type Handler.
     *
     * This class has two kinds of message response:
     *  - 0: report stats and reschedule the next report.
     *  - 4: enable push button clickable.
     */
    class LivePushHandler(activity: LivePushActivity) : Handler(Looper.getMainLooper()) {
        /**
         * Held weakly so that delayed messages still queued do not keep a finished activity alive.
         * If the activity has been collected, the message is dropped.
         */
        private val mActivity: WeakReference<LivePushActivity> = WeakReference(activity)

        /**
         * Runs on the main looper, so processReport and processReady both run on the UI thread.
         */
        override fun handleMessage(msg: Message) {
            val activity = mActivity.get()
            activity?.let {
                when (msg.what) {
                    0 -> it.processReport()
                    4 -> it.processReady()
                    else -> {}
                }
            }
        }
    }

    /**
     * The type Live stream broadcast receiver.
     *
     */
    inner class LiveStreamBroadcastReceiver : BroadcastReceiver() {
        /**
         * 广播处理
         */
        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent or an action not listed in initReceiver is ignored.
            intent?.let {
                when (it.action) {
                    "miriren.broadcast.receive_pushstream_rtmpdata.action" -> {
                        XLog.i(TAG,"RECEIVE_PUSH_STREAM_RTMPDATA_ACTION")
                        val bundle = it.extras
                        val rtmData = RtmpUrlData()
                        if (bundle != null) {
                            try {
                                // The extra is type-checked before the cast. A missing key or any
                                // other type falls to the else branch, which stores null RTMP data
                                // in the manager.
                                if (bundle.getSerializable("rtmp_data") is EntityOuterClass.Entity.LiveStreamUrlResponse) {
                                    val response = bundle.getSerializable("rtmp_data") as EntityOuterClass.Entity.LiveStreamUrlResponse?
                                    response?.let { response1 ->
                                        rtmData.UserID = response1.userId // userId
                                        // The field name channeld is used as the proto class
                                        // defines it.
                                        rtmData.CorpID = response1.corpId
                                        rtmData.ChannelID = response1.channeld
                                        rtmData.RtmpURL = response1.rtmpUrl // pushStreamUrl
                                        rtmData.StreamID = response1.streamId // streamId
                                        XLog.i(TAG,"RtmpURL:%s", rtmData.RtmpURL)
                                        // setRtmpData
                                        LivePushManager.getInstance().setRtmpData(rtmData)
                                    }
                                }else{
                                    LivePushManager.getInstance().setRtmpData(null)
                                }
                            } catch (e: Exception) {
                                // A failure while reading the extra is only logged; the finally
                                // block still schedules the ready message.
                                XLog.e(TAG,"receive push stream rtmpdata error")
                            }finally {
                                // Because this sits in finally, message 4 is posted whether the
                                // data was valid, of the wrong type, or threw. So one second later
                                // the push button becomes clickable again and the loading dialog
                                // from requestData is dismissed.
                                mLivePushHandler?.sendEmptyMessageDelayed(4, 1000)
                            }
                        }else{
                            // No extras at all is treated like a wrong type: data is cleared and
                            // the ready message is still posted after 1000 ms.
                            LivePushManager.getInstance().setRtmpData(null)
                            mLivePushHandler?.sendEmptyMessageDelayed(4, 1000)
                        }
                    }
                    "miriren.broadcast,receive_kickoff.action" -> {
                        XLog.i(TAG,"RECEIVE_KICKOFF_ACTION")
                        // A kick-off leaves isComingCall as it is, so a plain kick-off passes
                        // false to stopPush and destroy.
                        exitApp()
                    }
                    "miriren.broadcast.receive_end_call.action" -> XLog.i(TAG,"RECEIVE_END_CALL_ACTION")

                    "miriren.broadcast.receive_incoming_call.action" -> {
                        // Must be set before exitApp, which reads it when stopping and destroying
                        // the manager.
                        isComingCall = true
                        XLog.i(TAG,"RECEIVE_INCOMING_CALL_ACTION")
                        exitApp()
                    }

                    "miriren.broadcast.receive_outcoming_call.action" -> {
                        isComingCall = true
                        XLog.i(TAG,"RECEIVE_OUTCOMING_CALL_ACTION")
                        exitApp()
                    }

                    "miriren.broadcast.receive_pullstream_notify.action" -> {
                        XLog.i(TAG,"RECEIVE_PULL_STREAM_ACTION")
                        // Starts only when no push is running and none is pending; startPush
                        // repeats the same check. isStartPushing stays true from the start request
                        // until the engine's start or stop callback clears it.
                        if (!LivePushManager.getInstance().isInPush && !LivePushManager.getInstance().isStartPushing) {
                            startPush()
                        }
                        // Restarts the no-operation timer, so a pull notice counts like user
                        // activity.
                        mHideControlNoOperation?.resetHideTimer()
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * The flag is a static field of LivePushManager. When it is true, processReady starts the push
     * with no tap from the user, and requestData starts the auto-hide timer.
     */
    private fun isPassivePushMode(): Boolean {
        return LivePushManager.sPassivePushMode
    }

    /**
     * Builds a fresh LivePushMediaConfig from integer and boolean resources on the IO dispatcher,
     * then hands it to the manager. It suspends until all of this is done.
     */
    suspend fun setMediaConfig() {
        var mediaConfig = LivePushMediaConfig()
        withContext(Dispatchers.IO) {

                /**
                 * 取出配置文件中的相关配置信息
                 */
                mediaConfig.let {
                        it.videoFrameRate =
                            resources.getInteger(R.integer.video_frame_rate) // 帧率
                        it.iFrameInterval =
                            resources.getInteger(R.integer.i_frame_interval) // GOP 间隔，单位为秒
                        it.videoWidth =
                            resources.getInteger(R.integer.video_width) // 输出视频宽
                        it.videoHeight =
                            resources.getInteger(R.integer.video_height) // 输出视频高
                        it.turnOnFlash =
                            resources.getBoolean(R.bool.turn_on_flash) // 手电筒
                        it.enableAec =
                            resources.getBoolean(R.bool.enable_aec)  // 消除混入本地 MIC 的音频数据
                        it.sendOnlyAudio =
                            resources.getBoolean(R.bool.send_only_audio) // 发送语音开关
                        it.videoMaxKbps =
                            resources.getInteger(R.integer.video_max_kbps) // 视频编码最大码率
                        it.videoMinKbps =
                            resources.getInteger(R.integer.video_min_kbps) // 视频编码最小码率
                        it.audioMaxKbps =
                            resources.getInteger(R.integer.audio_max_kbps) // 音频编码最大码率
                        it.audioMinKbps =
                            resources.getInteger(R.integer.audio_min_kbps) // 音频编码最小码率
                        it.AUDIO_SAMPLERATE =
                            resources.getInteger(R.integer.audio_samplerate) // 音频采样率
                        it.AUDIO_BITRATE =
                            resources.getInteger(R.integer.audio_bitrate) // 音频码率
                    }
                // Assigned only after every field has been filled in, so the manager never holds a
                // half-built config from this call. Each call replaces the previous config.
                LivePushManager.getInstance().livePusherMediaConfig = mediaConfig

        }
    }

    /**
     * Init view.
     */
    override fun initView() {
        // anim
        initAnim()
        // init livePushManager
        initPushManager()

        /**
         * 初始化媒体参数
         */
        launch {
            // Runs in the activity's coroutine scope. It is launched after initPushManager, so the
            // manager is already initialised when the coroutine starts.
            initViewCoroutine(this@LivePushActivity)
        }
    }

    /**
     * Init data.
     */
    override fun initData() {
        // The activity is passed in as the NoOperationCallback. The timer is started in
        // requestData and ended in onDestroy.
        mHideControlNoOperation = HideControlNoOperation(this)
        // The view model follows the activity lifecycle from here on; onStart is also called
        // directly once.
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
    }

    /**
     * Init listener.
     *
     */
    override fun initListener() {

        // Subscribes to push errors before the button handlers and receivers can trigger any push.
        registerLifeCycleObserver()

        // The button's label decides the action, not the manager's state. The label switches to
        // "stop" only when the zoom-in animation ends, so a tap during the animation still calls
        // startPush, which its own guard turns into a no-op.
        KeyUtil.preventRepeatedClick(findViewById(R.id.tv_push)
        ) { if (findViewById<TextView>(R.id.tv_push).text == getString(R.string.p_stop_push)) showStopDialog() else startPush() }

        KeyUtil.preventRepeatedClick(findViewById(R.id.img_exit)) { exitApp() }

        KeyUtil.preventRepeatedClick(findViewById<ImageView>(R.id.img_switch)) { showDeviceDialog() }

        // Registers the network observer, the local broadcast receiver and the USB receiver.
        initReceiver()

        // When the engine is null, the call is skipped and no listener is set.
        LivePushManager.getInstance().livePushEngine?.setLeiaPushOperationListener(this)
    }

    /**
     * Called when an existing surface is taken back from the manager in initSurfaceView.
     */
    private fun stopFloatWindowService() {
        val intent = Intent(applicationContext, LivePushService::class.java)
        stopService(intent)
    }

    private fun startFloatWindowService(){
        val intent = Intent(applicationContext, LivePushService::class.java)
        // The normalStart extra marks this start for the service.
        intent.putExtra("normalStart", true)
        startService(intent)
    }

    /**
     * With overlay permission, the floating-window service is started and this task is removed.
     * Without it, the permission request is made and the activity stays open.
     */
    private fun startLivePushService() {
        if (FloatPermissionManager.getInstance().checkPermission(this)) {
            startFloatWindowService()
            finishAndRemoveTask()
        }else {
            FloatPermissionManager.getInstance().applyPermission(this)
        }
    }

    /**
     * Init receiver.Receive push stream of RTMP data
     */
    private fun initReceiver() {
        startListenConnect()
        // An inner class, so it can call exitApp and startPush and set isComingCall on this
        // activity.
        mStreamReceiver =
            LiveStreamBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("miriren.broadcast.receive_pushstream_rtmpdata.action")
        intentFilter.addAction("miriren.broadcast.receive_incoming_call.action")
        intentFilter.addAction("miriren.broadcast.receive_outcoming_call.action")
        intentFilter.addAction("miriren.broadcast.receive_end_call.action")
        intentFilter.addAction("miriren.broadcast.receive_pullstream_notify.action")
        intentFilter.addAction("miriren.broadcast,receive_kickoff.action")
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // it. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(applicationContext)
            .registerReceiver(mStreamReceiver!!, intentFilter)

        // Registered on the application context. onDestroy unregisters it only if this line has
        // run, which it checks with isInitialized.
        usbBroadcastReceiver = USBBroadcastReceiver()
        usbBroadcastReceiver.registerUsbReceiver(applicationContext)
        usbBroadcastReceiver.setUsbListener (object : USBBroadcastReceiver.OnUsbListener {
            override fun onStateChanged(device: UsbDevice, state: USBBroadcastReceiver.State) {
                // On attach, only UVC devices get a permission request and are registered. Any
                // other state unregisters the device, with no UVC check.
                if (state === USBBroadcastReceiver.State.ATTACHED) {
                    if (DeviceUtil.isUVC(device)) {
                        checkUsbPermission(device)
                        LivePushManager.getInstance().registerUSBCamera(device)
                    }
                } else {
                    LivePushManager.getInstance().unRegisterUSBCamera(device)
                }
            }
        })
    }

    /**
     * Init surface view.
     *
     * @return true if a new render view was created
     */
    fun initSurfaceView(): Boolean {
        // create the render view, if necessary
        var created = false
        // Two paths. If the manager has no surface yet, a new renderer view is created and stored.
        // Otherwise the stored view is reused: the floating service is stopped and the view is
        // detached from its old parent, because a view that still has a parent cannot be added to
        // another ViewGroup.
        if (LivePushManager.getInstance().surfaceView == null) {
            created = true

            // If the renderer is not a SurfaceView, or is null, mSurfaceView stays null and
            // nothing is attached below.
            mSurfaceView =
                LivePushManager.getInstance().CreateRendererView(applicationContext, false) as SurfaceView?
            if (mSurfaceView != null) {
                mSurfaceView?.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                LivePushManager.getInstance().setSurfaceView(mSurfaceView!!)
            }
        }else{
            stopFloatWindowService()
            mSurfaceView = LivePushManager.getInstance().surfaceView as SurfaceView?
            if (mSurfaceView != null) {
                if(mSurfaceView?.parent != null){
                    (mSurfaceView?.parent as ViewGroup).removeView(mSurfaceView)
                }
                mSurfaceView?.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                LivePushManager.getInstance().setSurfaceView(mSurfaceView!!)
            }
        }
        // Added at index 0, so the preview is drawn behind every other child of root_layout.
        mSurfaceView?.let {
            LivePushManager.getInstance().livePushEngine.setupLocalVideo(it)
            findViewById<ConstraintLayout>(R.id.root_layout).addView(it, 0)
        }
        // True only on the first-creation path, even if the renderer came back null.
        return created
    }

    /** Asks the user for access to a newly attached camera the app may not open yet. */
    private fun checkUsbPermission(device: UsbDevice) {
        val usbManager = getSystemService(Context.USB_SERVICE) as UsbManager
        if (!usbManager.hasPermission(device)) {
            // The permission result is sent as a broadcast limited to this package. FLAG_IMMUTABLE
            // keeps the PendingIntent from being changed by the receiving side.
            val permissionIntent = PendingIntent.getBroadcast(this, 0x10,
                Intent("ACTION_USB_PERMISSION").setPackage(packageName), PendingIntent.FLAG_IMMUTABLE)
            usbManager.requestPermission(device, permissionIntent)
        }
    }

    /** Asks for access to every attached UVC camera the app may not open yet. */
    fun scanAttachedDevice() {
        val usbManager = getSystemService(Context.USB_SERVICE) as UsbManager
        // Devices that are not UVC are skipped. Devices already permitted make no request, because
        // checkUsbPermission checks first.
        usbManager.deviceList.values.filter { DeviceUtil.isUVC(it) }.forEach { checkUsbPermission(it) }
    }

    /** Hides the status and navigation bars again, after a dialog closes. */
    private fun hideBottomUIMenu() {
        // IMMERSIVE_STICKY lets the bars show briefly on a swipe and then hide again without
        // resetting these flags.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    }

    /**
     * Waits 800 ms in the activity scope before registering with no device argument. If the
     * activity scope ends first, the registration does not happen.
     */
    fun initUsbCamera(){
        launch {
            kotlinx.coroutines.delay(800)
            LivePushManager.getInstance().registerUSBCamera()
        }
    }

    /**
     * lyDevices is non-null only after showDeviceDialog has inflated the stub; every caller is a
     * listener created after that inflation.
     */
    private fun hideDeviceDialog() {
        lyDevices!!.visibility = View.GONE
    }


    /**
     * Switch camera
     */
    fun showDeviceDialog() {
        // A ViewStub can be inflated only once, so a null adapter marks the first call. Later
        // calls only refresh the list and show the layout again.
        if (null == devicesAdapter) {
            devicesAdapter = DevicesListAdapter()
            lyDevices = findViewById<ViewStub>(R.id.lay_devices).inflate()
            recyclerDevices = lyDevices!!.findViewById(R.id.recycler_devices)
            recyclerDevices!!.adapter = devicesAdapter
            imgDevicesClose = lyDevices!!.findViewById(R.id.img_devices_close)
            recyclerDevices!!.layoutManager = VerticalLayoutManager(
                applicationContext
            )
            imgDevicesClose!!.setOnClickListener(object : OnMultiClickListener() {
                override fun onMultiClick(v: View?) {
                    hideDeviceDialog()
                }
            })
            recyclerDevices!!.addOnItemTouchListener(
                RecyclerViewMultiClickListener(
                    applicationContext,
                    recyclerDevices!!,
                    object : RecyclerViewMultiClickListener.SimpleOnItemClickListener() {
                        // The position indexes the adapter data, whose items are cast to
                        // ICameraEngine. The layout is hidden before the switch.
                        override fun onItemClick(view: View?, position: Int) { // 实现类，响应子项点击事件
                            hideDeviceDialog()
                            // 切换相机
                            LivePushManager.getInstance()
                                .switchCamera(
                                    1,
                                    devicesAdapter!!.data[position] as ICameraEngine
                                )
                        }
                    })
            )
        }
        // Reloaded on every show, so cameras attached since the last show appear in the list.
        devicesAdapter!!.setList(HiPlugin.getInstance().cameraList)
        lyDevices!!.visibility = View.VISIBLE
    }

    /**
     * Display the stop push dialog
     */
    private fun showStopDialog() {
        val b = CommonDialog(
            this,
            getString(R.string.p_stop_push),
            getString(R.string.p_live_push_close),
            getString(android.R.string.ok),
            getString(android.R.string.cancel)
        )
        b.setCancelListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                hideBottomUIMenu()
                b.dismiss()
            }
        })
        // The dialog is dismissed before exitApp finishes the activity.
        b.setConfirmSecondListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                b.dismiss()
                exitApp()
            }
        })
        b.show()
    }

    /**
     * Init animation
     */
    private fun initAnim() {
        // 推流点动画
        mPointAnim = AnimationUtils.loadAnimation(
            applicationContext,
            R.anim.anim_chronometer
        )
        // 开始推流时的动画
        mZoomInAnimationSet = AnimatorSet()

        // Zoom-in: the button scales X and Y together from 1 to 0.7, then the outer circle fades
        // in. The set's duration applies to each child, so 200 ms + 200 ms = 400 ms in total.
        val popAnim1 = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_push), "scaleX", 1f, 0.7f)
        val popAnim2 = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_push), "scaleY", 1f, 0.7f)
        val alphaStartAnim =
            ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.img_out_circle), "alpha", 0f, 1f)
        mZoomInAnimationSet!!.duration = 200
        mZoomInAnimationSet!!.interpolator = AccelerateDecelerateInterpolator()
        mZoomInAnimationSet!!.play(popAnim1).with(popAnim2).before(alphaStartAnim)
        // The end listener is what makes the button clickable again and sets the "stop" label that
        // the tv_push click handler compares against.
        mZoomInAnimationSet!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                findViewById<TextView>(R.id.tv_push).clearAnimation()
                findViewById<ImageView>(R.id.img_out_circle).clearAnimation()
                if (animation === mZoomInAnimationSet) {
                    findViewById<TextView>(R.id.tv_push).isClickable = true
                    findViewById<TextView>(R.id.tv_push).text =
                        resources.getString(R.string.p_stop_push)
                }
            }
        })

        // 停止推流时的动画
        mZoomOutAnimationSet = AnimatorSet()

        val popAnim3 = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_push), "scaleX", 0.7f, 1f)
        val popAnim4 = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_push), "scaleY", 0.7f, 1f)
        val alphaStartAnim1 =
            ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.img_out_circle), "alpha", 1f, 0f)
        mZoomOutAnimationSet!!.duration = 200
        mZoomOutAnimationSet!!.interpolator = AccelerateDecelerateInterpolator()
        // Zoom-out runs in reverse order: the circle fades out first, then the button scales back
        // to 1. It also takes 400 ms, and its end listener sets the "start" label.
        mZoomOutAnimationSet!!.play(popAnim3).with(popAnim4).after(alphaStartAnim1)
        mZoomOutAnimationSet!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                findViewById<TextView>(R.id.tv_push).clearAnimation()
                findViewById<ImageView>(R.id.img_out_circle).clearAnimation()
                if (animation === mZoomOutAnimationSet) {
                    findViewById<TextView>(R.id.tv_push).isClickable = true
                    findViewById<TextView>(R.id.tv_push).text =
                        resources.getString(R.string.p_start_push)
                }
            }
        })
    }

    /**
     * 开始推流动画
     */
    private fun startAnim() {
        // Changes only visuals. The chronometer starts counting in startTimeCount, once the engine
        // reports that the push began.
        hideBottomUIMenu()
        mZoomInAnimationSet?.start()   // 显示推流动画
        val drawable = ContextCompat.getDrawable(this, R.drawable.shape_btn_pushing)
        findViewById<TextView>(R.id.tv_push).background = drawable
        findViewById<Chronometer>(R.id.chronometer_video).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.chronometer_point).visibility = View.VISIBLE
    }

    /**
     * 停止推流动画
     */
    private fun stopTimeCount() {
        // Resets the visible time to 00:00:00 and stops the chronometer. The label returns to
        // "start" when the zoom-out ends.
        mZoomOutAnimationSet?.start()// 显示停止推流动画
        val drawable2 = ContextCompat.getDrawable(this, R.drawable.shape_btn_no_push)
        findViewById<TextView>(R.id.tv_push).background = drawable2
        findViewById<Chronometer>(R.id.chronometer_video).visibility = View.GONE
        findViewById<ImageView>(R.id.chronometer_point).visibility = View.GONE
        findViewById<ImageView>(R.id.chronometer_point).clearAnimation()
        val chronometer: Chronometer = findViewById(R.id.chronometer_video)
        chronometer.stop()
        chronometer.text = "00:00:00"
    }

    /**
     * Rebuilds the screen from manager state. While pushing, the stored start time becomes the
     * chronometer base, so the count goes on from where it was. Example: a start at
     * elapsedRealtime 100000 ms and a restore at 160000 ms shows 00:01:00. The first report comes
     * after 1000 ms.
     */
    fun restoreData() {
        if (LivePushManager.getInstance().isInPush) {
            XLog.d(TAG,"isPushing")
            startAnim()
            findViewById<TextView>(R.id.tv_isPushing).setTextColor(
                ContextCompat.getColor(
                    this,
                    ImuiR.color.white_color
                )
            )
            findViewById<TextView>(R.id.tv_isPushing).background =
                ContextCompat.getDrawable(this, R.drawable.shape_pushing)
            findViewById<TextView>(R.id.tv_isPushing).text = resources.getString(R.string.p_pushing)
            findViewById<ImageView>(R.id.chronometer_point).startAnimation(mPointAnim)
            findViewById<Chronometer>(R.id.chronometer_video).base =
                LivePushManager.getInstance().livePusherStartTime
            findViewById<Chronometer>(R.id.chronometer_video).start()
        } else {
            XLog.d(TAG,"not isPushing")
            findViewById<TextView>(R.id.tv_isPushing).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.black_color
                )
            )
            findViewById<TextView>(R.id.tv_isPushing).background =
                ContextCompat.getDrawable(this, R.drawable.shape_stop_push)
            findViewById<TextView>(R.id.tv_isPushing).text =
                resources.getString(R.string.p_no_push)
            // When not pushing, the base is set to now, so a later start counts from zero.
            findViewById<Chronometer>(R.id.chronometer_video).base = SystemClock.elapsedRealtime()
        }

        findViewById<TextView>(R.id.tv_push).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_push).isClickable = true
        findViewById<Chronometer>(R.id.chronometer_video).onChronometerTickListener =
            LeiaPushOnChronometerTickListener()
        mLivePushHandler?.sendEmptyMessageDelayed(
            0,
            1000
        )
    }

    private fun initPushManager(){
        // Runs in initView before the view coroutine is launched, so the manager is initialised
        // before that code runs.
        val configInfo: EngineConfigInfo =
            EngineConfigInfo(2)
        configInfo.setAppSecret("")
        LivePushManager.getInstance().init(applicationContext, configInfo)
    }

    private fun processReport(){
        // report() returns whether the push is live, and the label follows that result. The
        // message is reposted every 5000 ms until onDestroy removes it. With the first message
        // from restoreData, status checks run at 1 s, 6 s, 11 s and so on.
        val isPushing = LivePushManager.getInstance().report()
        XLog.i(TAG, "Report: isPushing: $isPushing")
        runOnUiThread {
            if (isPushing) {
                findViewById<TextView>(R.id.tv_isPushing).setTextColor(
                    ContextCompat.getColor(
                        this,
                        ImuiR.color.white_color
                    )
                )
                findViewById<TextView>(R.id.tv_isPushing).background =
                    ContextCompat.getDrawable(this, R.drawable.shape_pushing)
                findViewById<TextView>(R.id.tv_isPushing).text =
                    resources.getString(R.string.p_pushing)
            } else {
                findViewById<TextView>(R.id.tv_isPushing).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.black_color
                    )
                )
                findViewById<TextView>(R.id.tv_isPushing).background =
                    ContextCompat.getDrawable(this, R.drawable.shape_stop_push)
                findViewById<TextView>(R.id.tv_isPushing).text =
                    resources.getString(R.string.p_no_push)
            }
        }
        mLivePushHandler?.sendEmptyMessageDelayed(
            0,
            5000
        )
    }

    /**
     * Runs one second after the RTMP data broadcast, whatever its outcome. It dismisses the
     * loading dialog shown in requestData.
     */
    private fun processReady(){
        findViewById<TextView>(R.id.tv_push).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_push).isClickable = true
        LoadDialog.dismiss(this)
        if (isPassivePushMode()) {
            XLog.d(TAG,"MSG_READY")
            // 被动推流
            startPush()
        }
    }

    private fun registerLifeCycleObserver() {
        // Only status 1 is logged; every other status is ignored.
        LiveDataBus.get("livestream_error").observe(this, Observer<ReqResult<EntityOuterClass.Entity.Error>> {
            if (it.status == 1) {
                XLog.e(TAG, "推流操作失败")
            }
        })
    }

    /**
     * isStartPushing is set before the call, so taps or pull notices that arrive during the start
     * are blocked. A negative return clears the flag and shows a toast. On success the flag stays
     * until startPushStream or stopPushStream clears it. The button is made unclickable here, and
     * the zoom-in end listener makes it clickable again 400 ms later.
     */
    private fun startPush() {
        if (!LivePushManager.getInstance().isInPush && !LivePushManager.getInstance().isStartPushing) {
            LivePushManager.getInstance().isStartPushing = true
            if (LivePushManager.getInstance().startPush() < 0) {
                LivePushManager.getInstance().isStartPushing = false
                ToastUtils.show(R.string.p_live_push_exception)
            } else {
                startAnim() // 开始推流动画
                findViewById<TextView>(R.id.tv_push).isClickable = false
            }
        }
    }

    /**
     * Start timing.
     */
    private fun startTimeCount() {
        // 记录开始时间
        LivePushManager.getInstance().livePusherStartTime = SystemClock.elapsedRealtime()
        // 开始闪烁
        findViewById<ImageView>(R.id.chronometer_point).startAnimation(mPointAnim)
        // 推流时长计时
        val chronometer = findViewById<Chronometer>(R.id.chronometer_video)
        // The manager keeps the same start time, so restoreData can resume this count after the
        // activity is rebuilt.
        chronometer.base = SystemClock.elapsedRealtime()
        chronometer.start()
        chronometer.onChronometerTickListener = LeiaPushOnChronometerTickListener()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_livepush
    }

    /**
     * Orientation is locked to portrait, and the handler exists from here on for the receiver and
     * restoreData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //竖屏展示
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Handler initialization

        mLivePushHandler = LivePushHandler(this)
    }

    override fun onResume() {
        super.onResume()
        // A positive error code from the camera triggers a switch; zero or below leaves the camera
        // as it is.
        val errorCode = LivePushManager.getInstance().getCameraErrorCode()
        if(errorCode > 0){
            LivePushManager.getInstance().switchCamera(1)
        }
    }

    /**
     * isFinishAct is set first, so a switch to the background during finishing does not start the
     * floating service. stopPush runs only while pushing, but destroy always runs, and both
     * receive isComingCall.
     */
    override fun exitApp() {
        XLog.i(TAG,"exitApp")

        isFinishAct = true
        if (LivePushManager.getInstance().isInPush) {
            LivePushManager.getInstance().stopPush(isComingCall)
        }
        stopTimeCount()
        LivePushManager.getInstance().destroy(isComingCall)
        finish()
    }

    override fun sendPushStreamBeatHeart(
        userId: String,
        streamId: String
    ) {
        // Passes the push heartbeat from the engine straight to the view model.
        mViewModel.sendPushStreamBeatHeart(userId, streamId)
    }

    override fun startPushStream(
        userId: String,
        streamId: String
    ) {
        // Posted to the UI thread because startTimeCount touches views. The pending flag is
        // cleared as the push is confirmed.
        runOnUiThread {
            LivePushManager.getInstance().isStartPushing = false
            // Start timing the push time
            startTimeCount()
            mViewModel.startPushStream(userId, streamId)
        }
    }

    override fun stopPushStream(
        userId: String,
        streamId: String
    ) {
        // Clears the pending flag, so a new start becomes possible. No views are touched here.
        LivePushManager.getInstance().isStartPushing = false
        mViewModel.stopPushStream(userId, streamId)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Makes later getIntent calls return the newest intent rather than the one that created
        // the activity.
        setIntent(intent)
        XLog.d(TAG,"onNewIntent")
    }

    override fun requestData() {
        // 设置自动隐藏控件
        if (isPassivePushMode()) {
            mHideControlNoOperation?.startHideTimer()
        }

        // 请求接口
        if (LivePushManager.getInstance().rtmpUrlData == null) {
            // The loading dialog and the request happen only while the manager has no RTMP data.
            // The reply comes back through the rtmp-data broadcast, whose ready message dismisses
            // the dialog.
            LoadDialog.show(this, getString(R.string.p_initializing))
            val userInfo = LeiaBoxUtils.getAccountManager().getUserInfo()
            mViewModel.requestRtmpUrl(userInfo.userID,userInfo.corpID)
        }
    }

    /**
     * Release the receivers, the handler messages and the hide timer.
     */
    override fun onDestroy() {
        // Receivers, the report loop and the ready message are all released here, so none of them
        // reaches this activity after it is destroyed.
        mStreamReceiver?.let {
            LocalBroadcastManager.getInstance(applicationContext)
                .unregisterReceiver(it)
        }

        if(::usbBroadcastReceiver.isInitialized){
            usbBroadcastReceiver.unregisterUsbReceiver(applicationContext)
        }

        // Removing all messages ends the self-rescheduling report loop.
        mLivePushHandler?.removeCallbacksAndMessages(null)
        A922CameraEngine.stopScan()

        mHideControlNoOperation?.endHideTimer()
        super.onDestroy()
    }

    override fun onSwitchToBackground() {
        super.onSwitchToBackground()
        // While exitApp is finishing the activity, going to the background does not start the
        // floating service.
        if (!isFinishAct) {
           startLivePushService()
        }
    }

    private fun startListenConnect() {
        XLog.i(TAG,"startListenConnect");
        // Observed with the activity as lifecycle owner, so updates stop when it is destroyed.
        // Type 1 reads as mobile and type 2 as Wi-Fi; any other type leaves the hint empty. The
        // hint is only logged, and the banner depends only on the connect flag.
        NetworkLiveData.instance.observe(this) { info ->
            val isConnecting: Boolean = info.connect
            var statusHint = ""
            val type: Int = info.type
            if (type == 1) {
                statusHint =
                    if (isConnecting) "移动网络已连接！" else "移动网络已断开！"
            } else if (type == 2) {
                statusHint =
                    if (isConnecting) "Wifi网络已连接！" else "Wifi网络已断开！"
            }
            XLog.w(TAG," NetworkStatusChanged: $statusHint")
            if (isConnecting) {
                findViewById<TextView>(R.id.txt_network_hint).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.txt_network_hint).visibility = View.VISIBLE
            }
        }
    }
}
