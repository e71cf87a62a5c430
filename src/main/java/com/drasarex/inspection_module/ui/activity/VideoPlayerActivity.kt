/*
 * Plays a local video file, whose path arrives in the launching intent, with a seek bar and two
 * time labels. Two timers post messages to a handler: what 100 every 200 ms and what 200 every
 * second. The handler redraws the bar from the player position and the current-time label from a
 * counter. The prepared listener records the duration, starts playback and starts both timers.
 * Releasing the seek bar and tapping play restart them, pause cancels only the clock timer, and
 * completion and destroy cancel both.
 */
package com.drasarex.inspection_module.ui.activity

import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.SeekBar

import com.drasarex.inspection_module.databinding.ActivityVideoPlayerBinding
import com.drasarex.inspection_module.model.InspectVM
import com.drasarex.inspection_module.utils.TimeUtil
import com.cysavan.publiclib.toast.ToastUtils
import com.telrevo.basic.utils.FileUtils

import java.lang.ref.WeakReference
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import kotlin.math.min

class VideoPlayerActivity : BaseVMActivity<ActivityVideoPlayerBinding, InspectVM>(),
    SeekBar.OnSeekBarChangeListener {
    /**
     * Created in initView and holds the activity only weakly, so handleMessage returns early once
     * the activity has been collected.
     */
    private var progressHandler: ProgressHandler? = null

    //总长度，单位为毫秒
    private var mTotalTimeMilis = 0

    //正在播放的位置，单位为毫秒
    private var currentPlayTime: Long = 0

    //seekbar拖动变化，暂时记录；
    private var playTime = 0

    //进度条的timer;
    private var progressTimer: Timer? = null

    //播放时间的timer;
    private var playTimeTimer: Timer? = null

    override fun generatorViewBinding(): ActivityVideoPlayerBinding = ActivityVideoPlayerBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<InspectVM> = InspectVM::class.java

    override fun initData() {
        val videoPath = intent.getStringExtra(KEY_VIDEO_PATH)
        // When the file is missing, only a toast is shown and no path is set on the player.
        if (FileUtils.isFileExist(videoPath)) {
            viewBinding.videoPlayer.setVideoPath(videoPath)
        } else {
            ToastUtils.show("本地视频不存在")
        }
    }

    override fun initView() {
        viewBinding.videoPlayerPlaySeekbar.setOnSeekBarChangeListener(this)
        progressTimer = Timer()
        progressHandler = ProgressHandler(WeakReference(this))
        viewBinding.videoPlayer.setOnCompletionListener {
            // Completion forces the bar to full and the label to the total duration. It resets the
            // counter to 0 so a later play counts up from the start.
            viewBinding.videoPlayerPlaySeekbar.progress = 100
            currentPlayTime = 0
            viewBinding.videoPlayerPlayTimeCurrent.text = TimeUtil.formatTime(
                mTotalTimeMilis.toLong() / 1000
            )
            viewBinding.videoPlayerPlay.visibility = View.VISIBLE
            if (progressTimer !== null) progressTimer!!.cancel()
            if (playTimeTimer !== null) playTimeTimer!!.cancel()
        }
        //跟播放位置有关的变量放这里；
        viewBinding.videoPlayer.setOnPreparedListener { mediaPlayer ->
            viewBinding.videoPlayerPlayTimeCurrent.text = TimeUtil.formatTime(0)
            mTotalTimeMilis = mediaPlayer.duration
            // A negative duration reported by the player is clamped to 0, so the total label then
            // reads formatTime(0).
            if (mTotalTimeMilis <= 0) mTotalTimeMilis = 0
            viewBinding.videoPlayerPlayTimeTotal.text = TimeUtil.formatTime(
                mTotalTimeMilis.toLong() / 1000
            )
            mediaPlayer.start()
            displayPlayTime()
        }
    }

    fun onBackIconClick(view: View?) {
        onBackPressed()
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (playTimeTimer !== null) playTimeTimer!!.cancel()
        if (progressTimer !== null) progressTimer!!.cancel()
    }

    fun onPlayIconClick(view: View?) {
        viewBinding.videoPlayerPlay.visibility = View.GONE
        if (viewBinding.videoPlayer != null) viewBinding.videoPlayer.start()
        displayPlayTime()
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Maps the percentage to milliseconds: progress 25 with a total of 80000 gives 0.25 *
        // 80000 = 20000. fromUser is ignored, so the handler's own bar updates rewrite playTime as
        // well.
        playTime = (progress / 100.0f * mTotalTimeMilis).toInt()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        viewBinding.videoPlayer.pause()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        viewBinding.videoPlayer.seekTo(playTime)
        // Resyncs the second counter with the new position so the label continues from the seek
        // target.
        currentPlayTime = playTime.toLong()
        viewBinding.videoPlayerPlayTimeCurrent.text = TimeUtil.formatTime(
            currentPlayTime / 1000
        )
        viewBinding.videoPlayer.start()
        displayPlayTime()
        viewBinding.videoPlayerPlay.visibility = View.GONE
    }

    fun onVideoPauseClick(view: View?) {
        viewBinding.videoPlayerPlay.visibility = View.VISIBLE
        if (viewBinding.videoPlayer != null) {
            viewBinding.videoPlayer.pause()
        }
        // Only the clock timer stops, so the counter freezes while the progress timer keeps
        // posting.
        if (playTimeTimer !== null) playTimeTimer!!.cancel()
    }

    class ProgressHandler constructor(
        var  activityWeakReference: WeakReference<VideoPlayerActivity>
    ) : Handler() {
        override fun handleMessage(msg: Message) {
            if (activityWeakReference.get() == null) return
            val activity = activityWeakReference.get()
            when (msg.what) {
                100 -> {
                    // Bar percentage is position over duration: 30000 of 120000 ms gives 25.
                    activity!!.viewBinding.videoPlayerPlaySeekbar.progress =
                            (activity.viewBinding.videoPlayer.currentPosition / activity.mTotalTimeMilis.toFloat() * 100).toInt()
                }
                200 -> {
                    // The counter is capped at the duration: a counter of 125000 with a total of
                    // 120000 shows formatTime(120).
                    activity!!.viewBinding.videoPlayerPlayTimeCurrent.setText(
                        TimeUtil.formatTime(min(
                                activity.currentPlayTime,
                                activity.mTotalTimeMilis.toLong()
                            ) / 1000)
                    )
                }
                else -> {}
            }
        }

    }

    //没隔一段时间自动给seekbar发送消息
    private fun displayPlayTime() {
        // A cancelled Timer cannot schedule again, so each call cancels the old one and builds a
        // new one, leaving only one timer of each kind running.
        if (progressTimer != null) progressTimer!!.cancel()
        progressTimer = Timer()
        val progressTask: TimerTask = object : TimerTask() {
            override fun run() {
                //通过handler来发送信息；修改进度条的位置，当前时间的位置；
                val message = Message.obtain()
                message.what = 100
                progressHandler!!.sendMessage(message)
            }
        }
        // Runs immediately, then every 200 ms.
        progressTimer!!.schedule(progressTask, Date(), 200)

        //计时，控制当前时间。修改当前的时间秒数显示；
        if (playTimeTimer != null) playTimeTimer!!.cancel()
        playTimeTimer = Timer()
        val playTimeTask: TimerTask = object : TimerTask() {
            override fun run() {
                val message = Message.obtain()
                message.what = 200
                // The counter advances one second per tick on the timer thread and does not read
                // the player's position.
                currentPlayTime = currentPlayTime + 1000
                progressHandler!!.sendMessage(message)
            }
        }
        // First tick comes one second after start, then one every second.
        playTimeTimer!!.scheduleAtFixedRate(playTimeTask, 1000, 1000)
    }

    companion object {
        private const val TAG = "VideoPlayerActivity"

        private const val KEY_VIDEO_URL = "KEY_VIDEO_URL"

        /**
         * Intent extra read by initData for the local file path.
         */
        private const val KEY_VIDEO_PATH = "KEY_VIDEO_PATH"
    }
}
