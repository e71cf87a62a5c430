package com.cysavan.presentation.ui.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.RecyclerViewMultiClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.adapter.AvatarAdapter
import com.cysavan.presentation.ui.adapter.GridVideoAdapter
import com.cysavan.presentation.ui.adapter.HorizontalLayoutManager
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.mediaEngine.MediaViewHolder
import com.cysavan.publiclib.widget.interpolator.FastOutLinearInInterpolator
import com.cysavan.publiclib.widget.interpolator.FastOutSlowInInterpolator
import me.jessyan.autosize.internal.CancelAdapt

class CallingActivity : BaseActivity(), CancelAdapt {
    private var isFullscreenMode: Boolean = true
    private val mAvatarClickListener = object :
        RecyclerViewMultiClickListener.SimpleOnItemClickListener() {
        override fun onItemClick(view: View, position: Int) {
            // Switching only happens when there is a controlled user and exactly one remote
            // stream. Position indexes memberlist directly, so the list must match what the avatar
            // list shows.
            if (getBeCtrlId() == 0L || MediaViewHolder.getInstance().remoteCount != 1) {
                return
            }
            MediaViewHolder.getInstance()
                .changeToFullScreen(avatarAdapter.memberlist[position].userId)
        }

    }
    private lateinit var avatarAdapter: AvatarAdapter
    private lateinit var gridVideoAdapter: GridVideoAdapter
    private var curTranslationX = -50F
    private var isAnimating = false
    private var mControlMode: Int? = null


    /**
     * While freeze runs, only the freeze button stays enabled, so the capture can be ended but no
     * other tool started.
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
        XLog.i(tag(), "enterWhiteboardMode")
        // control mode 1 is the whiteboard mode
        mControlMode = 1
        findViewById<ConstraintLayout>(R.id.cl_incall_toolbar).visibility = View.GONE
        findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).visibility = View.VISIBLE
        // The flag is set before toggleFullScreen, which reads it as its argument.
        isFullscreenMode = true
        toggleFullScreen(isFullscreenMode)
        // Full screen is forced on and its toggle hidden, so it cannot be left while drawing.
        findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).visibility = View.GONE
        enableWhiteboardRunning()
    }


    private fun exitWhiteboardMode(isExit: Boolean) {
        XLog.i(tag(), "exitWhiteboardMode isExit=%s", isExit)
        // The board is captured while the graffiti layout is still visible, before it is hidden
        // below.
        autoCaptureLatestBoardImage()
        findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).visibility = View.GONE
        findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).visibility = View.VISIBLE
        isFullscreenMode = false
        toggleFullScreen(isFullscreenMode)
        // On exit, a controlled user above 0 gets every tool back. Without one, only the
        // whiteboard stays usable.
        if (isExit) {
            //退出状态
            if (getBeCtrlId() > 0) {
                enableSlamMarkFreezeWhiteOperation()
            } else {
                enableWhiteBoardOperation()
            }
        } else {
            //保持白板状态
            enableWhiteboardRunning()
        }
    }


    /**
     * Like the freeze-running state, but only the whiteboard button remains active.
     */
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
     * Unlike the running state, the whiteboard uses its enable icon, showing it can be started.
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

    private fun loadLatestBoardBitmap(imageUrl: Uri?) {
        // Drawn strokes are cleared first so old marks never sit over the new board image.
        findViewById<GraffitiLayout>(R.id.ly_graffiti).onRemoveAll()
        // Memory and disk caches are both skipped, so reloading the same Uri always fetches fresh
        // content.
        Glide.with(this)
            .load(imageUrl)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(findViewById<ImageView>(R.id.img_receive))
    }

    private fun workbenchEnterAnimation() {
        // isAnimating is only set in onAnimationStart, so this guard only blocks calls made while
        // a slide is running.
        if (isAnimating) return
        // Both containers are made visible before the slide starts, so the panel is seen entering
        // from off-screen.
        findViewById<LinearLayout>(R.id.rl_workspace).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.incall_workspace).visibility = View.VISIBLE
        // The panel slides left by 500 px to its resting offset. With curTranslationX = -50 it
        // moves from 450 to -50 over 500 ms.
        val objXAnimator = ObjectAnimator.ofFloat(
            findViewById<ConstraintLayout>(R.id.incall_workspace), "translationX",
            curTranslationX + 500,
            curTranslationX
        )
        // Y animates from 0 to 0, which pins the panel vertically for the whole slide.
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
                // Camera status is posted as false only once the panel is fully in place. A
                // cancelled slide never posts it.
                mViewModel.cameraStatusData.postValue(false)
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


    private fun workbenchExitAnimation() {
        if (isAnimating) return
        // This mirrors the enter slide, from -50 out to 450 with the default offset.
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
                // The tag is compared with true, so a missing or non-Boolean tag leaves the camera
                // status unposted.
                if (findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).getTag(R.id.visible_flag) == true) {
                    mViewModel.cameraStatusData.postValue(true)
                }
                // The workspace is hidden only after the slide ends. A cancelled exit leaves it
                // visible.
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
        XLog.i(tag(), "chooseFromAlbum: ")
        Navigator.navigateToFilePicker(this)
    }

    /**
     * Returns the user id whose video is controlled, or 0 when there is none. In full screen it is
     * the full-screen id; otherwise it is the only entry of the video grid, and 0 when the grid is
     * empty or holds more than one user.
     */
    private fun getBeCtrlId(): Long {
        var ctrlId = 0L
        val mediaViewHolder = MediaViewHolder.getInstance()
        if (mediaViewHolder.isInFullScreen == true) {
            ctrlId = mediaViewHolder.fullScreenId
        } else {
            if (gridVideoAdapter.userInfoList.size == 1) {
                ctrlId = gridVideoAdapter.userInfoList[0]
            }
        }
        return ctrlId

    }

    private fun initAvatarRecyclerView() {
        // The item touch listener reads avatarAdapter at click time, so the adapter must be
        // assigned here before any click can arrive.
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
        // The grid uses the layout manager owned by its adapter, so the adapter is built before
        // the manager is attached.
        findViewById<RecyclerView>(R.id.recycler_video).layoutManager = gridVideoAdapter.gridLayoutManager
        findViewById<RecyclerView>(R.id.recycler_video).adapter = gridVideoAdapter
        findViewById<RecyclerView>(R.id.recycler_video).itemAnimator = DefaultItemAnimator()
    }

}
