package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.proto.Sync
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.adapter.AvatarAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.InCallViewModel
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.presentation.ui.widget.media.PointerLayout
import com.cysavan.presentation.ui.widget.media.SlamLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.jessyan.autosize.internal.CancelAdapt

@SuppressLint("UseCompatLoadingForDrawables", "AddTrace")
class CallingActivity : BaseActivity(), CancelAdapt {

    private lateinit var avatarAdapter: AvatarAdapter

    private lateinit var mViewModel: InCallViewModel

    private var mControlMode: Int? = null

    override fun initView() {
        initAvatarRecyclerView()
        initMessageList()
        startTimeCount()
        launch {
            initButtonStateView()
        }
    }

    private var curTranslationX = 0F

    private suspend fun initButtonStateView(){
        // The translationX is read here, on the calling thread, before the work below is moved to
        // the IO dispatcher.
        curTranslationX = findViewById<ConstraintLayout>(R.id.incall_workspace).translationX
        withContext(Dispatchers.IO){
            initButtonStateView(this@CallingActivity)
        }
    }

    override fun initData() {
        // The view model must exist before the call session is set up and the channel entered,
        // because both calls below go through it.
        initViewModel()
        setMediaConfig(applicationContext)
        mViewModel.initCallSession(intent.extras)
        mViewModel.enterChannel(this, MyChannelStatusListener(this))
    }

    private fun loadChannelVideoView() {
        XLog.i(getClassTAG(), "loadChannelVideoView")
        val session = LeiaBoxEngine.getInstance().callManager().getSessionById(mViewModel.sessionId)
        // If no session matches the id, nothing is added and the invite button state is not
        // updated.
        session?.let {
            val data = it.channelUserData
            data.channelUserArrayList.forEach { user ->
                if (user.isVideoOpen) addVideoView(user.userID) else removeVideoView(user.userID)
                // A join message is posted for every user in the channel, whether their video is
                // open or not.
                sendMessage(
                    null,
                    String.format(
                        getString(R.string.board_message_user_join),
                        user.userName
                    ),
                    0
                )
            }
            // The avatars are filled before the invite button is refreshed, so the button state is
            // based on the current user list.
            avatarAdapter.addAllAvatar(data)
            updateInviteButtonState()
        }
    }

    private fun reloadChannelUser() {
        val session = LeiaBoxEngine.getInstance().callManager().getSessionById(mViewModel.sessionId)
        session?.let {
            val data = it.channelUserData
            // Unlike loadChannelVideoView, this only refreshes the avatars; it does not touch the
            // video views or post join messages.
            avatarAdapter.addAllAvatar(data)
        }
    }

    private fun initViewModel() {
        mViewModel = ViewModelProvider(this).get(InCallViewModel::class.java)
        // The view model is added as a lifecycle observer and also has onStart called directly
        // here.
        this.lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
    }

    override fun initListener() {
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
        findViewById<PointerLayout>(R.id.rl_pointer).setPointerListener(object :
            PointerLayout.PointerListener {
            //标记
            override fun onPoint(mark: Sync.CSync.SyncMarkNotify) {
                mViewModel.mark(mark)
            }

            //释放
            override fun onFree(isHost: Boolean) {
                // The host ends marking through the view model with id 0, while any other user
                // only leaves mark mode locally.
                if (isHost) {
                    mViewModel.switchMark(
                        false, 0L
                    )
                } else {
                    exitMarkMode(false)
                }
            }
        })
    }

    private fun registerGraffitiEventListener() {
        findViewById<GraffitiLayout>(R.id.ly_graffiti).setEventListener(object :
            GraffitiLayout.GraffitiEventListener {
            override fun onFree(mode: Int, isHost: Boolean) {
                // Mode 0 leaves freeze mode and mode 1 leaves whiteboard mode; any other mode does
                // nothing.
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
                mViewModel.draw(notify)
            }

            override fun onErase() {
                mViewModel.erase()
            }

            override fun onClear() {
                mViewModel.clear()
                // The received image is cleared only in control mode 1; with the mode unset (null)
                // or any other value, only the view model's clear runs.
                if (mControlMode != null && mControlMode == 1) {
                    Glide.with(this@CallingActivity)
                        .clear(findViewById<ImageView>(R.id.img_receive))
                }
            }

            override fun onExit(mode: Int) {
                // Same mode numbers as onFree: 0 turns freeze off, 1 turns the board off.
                when (mode) {
                    0 -> mViewModel.switchFreeze(
                        false, 0L, this@CallingActivity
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
     * Turns off slam, mark and freeze together, changing both the icon and isEnabled so the look
     * matches whether clicks work.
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

    private fun enableSlamMarkAndFreezeOperation() {
        // The slam button is not simply switched on like mark and freeze; its state is worked out
        // again from the media type and the controlled user's device.
        refreshSlamBtnState()
        findViewById<HiAlphaImageButton>(R.id.btn_mark)
            .setBackgroundResource(R.drawable.icon_mark_enable)
        findViewById<HiAlphaImageButton>(R.id.btn_freeze)
            .setBackgroundResource(R.drawable.icon_capture_enable)
        findViewById<HiAlphaImageButton>(R.id.btn_mark).isEnabled = true
        findViewById<HiAlphaImageButton>(R.id.btn_freeze).isEnabled = true
    }

    private fun refreshSlamBtnState() {
        val user = LeiaBoxEngine.getInstance().accountManager().configInfo
        //媒体类型不为3时不显示缆车按钮
        if (user.mediaType != 3) {
            findViewById<HiAlphaImageButton>(R.id.btn_slam).visibility = View.GONE
            return
        }

        //被控端为移动端或者pc端则可用 否则灰色
        val ctrl = getBeCtrlId()
        // The adapter's userIds and userInfoList are read by the same index, so both lists must
        // stay in the same order and length; -1 means the controlled user is not in the avatar
        // list.
        val p = avatarAdapter.userIds.indexOf(ctrl)
        // When the controlled user is not listed, the slam button is only disabled and its
        // background is left as it was.
        if (p == -1) {
            findViewById<HiAlphaImageButton>(R.id.btn_slam).isEnabled = false
            return
        }

        val user2 = avatarAdapter.userInfoList[p]
        // Only device types 1 and 2 get an enabled slam button; every other type gets the disabled
        // icon and is turned off.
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
}
