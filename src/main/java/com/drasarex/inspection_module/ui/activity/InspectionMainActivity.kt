/*
 * Runs the inspection recording screen: the view model's surface callback records, pauses,
 * resumes, takes snapshots and stops, while NativeCameraEngine frames go to the view model's frame
 * listener. onRecordClick either ends a running recording or, once Constants.CURRENT_TOPIC is set,
 * builds an InspectRecord and hands it to the view model, whose live data RecordStartObserver
 * watches; takeVideo then starts the local file. A Timer counts recordTimeLong in seconds, which
 * also times voice marks, and the bound LocationService starts and stops with recording. endRecord
 * sets forceCallback, which together with isRecording keeps the back key from finishing the
 * screen. The mark, record and center hardware keys go to A928KeyUtil.
 */
package com.drasarex.inspection_module.ui.activity

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.os.IBinder
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.drasarex.inspection_module.R
import com.drasarex.inspection_module.bean.InspectRecord
import com.drasarex.inspection_module.bean.Topic
import com.drasarex.inspection_module.core.Constants
import com.drasarex.inspection_module.databinding.ActivityInspectionBinding
import com.drasarex.inspection_module.databinding.TopicSelectDialogBinding
import com.drasarex.inspection_module.db.DaoManager
import com.drasarex.inspection_module.model.InspectVM
import com.drasarex.inspection_module.service.LocationService
import com.drasarex.inspection_module.ui.adapter.TopicSelectAdapter
import com.drasarex.inspection_module.utils.A928KeyUtil
import com.drasarex.inspection_module.utils.FileUtil
import com.drasarex.inspection_module.utils.MarkUtil
import com.drasarex.inspection_module.utils.RecordUtil
import com.drasarex.inspection_module.utils.TimeUtil
import com.drasarex.inspection_module.utils.UploadUtil
import com.cysavan.mediaengine.api.ICameraEngine
import com.cysavan.mediaengine.api.IMediaEngine
import com.cysavan.mediaengine.encoder.MediaEncoder
import com.cysavan.mediaengine.engines.NativeCameraEngine
import com.cysavan.publiclib.storage.SettingShared
import java.io.File
import java.io.FileOutputStream
import java.util.Timer
import java.util.TimerTask

/**
 * 巡检录制页面：选择主题后录制视频，录制中可暂停、拍照标记和语音标记，结束后保存并询问是否上传
 */
class InspectionMainActivity : BaseVMActivity<ActivityInspectionBinding, InspectVM>() {

    /**
     * Receives the result of a picture mark: both values null when the JPEG could not be written,
     * a local path with a null URL when the upload failed, and both set on success.
     */
    interface OnPictureTakeListener {
        fun onPictureTake(localPath: String?, imageUrl: String?)
    }

    /**
     * Opened in initData and closed in onDestroy.
     */
    var mCamera: ICameraEngine? = null
    /**
     * Replaced with a fresh path on each takeVideo.
     */
    var mLocalVideoPath: String? = null

    // 录制时长，单位秒
    var recordTimeLong: Long = 0
    /**
     * While null, longPressedVoiceMarkEnd adds no mark, because MarkUtil.voiceMark returns null
     * for a null record; suspendRecordClick replaces it with the result of
     * RecordUtil.recordSuspend.
     */
    var inspectRecord: InspectRecord? = null
    /**
     * Replaced by each refreshTimerView and cancelled on pause, end and destroy.
     */
    var timer: Timer? = null
    /**
     * Set only while bound, so every use goes through ?. and is skipped before the connection
     * arrives.
     */
    var serviceBinder: LocationService.LocalBinder? = null

    // 结束录制后等待保存结果期间为 true
    var forceCallback = false
    /**
     * The recording second at which the current voice mark's long press began.
     */
    private var markStartTime: Long = 0
    private val keyUtil = A928KeyUtil(this)

    /**
     * Bound in initParams and unbound in onDestroy.
     */
    private val locationConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            serviceBinder = service as LocationService.LocalBinder
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            serviceBinder = null
        }
    }

    /**
     * Does nothing on either event; it only fills the listener argument of startRecord.
     */
    private val encoderListener = object : MediaEncoder.MediaEncoderListener {
        override fun onPrepared(encoder: MediaEncoder?) {}

        override fun onStopped(encoder: MediaEncoder?) {}
    }

    override fun generatorViewBinding(): ActivityInspectionBinding =
        ActivityInspectionBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<InspectVM> = InspectVM::class.java

    /**
     * DaoManager opens the database only once per application, and BIND_AUTO_CREATE creates
     * LocationService if it is not running.
     */
    override fun initParams() {
        DaoManager.getInstance().init(this)
        keyUtil.setClickCallback(MainA928ClickCallback(this))
        bindService(Intent(this, LocationService::class.java), locationConnection, BIND_AUTO_CREATE)
    }

    override fun initView() {
        viewBinding.mainSurface.holder.addCallback(viewModel.getSurfaceCallback(this))
        viewBinding.mainRecordTime.text = TimeUtil.formatTime(recordTimeLong)
        viewBinding.mainBack.setOnClickListener { onBackPressed() }
        viewBinding.mainList.setOnClickListener {
            InspectionListActivity.openInspectListActivity(this, -1)
        }
        viewBinding.mainTopic.setOnClickListener { viewModel.getInspectionTopic() }
        viewBinding.mainRecord.setOnClickListener { onRecordClick() }
        viewBinding.mainSuspend.setOnClickListener {
            // One button toggles: while ispauseing is true it resumes, otherwise it pauses.
            if (viewModel.getSurfaceCallback(this).ispauseing) continueRecord() else suspendRecordClick()
        }
        viewBinding.mainMark.setOnClickListener { markRecord() }
        // Returning true consumes the long press, so the click listener does not also take a
        // picture mark on release.
        viewBinding.mainMark.setOnLongClickListener {
            startMarkAudio()
            true
        }
        // Ends a voice mark on finger lift only when the label still shows the speaking text set
        // by startMarkAudio; returning false lets the click and long-click handling go on.
        viewBinding.mainMark.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP
                && viewBinding.mainRecordSpeaking.text == getString(R.string.inspection_speaking)
            ) {
                longPressedVoiceMarkEnd()
            }
            false
        }
    }

    override fun initViewObservable() {
        super.initViewObservable()
        viewModel.addRecordLiveData.observe(this, RecordStartObserver(this))
        viewModel.updateRecordLiveData.observe(this, ShareDialogObserver(this))
        viewModel.updateRecordLiveDataBack.observe(this, RecordUpdateObserver)
        viewModel.topListLiveData.observe(this) { showTopicDialog(it) }
        // App config is requested only after user info arrives.
        viewModel.userInfoLiveData.observe(this) { viewModel.getAppConfig_2() }
        // Hides the label only while it shows the processing text from markRecord, so a voice mark
        // in progress stays visible.
        viewModel.addMarkLiveData.observe(this) {
            if (viewBinding.mainRecordSpeaking.text == getString(R.string.mark_processing)) {
                viewBinding.mainRecordSpeaking.visibility = View.GONE
            }
        }
    }

    override fun initData() {
        viewModel.loginCheck(intent.getStringExtra("token"), intent.getStringExtra("userId"))
        val resolution = SettingShared.getCallResolution(this)
        // The surface callback and the camera are started with the same saved resolution.
        viewModel.getSurfaceCallback(this).start(resolution)
        mCamera = NativeCameraEngine(this, false).apply {
            openCamera(resolution, SurfaceTexture(-1))
            setOnNewFrameListener(viewModel.getOnFrameListener())
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val code = event.keyCode
        // These three codes are consumed for both key down and key up, so the default handling
        // never sees them.
        if (code == A928KeyUtil.A928KEYCODE_MARK || code == A928KeyUtil.A928KEYCODE_RECORE
            || code == A928KeyUtil.A928KEYCODE_CENTER
        ) {
            keyUtil.dispatchKeyEvent(event)
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onBackPressed() {
        // 录制中或保存中不退出
        if (viewModel.getSurfaceCallback(this).isRecording || forceCallback) {
            onSwitchToBackground()
            return
        }
        finish()
    }

    override fun onDestroy() {
        // The timer is cancelled first so no further tick posts work to the UI; the service is
        // stopped through the binder before it is unbound.
        timer?.cancel()
        mCamera?.closeCamera()
        viewModel.getSurfaceCallback(this).stop()
        serviceBinder?.stopService()
        unbindService(locationConnection)
        super.onDestroy()
    }

    /**
     * The same button starts and ends recording; with no topic chosen it only fetches topics,
     * which the topListLiveData observer shows as a dialog.
     */
    private fun onRecordClick() {
        if (viewModel.getSurfaceCallback(this).isRecording) {
            endRecord()
            return
        }
        // 需先选择主题
        if (Constants.CURRENT_TOPIC == null) {
            viewModel.getInspectionTopic()
            return
        }
        val record = InspectRecord()
        record.name = FileUtil.fileName()
        record.topicId = Constants.CURRENT_TOPIC.id
        record.createBy = Constants.userInfo?.userName
        record.uploadStatus = 1
        // labels is the mark count; MarkUtil.countMark adds one for each mark.
        record.labels = 0
        viewModel.addInspectRecord(record)
    }

    /**
     * A null list shows no dialog and null topics are dropped; a tap only sets chosen, and the
     * topic changes only on confirm, so confirming without a tap keeps the current one.
     */
    private fun showTopicDialog(topics: List<Topic?>?) {
        val list = topics?.filterNotNull() ?: return
        val dialog = Dialog(this, R.style.topic_dialog_style)
        val binding = TopicSelectDialogBinding.inflate(layoutInflater)
        var chosen: Topic? = Constants.CURRENT_TOPIC
        val adapter = TopicSelectAdapter(R.layout.view_topic_select_item, list.toMutableList())
        adapter.setOnItemClickListener { _, _, position -> chosen = list[position] }
        binding.topicTagRecycleView.layoutManager = LinearLayoutManager(this)
        binding.topicTagRecycleView.adapter = adapter
        binding.topicTagConfirm.setOnClickListener {
            chosen?.let {
                Constants.CURRENT_TOPIC = it
                viewBinding.mainTopic.text = it.name
            }
            dialog.dismiss()
        }
        dialog.setContentView(binding.root)
        dialog.show()
    }

    /**
     * 开始录制视频（记录已在服务端创建）
     */
    fun takeVideo() {
        mLocalVideoPath = FileUtil.genVideoFilePath()
        // The parent folder is created before the encoder writes the file.
        File(mLocalVideoPath!!).parentFile?.mkdirs()
        viewModel.getSurfaceCallback(this).startRecord(mLocalVideoPath!!, encoderListener)
        // The counter restarts at zero for each new recording.
        recordTimeLong = 0
        refreshTimerView()
        serviceBinder?.startLocation()
        viewBinding.mainSuspend.visibility = View.VISIBLE
        viewBinding.mainMark.visibility = View.VISIBLE
        // The topic cannot change once a recording has started.
        viewBinding.mainTopic.isEnabled = false
    }

    private fun endRecord() {
        // Stopping the timer first freezes recordTimeLong at the recorded length.
        timer?.cancel()
        viewModel.getSurfaceCallback(this).stopRecord()
        serviceBinder?.stopLocation()
        forceCallback = true
        showLoading()
        runOnUiThread(EndRecordAndDialogTipRunnable(this))
    }

    /**
     * 恢复未录制时的按钮状态
     */
    fun reSetButton() {
        viewBinding.mainSuspend.visibility = View.GONE
        viewBinding.mainMark.visibility = View.GONE
        viewBinding.mainRecordSpeaking.visibility = View.GONE
        viewBinding.cameraCaptureTipsLeft.visibility = View.GONE
        viewBinding.mainTopic.isEnabled = true
    }

    /**
     * 每秒累加录制时长并刷新显示
     */
    fun refreshTimerView() {
        // Cancelling the old timer keeps two timers from counting at once. Ticks run on the Timer
        // thread and the view update is posted to the UI thread. The first tick comes 1000 ms
        // after the call: paused at 12 s and resumed, the display reads 13 one second later. From
        // 2700 s, which is 45 min, the tip stays shown.
        timer?.cancel()
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    recordTimeLong++
                    runOnUiThread {
                        viewBinding.mainRecordTime.text = TimeUtil.formatTime(recordTimeLong)
                        if (recordTimeLong >= 45 * 60) {
                            viewBinding.mainRecord45minTips.visibility = View.VISIBLE
                        }
                    }
                }
            }, 1000, 1000)
        }
    }

    fun suspendRecordClick() {
        // The timer stops so paused time is not counted.
        timer?.cancel()
        viewModel.getSurfaceCallback(this).suspendRecord()
        serviceBinder?.stopLocation()
        // RecordUtil gets the seconds so far, and its result replaces inspectRecord.
        inspectRecord = RecordUtil.recordSuspend(inspectRecord, recordTimeLong)
    }

    fun continueRecord() {
        RecordUtil.continueRecording()
        refreshTimerView()
        viewModel.getSurfaceCallback(this).continueRecord()
        serviceBinder?.startLocation()
    }

    /**
     * 拍照标记：截取当前画面，保存并上传后生成标记
     */
    fun markRecord() {
        // The processing label is hidden again when addMarkLiveData fires.
        viewBinding.mainRecordSpeaking.text = getString(R.string.mark_processing)
        viewBinding.mainRecordSpeaking.visibility = View.VISIBLE
        val listener = MarkRecordPictureListener(this)
        viewModel.getSurfaceCallback(this).takePicture(object : IMediaEngine.TakePicture {
            override fun onTakePicture(bitmap: Bitmap?) {
                val file = File(FileUtil.filePath(), "Mark/" + FileUtil.fileName() + ".jpg")
                try {
                    file.parentFile?.mkdirs()
                    // A null bitmap throws inside the try and is reported like a failed write,
                    // with both values null.
                    FileOutputStream(file).use { bitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                } catch (e: Exception) {
                    listener.onPictureTake(null, null)
                    return
                }
                UploadUtil.upload(file.absolutePath, null, object : UploadUtil.OnUploadsListener {
                    override fun onUploadSuccess(url: String?, objectKey: String?) {
                        listener.onPictureTake(file.absolutePath, url)
                    }

                    override fun onUploadError(msg: String?) {
                        // A failed upload still passes the local path, so the mark can keep the
                        // picture.
                        listener.onPictureTake(file.absolutePath, null)
                    }
                })
            }
        })
    }

    /**
     * 语音标记开始
     */
    fun startMarkAudio() {
        // Taken from the recording counter, so marks share the video's time base.
        markStartTime = recordTimeLong
        viewBinding.mainRecordSpeaking.text = getString(R.string.inspection_speaking)
        viewBinding.mainRecordSpeaking.visibility = View.VISIBLE
    }

    /**
     * 语音标记结束
     */
    fun longPressedVoiceMarkEnd() {
        // Clearing the text makes the touch listener's check fail, so a second ACTION_UP does not
        // end the mark again. A press at 30 s and release at 37 s makes a voice mark from 30 to 37
        // that MarkUtil queues until generateAudioForMarks.
        viewBinding.mainRecordSpeaking.text = ""
        viewBinding.mainRecordSpeaking.visibility = View.GONE
        MarkUtil.voiceMark(inspectRecord, markStartTime, recordTimeLong)?.let { viewModel.addMarkRecord(it) }
    }
}

/**
 * These extensions expose TAG, viewModel and viewBinding to code outside the class.
 */
fun InspectionMainActivity.getTAG(): String = TAG

fun InspectionMainActivity.getViewModel(): InspectVM = viewModel

/**
 * The cast is unchecked, so the caller's chosen B is not verified here and a wrong type fails
 * where the value is used.
 */
@Suppress("UNCHECKED_CAST")
fun <B> InspectionMainActivity.getViewBinding(): B = viewBinding as B
