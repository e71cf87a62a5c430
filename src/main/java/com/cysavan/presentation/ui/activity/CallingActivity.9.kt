package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.RecyclerViewMultiClickListener
import com.cysavan.presentation.navigation.BackHandlerHelper
import com.cysavan.presentation.ui.adapter.AvatarAdapter
import com.cysavan.presentation.ui.adapter.DevicesListAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.InCallViewModel
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.VerticalLayoutManager
import com.cysavan.presentation.ui.widget.media.SlamLayout
import com.cysavan.presentation.utils.GlideEngine
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.mediaEngine.HiPlugin
import com.cysavan.publiclib.mediaEngine.USBCameraEngine
import com.cysavan.publiclib.mediaEngine.interfaces.ICameraEngine
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.Luban
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import me.jessyan.autosize.internal.CancelAdapt
import java.io.File

class CallingActivity : BaseActivity(),CancelAdapt {


    /**
     * 当前会话状态
     */
    private var mControlMode: Int? = null

    @Volatile
    private var enterAnimationFlag: Boolean = false

    @Volatile
    private var exitAnimationFlag: Boolean = false

    private var isCanOpenUsbCamera: Boolean = false

    private var isFullscreenMode: Boolean = false

    private var isCanFocus: Boolean = true

    /**
     * 打开相册选择图片
     */
    fun sendImageMessage() {
        // The album is started with request code 666, which onActivityResult handles.
        EasyPhotos.createAlbum(this, false, GlideEngine.getInstance()) // 参数说明：上下文，是否显示相机按钮，配置Glide为图片加载引擎
                .setCleanMenu(false)
                .setPuzzleMenu(false).start(666)
    }

    private lateinit var mViewModel: InCallViewModel

    private lateinit var avatarAdapter: AvatarAdapter
    private var devicesAdapter: DevicesListAdapter? = null
    private var lyDevices: View? = null
    private var imgDevicesClose: ImageView? = null
    private var recyclerDevices: RecyclerView? = null

    override fun onBackPressed() {
        XLog.i(c(),"onBackPressed: ")
        if (!BackHandlerHelper.handleBackPress(this)) {
            // Back does not finish the activity. The task goes to the background, so the call
            // keeps running, and the toast tells the user this.
            moveTaskToBack(true)
            ToastUtils.show(R.string.label_backstage)
        }
    }

    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 444 returns a file path in the "path" extra. It is sent only when that extra is
            // present.
            444 -> {


                if (resultCode == Activity.RESULT_OK) {  //获取文件并发送消息
                    val filePath = data?.getStringExtra("path")
                    XLog.i(c(), "filePath: %s", filePath)
                    filePath?.let {
                        this.sendFile(filePath)
                    }
                }
            }

            // 666 is the request code used by sendImageMessage. Only the first selected photo is
            // sent, after Luban compresses it.
            666 -> {
                if (resultCode == RESULT_OK) {  //获取文件并发送消息
                    val selectPhotos = data!!
                            .getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS)!!
                    XLog.i(c(), "imgPath: %s", selectPhotos[0].uri)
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


        // 333 returns the invited user ids. An empty list sends no invitation.
        if (requestCode == 333) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val invitedContactIds = data.getSerializableExtra("inviteUserIds") as ArrayList<Long>
                if (invitedContactIds.size > 0) {
                    XLog.i(c(), "invitedContactIds.size= %d", invitedContactIds.size)
                    invitedContactIds.forEach { id ->
                        XLog.i(c(), "invitedContactIds.id= %d", id)
                    }
                    mViewModel.inviteUsers(invitedContactIds.toLongArray())
                }
            }
        }


    }


    private fun showDeviceDialog() {

        // The adapter doubles as an "already built" marker: a ViewStub can be inflated only once,
        // so the views and listeners are set up on the first call only and reused after.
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
                            // Positions 0 and 1 are taken as the back and front cameras. Any later
                            // entry counts as external, and focus is turned off for it.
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
                            hideDeviceDialog()
                            // The icon and focus flag above are already switched and the list
                            // hidden before this check, so a refused USB camera still leaves the
                            // external icon showing.
                            if (devicesAdapter!!.data[position] is USBCameraEngine && !isCanOpenUsbCamera){
                                ToastUtils.show(R.string.usb_camera_unavailable)
                                return
                            }
                            mViewModel.switchCamera(devicesAdapter!!.data[position] as ICameraEngine)
                        }
                    }))

        }
        lyDevices!!.visibility = View.VISIBLE
        // The list is refreshed on every show, although its data was loaded only at creation.
        devicesAdapter!!.notifyDataSetChanged()
    }

    private fun hideDeviceDialog() {
        // Assumes showDeviceDialog has run first; before that lyDevices is still null.
        lyDevices!!.visibility = View.GONE
    }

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
                // Only the view's plain tag is read here, not the R.id.visible_flag tag; a view
                // whose plain tag is true keeps its current visibility and just plays the
                // animation.
                if (b!!.tag == null || !(b.tag as Boolean)) {
                    b.visibility = View.VISIBLE
                }
                // The reverse-camera button is hidden as soon as any enter animation starts;
                // showFloatCtrlView brings it back 1000 ms later, after the slide-ins.
                findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility = View.GONE
            }
        })
        b!!.startAnimation(enterAnimation)
    }

    private fun executeExitAnimations(b: View?, animationId: Int) {
        val exitAnimation = AnimationUtils.loadAnimation(this, animationId)
        exitAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            // The view is set GONE only when the animation ends, so it stays visible during the
            // slide-out.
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

    private fun hideFloatCtrlView(showReverseCamera: Boolean) {
        XLog.e(c(), "hideFloatLayout %s", enterAnimationFlag)
        // Hiding is skipped while any enter animation is still running, so a show and a hide never
        // animate the same views at once.
        if (enterAnimationFlag) return
        run {
            executeExitAnimations(findViewById<HiAlphaImageButton>(R.id.btn_invite), R.anim.slide_top_fade_out)
            executeExitAnimations(findViewById<RecyclerView>(R.id.recycler_view), R.anim.slide_top_fade_out)
            executeExitAnimations(findViewById<ConstraintLayout>(R.id.cl_incall_actionbar), R.anim.slide_bottom_fade_out)
            executeExitAnimations(findViewById<ConstraintLayout>(R.id.cl_incall_toolbar), R.anim.slide_right_fade_out)
            if (showReverseCamera) {
                // The 200 ms delay lets the button stay on screen briefly while the exit
                // animations begin, instead of vanishing first.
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
        XLog.e(c(), "showFloatLayout %s", exitAnimationFlag)
        // The mirror of the guard in hideFloatCtrlView: while an exit animation runs, a show
        // request is dropped rather than queued.
        if (!exitAnimationFlag) {
            // The invite button comes back only if updateInviteButtonState last marked it visible
            // through R.id.visible_flag; with five or more avatars, or in full screen, it stays
            // hidden.
            if (findViewById<HiAlphaImageButton>(R.id.btn_invite).getTag(R.id.visible_flag) != null && findViewById<HiAlphaImageButton>(R.id.btn_invite).getTag(R.id.visible_flag) == true) {
                executeEnterAnimations(findViewById<HiAlphaImageButton>(R.id.btn_invite), R.anim.slide_top_fade_in)
            }
            executeEnterAnimations(findViewById<RecyclerView>(R.id.recycler_view), R.anim.slide_top_fade_in)
            executeEnterAnimations(findViewById<ConstraintLayout>(R.id.cl_incall_actionbar), R.anim.slide_bottom_fade_in)
            executeEnterAnimations(findViewById<ConstraintLayout>(R.id.cl_incall_toolbar), R.anim.slide_right_fade_in)
            if (showReverseCamera) findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).postDelayed({
                findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).setTag(R.id.visible_flag, true)
                findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility = View.VISIBLE
            }, 1000)
        }
    }

    private fun updateInviteButtonState() {
        // Invite is offered only while fewer than 6 avatars are shown (for example 5 shows it, 6
        // hides it) and never in full-screen mode. The flag is kept in step with visibility for
        // showFloatCtrlView.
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
        // Clearing the mode before leaving lets a new control session start. The message-list hide
        // timer, stopped when the mode was entered, is restarted.
        mControlMode = null
        exitSlamMode(true)
        resetHideMessageListTimer()

    }

    private fun responseEnterSlamMode(ctrlResult: CtrlResult<String>) {
        showProgressBar(false)
        // The message list is kept from auto-hiding while the mode is active. The exit handlers
        // restart the timer.
        stopHideMessageListTimer()
        enterFullScreen(ctrlResult.btCtrlId)
        // This user is the controlling party when the control id in the result equals this
        // account's own user id.
        enterSlamMode( ctrlResult.btCtrlId == LeiaBoxEngine.getInstance().accountManager().userInfo.userID)
        initSlamView(ctrlResult)
    }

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
        // The last saved board image is loaded from a fixed file name in the channel directory as
        // the whiteboard background.
        val backGroundFileName: String = LeiaBoxEngine.getInstance().settingManager().channelDir + File.separator + "last_exit_save_filename.jpg"
        val savePic = (File(backGroundFileName))
        // The authority is the package name plus ".fileprovider". It must match the provider
        // declared for this app, or getUriForFile throws.
        val uriForFile = FileProvider.getUriForFile(this, this.getApplicationContext()
                .getPackageName() + ".fileprovider", savePic);
        loadLatestBoardBitmap(uriForFile)
    }


    private fun responseExitFreezeMode() {
        mControlMode = null
        exitFreezeMode(true)
        resetHideMessageListTimer()

    }

}
