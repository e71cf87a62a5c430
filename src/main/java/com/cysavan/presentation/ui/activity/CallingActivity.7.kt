package com.cysavan.presentation.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Point
import android.os.Handler
import android.os.Message
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.adapter.GridVideoAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.InCallViewModel
import com.cysavan.presentation.ui.widget.FocusImageView
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.publiclib.entity.media.VideoView
import com.cysavan.publiclib.mediaEngine.MediaViewHolder
import com.cysavan.publiclib.mediaEngine.interfaces.ICameraEngine
import com.cysavan.publiclib.utils.SoundPlayUtil
import me.jessyan.autosize.internal.CancelAdapt
import kotlin.math.abs

class CallingActivity : BaseActivity(), CancelAdapt {

    private lateinit var gridVideoAdapter: GridVideoAdapter
    private var isFullscreenMode = false
    private var lastSpan = 0f
    private lateinit var mViewModel: InCallViewModel
    private var isCanFocus = true
    /**
     * Message 103 is the delayed signal that hides the message list; it is sent by
     * resetHideMessageListTimer and cancelled by both timer methods.
     */
    private val mWeakHandler = Handler(Handler.Callback {
        when (it.what) {
            // Message List Timer
            103 -> {
                readyHideMessageList()
            }
        }
        true
    })

    @SuppressLint("ClickableViewAccessibility")
    private fun addVideoView(userId:Long) {
        // Adding the same user twice is ignored, so the grid holds at most one view per user.
        if (gridVideoAdapter.userInfoList.contains(userId)) return

        val videoView: VideoView = MediaViewHolder.getInstance().mediaView.addVideoView(userId).apply {
            scaleGestureDetector = ScaleGestureDetector(this@CallingActivity, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    XLog.i(TAG, "onScale")
                    // Zoom and focus apply only when exactly one video is in the grid, so
                    // userInfoList[0] is the shown user.
                    if (gridVideoAdapter.itemCount == 1 && isCanFocus) {
                        // Zoom fires only after the pinch span moves more than minScaleDistance
                        // since the last step, so one pinch gives a few discrete zoom steps
                        // instead of one per touch event; each step is always -1 or +1 regardless
                        // of how far the fingers move.
                        if (abs(detector.currentSpan - lastSpan) > minScaleDistance) {
                            lastSpan = detector.currentSpan
                            val targetId = gridVideoAdapter.userInfoList[0].toLong()
                            // The local user's own camera is zoomed through handleZoom; any other
                            // participant is zoomed remotely by id.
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
                    // Returning false keeps the detector's scale baseline, unlike the fullscreen
                    // listener, which returns true.
                    return false
                }
            })
            gestureDetector = GestureDetectorCompat(this@CallingActivity, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    XLog.i(TAG, "onSingleTapConfirmed")
                    if (gridVideoAdapter.itemCount == 1 && isCanFocus) {
                        val focusId = gridVideoAdapter.userInfoList[0].toLong()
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

                override fun onDoubleTap(e: MotionEvent?): Boolean {
                    XLog.i(TAG, "onDoubleTap")
                    if (MediaViewHolder.getInstance().isInFullScreen) {
                        exitFullScreen()
                    } else {
                        enterFullScreen(id)
                    }
                    return super.onDoubleTap(e)
                }
            })
            view.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
            // The view may still be attached to a previous container; a view can have only one
            // parent, so adding it to the adapter would throw without detaching it first.
            if (view.parent != null) (view.parent as ViewGroup).removeAllViews()
        }

        gridVideoAdapter.add(videoView.view, userId)
        updateMarkOrFreezeStatus()
    }

    private fun removeVideoView(userId: Long) {
        // exit from fullscreen mode if the removed user is the one shown in fullscreen
        if (MediaViewHolder.getInstance().fullScreenId == userId) {
            exitFullScreen()
        }

        if (!gridVideoAdapter.userInfoList.contains(userId)) return
        MediaViewHolder.getInstance().mediaView.removeVideoView(userId)

        gridVideoAdapter.remove(userId)
        updateMarkOrFreezeStatus()
    }

    private fun updateMarkOrFreezeStatus(){
        // Mark and Right Zoom button for camera
        if (gridVideoAdapter.userInfoList.size == 1 || MediaViewHolder.getInstance().isInFullScreen) {
            mViewModel.cameraFullScreenData.postValue(true)
        } else {
            mViewModel.cameraFullScreenData.postValue(false)
        }

        // Fullscreen mode here means the toolbar is hidden, which is separate from the
        // single-video fullscreen of MediaViewHolder; the button icon follows the toolbar state.
        val mode = findViewById<ConstraintLayout>(R.id.cl_incall_toolbar).visibility == View.GONE
        isFullscreenMode = mode

        if (isFullscreenMode) {
            findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).setBackgroundResource(R.drawable.icon_minimize)
        } else {
            findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).setBackgroundResource(R.drawable.icon_maximize)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun enterFullScreen(userId: Long) {
        // Switching from one fullscreen user to another first exits the current one; asking for
        // the same user again does nothing.
        if (MediaViewHolder.getInstance().isInFullScreen) {
            if (MediaViewHolder.getInstance().fullScreenId == userId) return
            exitFullScreen()
        }
        XLog.i(TAG, "enterFullScreen: $userId")
        val videoView: VideoView = MediaViewHolder.getInstance().enterFullScreen(userId).apply {
            scaleGestureDetector = ScaleGestureDetector(this@CallingActivity, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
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
                    // Returning true resets the detector's scale baseline each event, so
                    // scaleFactor reflects only the latest movement.
                    return true
                }
            })
            gestureDetector = GestureDetectorCompat(this@CallingActivity, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    XLog.i(TAG, "onSingleTapConfirmed")
                    if (isCanFocus) {
                        val focusId = MediaViewHolder.getInstance().fullScreenId
                        // In fullscreen the focus indicator is shown before the own-camera check,
                        // so it appears for both local and remote focus.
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
            })
        }

        findViewById<RecyclerView>(R.id.recycler_video).visibility = View.GONE
        findViewById<CardView>(R.id.fl_full_screen).visibility = View.VISIBLE
        findViewById<TextView>(R.id.txt_video_name)?.apply {
            this.text = if (userId == LeiaBoxEngine.getInstance().callManager().selfUserId) getString(R.string.label_voip_me) else LeiaBoxEngine.getInstance().contactManager().getContactInfo(userId).name
        }

        // The view is detached from its grid cell before going into the fullscreen card, since a
        // view can have only one parent.
        if (videoView.view.parent != null) (videoView.view.parent as ViewGroup).removeView(videoView.view)
        // Index 0 puts the video below the card's other children, and exitFullScreen removes child
        // 0 to take it out again.
        findViewById<CardView>(R.id.fl_full_screen).addView(videoView.view,
                0)
        findViewById<CardView>(R.id.fl_full_screen).radius = 0.0f
        // Negative elevation and zero radius keep the fullscreen card flat and square behind the
        // overlay controls.
        findViewById<CardView>(R.id.fl_full_screen).z = -1f
        updateMarkOrFreezeStatus()
    }

    private fun exitFullScreen() {
        // Returns early when not in fullscreen, so calling it twice is harmless.
        if (!MediaViewHolder.getInstance().isInFullScreen) return
        if (findViewById<CardView>(R.id.fl_full_screen).getChildAt(0) != null) findViewById<CardView>(R.id.fl_full_screen).removeViewAt(0)
        findViewById<CardView>(R.id.fl_full_screen).visibility = View.GONE
        // The video view is removed from the card before MediaViewHolder leaves fullscreen.
        MediaViewHolder.getInstance().exitFullScreen()
        findViewById<RecyclerView>(R.id.recycler_video).visibility = View.VISIBLE
        updateMarkOrFreezeStatus()
    }

    private fun gotoMainActivity(delayMills: Int) {
        XLog.i(TAG, "gotoMainActivity: ")
        SoundPlayUtil.getInstance(applicationContext).playEndCallSound()
        // The end-call sound starts and the finish is scheduled before the broadcast, so receivers
        // learn of the end while the activity is still closing.
        finishedDelay(delayMills)
        val intent = Intent("miriren.broadcast.receive_end_call.action")
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    private fun resetHideMessageListTimer() {
        XLog.i(TAG, "resetHideMessageListTimer")
        // Any pending hide is cancelled first, so each call restarts the 10 s countdown instead of
        // stacking messages.
        mWeakHandler.removeMessages(103)
        // The list fades back to full opacity over 500 ms before the new countdown begins.
        findViewById<ListView>(R.id.list_message).animate().alpha(1f).setDuration(500).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Safe call because the view may be gone if the activity closed during the
                // animation.
                findViewById<ListView>(R.id.list_message)?.apply {
                    visibility = View.VISIBLE
                }
            }
        })
        val mes = Message()
        mes.what = 103
        // Hides the message list 10000 ms (10 s) after the last reset.
        mWeakHandler.sendMessageDelayed(mes, 10000)
    }
    private fun stopHideMessageListTimer() {
        XLog.i(TAG, "stopHideMessageListTimer")
        mWeakHandler.removeMessages(103)
        // Stopping the timer hides the list at once instead of waiting for the delay.
        readyHideMessageList()
    }
}
