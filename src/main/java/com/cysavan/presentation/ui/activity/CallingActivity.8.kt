package com.cysavan.presentation.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.widget.Chronometer
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.receiver.NetworkBroadReceiver
import com.cysavan.presentation.receiver.USBBroadcastReceiver
import com.cysavan.presentation.ui.adapter.GridVideoAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.InCallViewModel
import com.cysavan.presentation.ui.widget.dialog.ControlDialog
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.publiclib.entity.media.MediaConfig
import com.cysavan.publiclib.mediaEngine.MediaEngineHolder
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.SoundPlayUtil
import com.cysavan.publiclib.utils.image.ImageUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.jessyan.autosize.internal.CancelAdapt

class CallingActivity : BaseActivity(), CancelAdapt {

    private lateinit var mViewModel: InCallViewModel

    private var localBroadcastManager: LocalBroadcastManager? = null
    private var broadcastReceiver: CallBroadcastReceiver? = null
    private var mReceiver: BroadcastReceiver? = null

    private lateinit var mNetworkBroadReceiver: NetworkBroadReceiver
    private lateinit var usbBroadcastReceiver: USBBroadcastReceiver

    private lateinit var gridVideoAdapter: GridVideoAdapter

    private var isCanOpenUsbCamera: Boolean = false

    // Receives the info messages posted by sendMessage on the main thread
    private val mWeakHandler: Handler = Handler(Looper.getMainLooper())

    private fun readyHideMessageList() {
        XLog.i(c(), "readyHideMessageList")
        findViewById<ListView>(R.id.list_message)?.apply {
            // Fades the list out over 500 ms, then makes it INVISIBLE rather than GONE so the
            // layout around it does not shift.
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
        // Errors are both toasted and posted as a type 1 message without a title.
        sendMessage(null, msg, 1)
    }

    private fun sendMessage(title: String?, msg: String?, messageNum: Int) {
        val message = Message()
        // 102 is the message code used for info messages posted to mWeakHandler; title, text and
        // message type go in the bundle.
        message.what = 102
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("message", msg)
        bundle.putInt("message_type", messageNum)
        message.data = bundle

        mWeakHandler.sendMessage(message)
    }

    private fun startTimeCount() {
        // Resetting base to now makes the displayed time start from zero when the call starts.
        findViewById<Chronometer>(R.id.chronometer_video).base = SystemClock.elapsedRealtime()
        findViewById<Chronometer>(R.id.chronometer_video).start()
        findViewById<Chronometer>(R.id.chronometer_video).onChronometerTickListener =
            Chronometer.OnChronometerTickListener { chronometer ->
                val elapsedSeconds = (SystemClock.elapsedRealtime() - chronometer.base) / 1000
                // Formats the elapsed time as hours, minutes and seconds; for example 3725 s gives
                // 3725/3600 = 1, 3725/60 % 60 = 2, 3725 % 60 = 5, shown as "01:02:05". Hours are
                // not capped at 24.
                chronometer.text = String.format(
                    Locale.getDefault(), "%02d:%02d:%02d",
                    elapsedSeconds / 3600, elapsedSeconds / 60 % 60, elapsedSeconds % 60
                )
            }
    }

    private fun showHangupTip(resId: Int) {
        findViewById<TextView>(R.id.txt_hangup_tip).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_hangup_tip).bringToFront()
        findViewById<TextView>(R.id.txt_hangup_tip).text = getString(resId)
    }

    private fun endOfCall() {
        XLog.d(c(), "endOfCall")
        mViewModel.endCall()
        stopTimeCount()
    }

    private fun stopTimeCount() {
        if (findViewById<Chronometer>(R.id.chronometer_video) != null) {
            // The base is reset before stopping so a later start does not count the time the call
            // was stopped.
            findViewById<Chronometer>(R.id.chronometer_video).base = SystemClock.elapsedRealtime()
            findViewById<Chronometer>(R.id.chronometer_video).stop()
        }
    }

    private fun sendFile(filepath: String?) {
        mViewModel.sendFile(filepath)
    }

    private fun sendBoardImageFile(filepath: String) {
        // The progress bar is shown before the upload and is not hidden here.
        showProgressBar(true)
        mViewModel.sendBoardImageFile(filepath)
    }

    private fun deleteFile() {
        // File deletion runs on the IO dispatcher to keep disk access off the main thread.
        launch(Dispatchers.IO) {
            val localRootDir = LeiaBoxEngine.getInstance().settingManager().channelDir
            File(localRootDir, "last_exit_save_filename.jpg").delete()
        }
    }

    @SuppressLint("CheckResult")
    fun captureView() {
        val settingManager = LeiaBoxEngine.getInstance().settingManager()
        val localRootDir = settingManager.channelDir
        // The toolbar is hidden before the bitmap is taken so it is left out of the captured
        // image; both the failure and success paths show it again.
        findViewById<GraffitiLayout>(R.id.ly_graffiti)?.hideToolbar()

        val mBitmap = ImageUtils.createBitmapFromView(findViewById<ConstraintLayout>(R.id.cl_graffiti_layout), true)


        // Saving runs on the IO scheduler and results come back on the main thread. An empty path
        // means the save failed: the filter recycles the bitmap, restores the toolbar and shows
        // the failure toast, then drops the item so the success branch never runs for it.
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

    @SuppressLint("CheckResult")
    fun autoCaptureLatestBoardImage() {
        val settingManager = LeiaBoxEngine.getInstance().settingManager()
        val localRootDir = settingManager.channelDir
        findViewById<GraffitiLayout>(R.id.ly_graffiti)?.hideToolbar()

        val mBitmap = ImageUtils.createBitmapFromView(findViewById<ConstraintLayout>(R.id.cl_graffiti_layout), false)
        // The image is saved under a fixed name in the channel directory, the same name that
        // deleteFile removes, so each save replaces the previous latest board image.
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
                // The drawing is cleared only after a successful save; on failure the filter keeps
                // the graffiti data so nothing is lost.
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

        val resolution = SettingShared.getCallResolution(context)
        var height = 360
        var width = 640
        // Any resolution value other than 0, 1 or 2 keeps the 640x360 default set above.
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
        // Report interval is in milliseconds here, 5000 meaning every 5 s.
        mediaConfig.reportInterval = 5000
        // If no media engine is available the config is silently not applied.
        MediaEngineHolder.getInstance().getMediaEngine()?.setMediaConfig(mediaConfig);
    }

    private fun registerPhoneStateReceiver(context: Context) {
        // The receiver object is built once and reused, but registration below runs on every call,
        // so calling this twice without unregistering registers the same receiver twice.
        if (mReceiver == null) {
            mReceiver = object : BroadcastReceiver() {
                // Runs on the main thread for every PHONE_STATE broadcast; the whole body sits in
                // a catch-all so a missing extras bundle (the !! below) or a failing channel call
                // is only printed and never crashes the activity.
                override fun onReceive(context: Context, intent: Intent) {
                    try {
                        if (intent.action == "android.intent.action.PHONE_STATE") {
                            val stateExtra: String? = intent.extras!!.getString(TelephonyManager.EXTRA_STATE)
                            // Idle means the phone call is over, so speakerphone is forced back on
                            // before the channel resumes; ringing and off-hook both pause the
                            // channel, so a ring that is never answered still ends with an idle
                            // broadcast that resumes it.
                            if (stateExtra == TelephonyManager.EXTRA_STATE_IDLE) {
                                XLog.e(c(), "photoState:EXTRA_STATE_IDLE")
                                //Resume the call situation.
                                setSpeakerphoneOn()
                                mViewModel.resumeChannel()
                            } else if (stateExtra == TelephonyManager.EXTRA_STATE_OFFHOOK) {
                                XLog.e(c(), "photoState:EXTRA_STATE_OFFHOOK")
                                //Suspension of call situation.
                                mViewModel.pauseChannel()
                            } else if (stateExtra == TelephonyManager.EXTRA_STATE_RINGING) {
                                XLog.e(c(), "photoState:EXTRA_STATE_RINGING")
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
                var msg = ""
                // Type 1 is treated as mobile and 2 as Wi-Fi; any other type leaves the message
                // empty, but the hint view still follows isAvailable.
                if (type == 1) {
                    msg = if (isAvailable) "移动网络已连接！" else "移动网络已断开！"
                } else if (type == 2) {
                    msg = if (isAvailable) "Wifi网络已连接！" else "Wifi网络已断开！"
                }

                XLog.e(c(), "NetworkStatusChanged: $msg")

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

    private fun initUsbCamera() {
        if (SettingShared.isEnableUSBCamera(this)) {
            // The flag is cleared before scanning, so it is only true when scanAttachedDevice sets
            // it during this call; when the USB camera setting is off, nothing is enabled or
            // disabled.
            isCanOpenUsbCamera = false
            scanAttachedDevice()

            if (isCanOpenUsbCamera) {
                mViewModel.enableUsbCamera(this)
            } else {
                mViewModel.disableUsbCamera()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        requestAudioFocus(true)
        switchStatusBar(true)

        // A positive camera error code makes the camera reopen each time the activity resumes.
        if (MediaEngineHolder.getInstance().getCameraErrorCode() > 0) {
            mViewModel.openCamera()
        }

    }

    override fun onDestroy() {
        // Pending info messages are dropped first so none are handled while the activity is being
        // torn down.
        mWeakHandler.removeCallbacksAndMessages(null)
        unregisterReceiver()
        // Runs after the receivers are unregistered, so no broadcast can reach the views while the
        // scene is cleared; mic and speaker settings go back to enabled for the next call.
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

    private fun cleanCallScene() {
        SettingShared.setEnableMic(this, true)
        SettingShared.setEnableSpeaker(this, true)
        ControlDialog.getInstance().cancel()
        findViewById<GraffitiLayout>(R.id.ly_graffiti).clearData()

        gridVideoAdapter.removeAll()
    }

    private fun unregisterReceiver() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver)
        }

        // The lateinit receivers are checked with isInitialized because onDestroy can run before
        // registerBroadcastReceiver assigned them.
        if (this::mNetworkBroadReceiver.isInitialized) {
            mNetworkBroadReceiver.unregisterNetworkReceiver(this)
        }
        // The local manager and its receiver are assigned together in registerBroadcastReceiver,
        // so a non-null manager implies the receiver is set.
        if (localBroadcastManager != null) {
            localBroadcastManager!!.unregisterReceiver(broadcastReceiver!!)
        }

        if (this::usbBroadcastReceiver.isInitialized) {
            usbBroadcastReceiver.unregisterUsbReceiver(this)
        }
    }
}
