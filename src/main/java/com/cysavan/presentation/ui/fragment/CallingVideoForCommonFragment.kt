/*
 * Runs the in-call video screen. Channel members are mirrored into an avatar strip and a video
 * grid, and the collaboration modes keep their state in the shared
 * CallingForActivity.mControlMode. Tool clicks send requests through InCallViewModel, and peer
 * cooperation changes are turned into CtrlResult objects by processCooperationInfo.
 * CtrlDataObserver receives the results, enters or exits the matching mode and writes a line to
 * the message list. Entering a mode hides the toolbar, and most state changes end in
 * refreshOptionBtnState, which recomputes the five tool buttons. Message lines and the toolbar
 * auto-hide go through a main-looper handler.
 */
package com.cysavan.presentation.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ChannelUserStateInfo
import com.miriren.common.entity.proto.Enums
import com.miriren.common.entity.proto.Sync
import com.miriren.common.utils.XLog
import com.cysavan.mediaengine.engines.HiPlugin
import com.cysavan.mediaengine.MediaViewHolder
import com.cysavan.mediaengine.api.ICameraEngine
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.RecyclerViewMultiClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.activity.CallingForActivity
import com.cysavan.presentation.ui.activity.ElapsedTimeTickListener
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.ui.adapter.HorizontalLayoutManager
import com.cysavan.presentation.ui.adapter.MessageAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.viewmodel.InCallViewModel
import com.cysavan.presentation.ui.widget.HiAlphaImageTextButton
import com.cysavan.presentation.ui.widget.dialog.ControlDialog
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.presentation.ui.widget.media.PointerLayout
import com.cysavan.presentation.ui.widget.media.SlamLayout
import com.cysavan.presentation.utils.GlideEngine
import com.cysavan.publiclib.entity.MessageBean
import com.cysavan.publiclib.entity.media.ActionResult
import com.cysavan.publiclib.entity.reqresult.CtrlResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.preventRepeatedClick
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * 通话视频页：视频宫格、头像条、工具栏、工作台，以及冻结/白板/标注/缆车/屏幕共享五种协作模式。
 * 单人/多人通话直接使用，会议在其上加角色规则。
 * 协作模式见 CallingForActivity.mControlMode：0 无，1 冻结，2 白板，3 标注，4 缆车，5 屏幕共享。
 */
open class CallingVideoForCommonFragment : BaseLazyFragment(false) {

    /**
     * Fixed string rather than the class name, so subclasses keep this log tag and the analytics
     * page name from BaseFragment unless they override it again.
     */
    override var TAG: String = "CallingVideoForCommonFragment"

    /**
     * Scoped to the activity, so this fragment shares the instance with the calling activity and
     * with any other fragment that asks the same provider.
     */
    val viewModel: InCallViewModel by lazy {
        ViewModelProvider(requireActivity())[InCallViewModel::class.java]
    }

    val gridVideoAdapter by lazy(GridVideoAdapterFactory)
    val audioUserAdapter by lazy(AudioUserAdapterFactory)

    // 当前协作模式的控制结果，再次点击同一工具时用它重新进入
    var curModeCtrlResult: CtrlResult<String>? = null
    /**
     * enterMode sets this flag when a collaboration mode takes the screen, and each exit method
     * clears it.
     */
    var isFullscreenMode = false
    /**
     * True while a workbench slide runs. Both workbench animations and the toolbar auto-hide do
     * nothing while it is set.
     */
    var isAnimating = false
    /**
     * Resting translationX of the workspace, read once in initView. The slides move between this
     * value and a point 500 px to its right.
     */
    var curTranslationX = 0f
    var clickCount = 0
    // 屏幕共享是否是本端发起的
    var isSelfScreenShareRunning = false
    /**
     * Created in initData. Until then the safe calls in the avatar click listener simply do
     * nothing.
     */
    var controlDialog: ControlDialog? = null

    /**
     * Backs the message list. It is changed only in addMessage, which runs on the main thread
     * through mHandler and keeps at most 10 entries.
     */
    private val mMessages = ArrayList<MessageBean>()
    private var mMessageAdapter: MessageAdapter? = null
    /**
     * The handler holds this fragment only weakly, so queued messages do not keep a destroyed
     * fragment reachable.
     */
    private val mHandler = CallingHandler(this)
    /**
     * The flash state this side last requested. Each flash command flips it, and one flag is used
     * for every remote user.
     */
    private var isRemoteFlashLightOn = false

    /**
     * Handles ctrl_data, the one place where mode open and close results are acted on.
     */
    private val mCtrlObserver by lazy { CtrlDataObserver() }
    /**
     * Peer cooperation changes are not applied here. They are converted into CtrlResult objects so
     * that they take the same path as local results.
     */
    private val mCooperationObserver = Observer<EntityOuterClass.Entity.ChannelCooperationInfo> {
        it?.let { info -> processCooperationInfo(info) }
    }
    /**
     * Each draw event looks the graffiti view up again and is dropped when the fragment has no
     * view.
     */
    private val mDrawDataObserver = Observer<Sync.CSync.DrawDataWebNotify> {
        it?.let { notify -> view?.findViewById<GraffitiLayout>(R.id.ly_graffiti)?.onOnePath(notify) }
    }
    private val mDrawRevokeObserver = Observer<Sync.CSync.DrawDataArrayNotify> {
        it?.let { notify -> view?.findViewById<GraffitiLayout>(R.id.ly_graffiti)?.onRevoke(notify) }
    }
    /**
     * The payload is ignored: any clear notice, even a null one, wipes every path on the board.
     */
    private val mDrawClearObserver = Observer<Sync.CSync.DrawDataArrayNotify> {
        view?.findViewById<GraffitiLayout>(R.id.ly_graffiti)?.onRemoveAll()
    }
    private val mMarkObserver = Observer<Sync.CSync.SyncMarkNotify> {
        it?.let { mark -> view?.findViewById<PointerLayout>(R.id.rl_pointer)?.addPoint(mark) }
    }
    /**
     * Zoom notices go to the view model and not to a view.
     */
    private val mZoomObserver = Observer<Sync.CSync.CameraZoomNotify> {
        it?.let { notify -> viewModel.processCameraZoom(notify) }
    }
    /**
     * Any operation result hides the spinner and shows its description as an error line (type 2),
     * or an empty line when the description is null.
     */
    private val mOperationResultObserver = Observer<ActionResult> {
        it?.let { result ->
            showProgressBar(false)
            postSendMessage(null, result.description ?: "", 2)
        }
    }
    private val mChannelMsgObserver = Observer<EntityOuterClass.Entity.ChannelMsgInfo> {
        it?.let { msg -> processChannelMessage(msg) }
    }

    val avatarItemClickListener = object : RecyclerViewMultiClickListener.SimpleOnItemClickListener() {
        // Every tap first restarts the toolbar hide timer. The position guard drops taps that fall
        // outside the current list.
        override fun onItemClick(view: View?, position: Int) {
            scheduleHideFloatCtrlView()
            if (position < 0 || position >= audioUserAdapter.data.size) return
            val user = audioUserAdapter.data[position]
            // 只能控制通话中的其他成员
            if (user.isSelf || user.sessionState != 4) return
            controlDialog?.setChannelUserStateInfo(user)
            controlDialog?.show()
        }
    }

    /**
     * Acts on the current call session. With no session or no target user the click is dropped,
     * and the system bars are hidden again only when both exist.
     */
    val remoteControlDialogListener = ControlDialog.OnClickListener { type, info ->
        val session = LeiaBoxUtils.getCallManager().curCallSession ?: return@OnClickListener
        if (info == null) return@OnClickListener
        when (type) {
            Enums.RemoteControlType.RCFlashLight -> {
                // Flipped before the command is sent, so the flag follows the request and not a
                // confirmed remote state.
                isRemoteFlashLightOn = !isRemoteFlashLightOn
                session.switchLight(info.userID, isRemoteFlashLightOn)
            }
            Enums.RemoteControlType.RCCamera -> {
                // The target goes out as a JSON string, for example {"userId":"u1"} for user u1.
                session.switchRemoteCamera(JSONObject().put("userId", info.userID).toString())
            }
            Enums.RemoteControlType.RCHangUp -> {
                // Hang-up removes only this one member, by passing a single-id list to the view
                // model.
                viewModel.kickoffMember(arrayListOf(info.userID))
            }
            else -> {
            }
        }
        (requireActivity() as CallingForActivity).hideBottomUIMenu()
    }

    override val layoutId: Int
        get() = R.layout.fragment_incall_video

    override fun initView() {
        // Read before any slide runs, so both animations always use this resting position as their
        // origin.
        curTranslationX = requireView().findViewById<ConstraintLayout>(R.id.incall_workspace).translationX
        requireView().findViewById<TextView>(R.id.tv_room_title).text =
            getString(R.string.label_collaboration)
    }

    override fun initData() {
        initAvatarRecyclerView()
        initMessageList()
        // Stores a quality level on the activity. The camera button later passes
        // activity.mQualityLevel to switchCamera.
        setFluencyPreferred(SettingShared.isEnableFluencyPreferred(requireContext()))
        // Created once per view. Its choices are handled by remoteControlDialogListener.
        controlDialog = ControlDialog(context, remoteControlDialogListener)
        // For callType 1 every collaboration tool starts disabled until initTalkingMenuBtnState
        // recomputes them.
        if (viewModel.callType == 1) initCallingMenuBtnState()
    }

    /** The in-call messages are observed here, where the conference screen, with its own initListener, passes too. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered after the base chain has run the setup hooks, so the views and their
        // listeners exist before any bus value is handled.
        registerLiveDataObserver()
    }

    override fun initListener() {
        // Each registration looks its view up through requireView, so this must run after the view
        // exists, which BaseFragment ensures.
        registerOnClickListener()
        registerPointerEventListener()
        registerGraffitiEventListener()
        registerSlamEventListener()
    }

    private fun registerLiveDataObserver() {
        LiveDataBus.get("ctrl_data").observe(this, mCtrlObserver)
        LiveDataBus.get("channel_cooperation_mode_change").observe(this, mCooperationObserver)
        LiveDataBus.get("channel_notify_drawdata").observe(this, mDrawDataObserver)
        LiveDataBus.get("channel_notify_drawrevoke").observe(this, mDrawRevokeObserver)
        LiveDataBus.get("channel_notify_drawclear").observe(this, mDrawClearObserver)
        LiveDataBus.get("channel_notify_mark").observe(this, mMarkObserver)
        LiveDataBus.get("channel_notify_camera_zoom").observe(this, mZoomObserver)
        LiveDataBus.get("channel_operation_result").observe(this, mOperationResultObserver)
        LiveDataBus.get("channel_message_status_change").observe(this, mChannelMsgObserver)
    }

    open fun initAvatarRecyclerView() {
        // The avatar strip uses a multi-click touch listener instead of per-item click handlers.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = HorizontalLayoutManager(requireActivity())
            addOnItemTouchListener(
                RecyclerViewMultiClickListener(requireActivity(), this, avatarItemClickListener)
            )
            adapter = audioUserAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_video).apply {
            // The video grid takes its layout manager from its own adapter.
            layoutManager = gridVideoAdapter.getGridLayoutManager()
            adapter = gridVideoAdapter
        }
    }

    fun initMessageList() {
        // addMessage changes mMessages and then notifies this adapter.
        mMessageAdapter = MessageAdapter(requireContext())
        mMessageAdapter!!.setDatas(mMessages)
        requireView().findViewById<ListView>(R.id.list_message).adapter = mMessageAdapter
    }

    /**
     * 流畅优先时降低画质换取帧率
     */
    fun setFluencyPreferred(enable: Boolean) {
        MediaViewHolder.getInstance().mediaView?.let {
            XLog.i(TAG, "fluency preferred: %b", enable)
        }
        (requireActivity() as CallingForActivity).mQualityLevel =
            if (enable) 0 else SettingShared.getCallResolution(LeiaBoxUtils.getContext())
    }

    fun startTimeCount() {
        val chronometer = view?.findViewById<Chronometer>(R.id.chronometer_video) ?: return
        // Resetting the base to now makes the clock start from zero on each call.
        chronometer.base = SystemClock.elapsedRealtime()
        chronometer.onChronometerTickListener = ElapsedTimeTickListener
        chronometer.start()
    }

    // ---------------------------------------------------------------- 频道成员

    /**
     * 成员加入频道；isNew 为 true 时在消息列表提示
     */
    open fun joinChannelUser(info: ChannelUserStateInfo, isNew: Boolean) {
        // The list is re-sorted after every add so that avatar order stays consistent.
        audioUserAdapter.addAvatar(info)
        reOrderUserList()
        // Only new, named members other than yourself produce a join line. A reload with isNew
        // false adds nothing.
        if (isNew && !info.isSelf && info.userName.isNotEmpty()) {
            postSendMessage(null, String.format(getString(R.string.board_message_user_join), info.userName), 0)
        }
    }

    fun loadChannelVideoView(info: ChannelUserStateInfo) {
        // A user gets a grid tile only in session state 4 with video open. Any other case removes
        // the tile, which does nothing for a user that has none.
        if (info.sessionState == 4 && info.isVideoOpen) addVideoView(info) else removeVideoView(info)
    }

    fun addAllAvatar(channelUserData: EntityOuterClass.Entity.ChannelUserData) {
        // Bulk load of the avatars. It posts no join lines.
        audioUserAdapter.addAllAvatar(channelUserData)
        reOrderUserList()
    }

    open fun updateChannelUser(info: ChannelUserStateInfo) {
        // In state 4 the avatar is updated and then added. Otherwise it is removed. The tile,
        // order and tool buttons follow, because a grid change can enable or disable tools.
        if (info.sessionState == 4) {
            audioUserAdapter.updateAvatar(info)
            audioUserAdapter.addAvatar(info)
        } else {
            audioUserAdapter.removeAvatar(info)
        }
        loadChannelVideoView(info)
        reOrderUserList()
        refreshOptionBtnState()
    }

    open fun quitChannelUser(info: ChannelUserStateInfo) {
        audioUserAdapter.removeAvatar(info)
        removeVideoView(info)
        reOrderUserList()
        if (info.userName.isNotEmpty()) {
            postSendMessage(null, String.format(getString(R.string.board_message_user_leave), info.userName), 0)
        }
        // 被控的人离开时退出当前协作模式
        if (CallingForActivity.mControlMode in 1..4 && getCurrentModeBeCtrlId() == info.userID) {
            exitCurrentMode()
        }
    }

    private fun addVideoView(info: ChannelUserStateInfo) {
        // Needs the media view. A user already in the grid only has its tile data updated, and a
        // new user gets a video view created for its id.
        val mediaView = MediaViewHolder.getInstance().mediaView ?: return
        if (gridVideoAdapter.getUserInfoList().any { it.userID == info.userID }) {
            gridVideoAdapter.update(info)
            return
        }
        val videoView = mediaView.addVideoView(info.userID) ?: return
        gridVideoAdapter.add(videoView.view, info)
        // After a real add, processFullScreenChange is told whether the grid now holds exactly one
        // tile. For example, going from one tile to two passes false.
        processFullScreenChange(gridVideoAdapter.getUserInfoList().size == 1)
    }

    private fun removeVideoView(info: ChannelUserStateInfo) {
        // Users without a tile are skipped, so repeated quits or updates never remove a view
        // twice.
        if (gridVideoAdapter.getUserInfoList().none { it.userID == info.userID }) return
        MediaViewHolder.getInstance().mediaView?.removeVideoView(info.userID)
        gridVideoAdapter.remove(info)
        processFullScreenChange(gridVideoAdapter.getUserInfoList().size == 1)
    }

    open fun reOrderUserList() {
        val list = audioUserAdapter.data.sortedWith(VideoOpenComparator)
        audioUserAdapter.setList(list)
        // The end fade mask is shown only with more than two avatars. Three avatars show it and
        // two hide it.
        requireView().findViewById<TextView>(R.id.bg_end_mask).visibility =
            if (audioUserAdapter.data.size > 2) View.VISIBLE else View.GONE
    }

    /**
     * 被控的用户：宫格里只有一路视频时就是它
     */
    fun getBeCtrlId(): String {
        // Example: a grid holding only user A returns A's id. Zero or two tiles return an empty
        // string, which the slam, mark and freeze actions treat as having no target.
        val users = gridVideoAdapter.getUserInfoList()
        return if (users.size == 1) users[0].userID else ""
    }

    /**
     * The controlled user of the running mode, taken from the last accepted CtrlResult. It is
     * empty when no result is held.
     */
    fun getCurrentModeBeCtrlId(): String = curModeCtrlResult?.btCtrlId ?: ""

    // ---------------------------------------------------------------- 按钮状态

    open fun initCallingMenuBtnState() {
        // Disables the five collaboration tools without changing their backgrounds.
        listOf(R.id.btn_whiteboard, R.id.btn_screenShare, R.id.btn_mark, R.id.btn_freeze, R.id.btn_slam).forEach {
            requireView().findViewById<HiAlphaImageTextButton>(it).isEnabled = false
        }
    }

    open fun initTalkingMenuBtnState() {
        // Once the call is talking, the tools are recomputed from the current mode and the grid.
        refreshOptionBtnState()
    }

    open fun refreshOptionBtnState() {
        // All five are recomputed together because a change of mode can enable one tool and
        // disable the others.
        refreshSlamBtnState()
        refreshMarkBtnState()
        refreshFreezeBtnState()
        refreshWhiteBtnState()
        refreshScreenShareBtnState()
    }

    /**
     * 空闲时可用；自己的模式运行中显示运行态；其他模式运行中不可用
     */
    private fun refreshModeBtn(id: Int, mode: Int, needTarget: Boolean, enable: Int, running: Int, disable: Int) {
        // Returns when there is no view, so it can be called after the view is gone.
        val button = view?.findViewById<HiAlphaImageTextButton>(id) ?: return
        // Example for the mark button (mode 3, needs a target): mode 3 shows the running icon.
        // Mode 0 with one video tile enables it. Mode 0 with two tiles, or any other mode,
        // disables it.
        when {
            CallingForActivity.mControlMode == mode -> {
                button.isEnabled = true
                button.setBackgroundResource(running)
            }
            CallingForActivity.mControlMode == 0 && (!needTarget || getBeCtrlId().isNotEmpty()) -> {
                button.isEnabled = true
                button.setBackgroundResource(enable)
            }
            else -> {
                button.isEnabled = false
                button.setBackgroundResource(disable)
            }
        }
    }

    open fun refreshSlamBtnState() {
        // Slam, mark and freeze pass needTarget true and need a single video tile. Whiteboard and
        // screen share do not.
        refreshModeBtn(R.id.btn_slam, 4, true, R.drawable.icon_slam_enable, R.drawable.icon_slam_running, R.drawable.icon_slam_disable)
    }

    open fun refreshMarkBtnState() {
        refreshModeBtn(R.id.btn_mark, 3, true, R.drawable.icon_mark_enable, R.drawable.icon_mark_running, R.drawable.icon_mark_disable)
    }

    open fun refreshFreezeBtnState() {
        refreshModeBtn(R.id.btn_freeze, 1, true, R.drawable.icon_freeze_enable, R.drawable.icon_freeze_running, R.drawable.icon_freeze_disable)
    }

    open fun refreshWhiteBtnState() {
        refreshModeBtn(R.id.btn_whiteboard, 2, false, R.drawable.icon_whiteboard_enable, R.drawable.icon_whiteboard_running, R.drawable.icon_whiteboard_disable)
    }

    open fun refreshScreenShareBtnState() {
        refreshModeBtn(R.id.btn_screenShare, 5, false, R.drawable.icon_screenshare_enable, R.drawable.icon_screenshare_running, R.drawable.icon_screenshare_disable)
    }

    /**
     * 摄像头、麦克风、扬声器按钮跟随活动里记录的状态
     */
    fun refreshMediaBtnState() {
        val activity = requireActivity() as CallingForActivity
        val root = view ?: return
        root.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)
            .setBackgroundResource(if (CallingForActivity.isCameraOpen) R.drawable.icon_camera_on else R.drawable.icon_camera_off)
        // The reverse-camera button is shown only while the camera is open.
        root.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera).visibility =
            if (CallingForActivity.isCameraOpen) View.VISIBLE else View.GONE
        root.findViewById<HiAlphaImageTextButton>(R.id.btn_mic)
            .setBackgroundResource(if (activity.isMicOpen) R.drawable.btn_microphone else R.drawable.btn_microphone_off)
        root.findViewById<HiAlphaImageTextButton>(R.id.btn_speaker)
            .setBackgroundResource(if (activity.isSpeakerOpen) R.drawable.btn_speaker else R.drawable.btn_speaker_off)
    }

    fun refreshScreenSharingState(isSharing: Boolean) {
        // Records whether this side started the share. The stop link is shown only in that case,
        // and the tool buttons are then recomputed.
        isSelfScreenShareRunning = isSharing
        view?.findViewById<TextView>(R.id.txt_stop_screensharing)?.visibility =
            if (isSharing) View.VISIBLE else View.GONE
        refreshOptionBtnState()
    }

    /**
     * 宫格只剩一路视频（可被控制）时协作工具可用；模式运行中工具栏重新出现则退出本地显示
     */
    open fun processFullScreenChange(enable: Boolean) {
        if (CallingForActivity.mControlMode in 1..4 &&
            requireView().findViewById<ConstraintLayout>(R.id.cl_incall_toolbar).visibility == View.VISIBLE
        ) {
            // A local exit (isExit false) keeps mControlMode, the strokes and the remote state.
            // The tool therefore still shows as running, and clicking it re-enters the mode from
            // curModeCtrlResult.
            when (CallingForActivity.mControlMode) {
                4 -> exitSlamMode(false)
                2 -> exitWhiteboardMode(false)
                3 -> exitMarkMode(false)
                1 -> exitFreezeMode(false)
            }
        } else {
            refreshOptionBtnState()
        }
    }

    // ---------------------------------------------------------------- 协作操作

    open fun processSlamAction() {
        val beCtrlId = getBeCtrlId()
        // While slam runs, a click re-enters the local view from the stored result. With no single
        // video target the user is warned. Otherwise the spinner is shown and the view model is
        // asked to start slam for that user.
        if (CallingForActivity.mControlMode == 4) {
            curModeCtrlResult?.let { responseEnterSlamMode(it) }
        } else if (beCtrlId.isEmpty()) {
            ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
        } else {
            showProgressBar(true)
            viewModel.switchSlam(true, beCtrlId)
        }
    }

    open fun processMarkAction() {
        val beCtrlId = getBeCtrlId()
        if (CallingForActivity.mControlMode == 3) {
            // While mark runs, a click re-enters the local view from the stored result.
            curModeCtrlResult?.let { responseEnterMarkMode(it) }
        } else if (beCtrlId.isEmpty()) {
            ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
        } else {
            showProgressBar(true)
            viewModel.switchMark(true, beCtrlId)
        }
    }

    open fun processFreezeAction() {
        val beCtrlId = getBeCtrlId()
        if (CallingForActivity.mControlMode == 1) {
            // Re-entry only restores the overlay. The frozen image and strokes from the last
            // response are still there because a local exit does not clear them.
            enterFreezeMode()
        } else if (beCtrlId.isEmpty()) {
            ToastUtils.show(R.string.label_need_fullscreen_video_warning)
        } else {
            showProgressBar(true)
            viewModel.switchFreeze(requireActivity(), true, beCtrlId)
        }
    }

    open fun processWhiteboardAction() {
        // Whiteboard needs no target. When idle a new board is requested, and in any other mode
        // the board overlay is reopened locally.
        if (CallingForActivity.mControlMode == 0) {
            showProgressBar(true)
            viewModel.switchBoard(true)
        } else {
            enterWhiteboardMode()
        }
    }

    open fun processScreenSharingAction() {
        val resolution = SettingShared.getCallResolution(LeiaBoxUtils.getContext())
        // Camera and screen share cannot run together: starting a share is blocked while the
        // camera is open. Otherwise the share is toggled, and the saved resolution is sent with
        // the new on/off value.
        if (CallingForActivity.isCameraOpen && !CallingForActivity.isScreenSharing) {
            ToastUtils.show(getString(R.string.label_camera_hint))
        } else {
            viewModel.switchScreenSharingEngine(resolution, !CallingForActivity.isScreenSharing)
        }
    }

    /**
     * 对端的协作模式变化转成控制结果交给 ctrl_data
     */
    fun processCooperationInfo(info: EntityOuterClass.Entity.ChannelCooperationInfo) {
        // Modes 0 and 5 are not converted, so peer screen-share changes never take this path.
        if (info.mode == 0 || info.mode == 5) return
        val ctrlResult = CtrlResult<String>()
        ctrlResult.type = info.mode
        ctrlResult.status = info.isOpen
        ctrlResult.ownerId = info.ownerId
        ctrlResult.btCtrlId = info.beControlUserId
        // isMyself decides who drives the tools later. For example, an owner id equal to the local
        // user id makes this side the controlling party.
        ctrlResult.isMyself = info.ownerId == MainActivity.selfUserId
        ctrlResult.data = info.data
        viewModel.setCtrlLiveData(ctrlResult)
    }

    inner class CtrlDataObserver : Observer<CtrlResult<String>> {
        override fun onChanged(ctrlResult: CtrlResult<String>?) {
            // Every result hides the spinner. An open result is stored and enters its mode. A
            // close result clears the stored result and exits whichever mode is running, whatever
            // type it carries. A board line is posted in both cases.
            ctrlResult ?: return
            showProgressBar(false)
            if (ctrlResult.status) {
                curModeCtrlResult = ctrlResult
                when (ctrlResult.type) {
                    1 -> responseEnterFreezeMode(ctrlResult)
                    2 -> responseEnterWhiteboardMode(ctrlResult)
                    3 -> responseEnterMarkMode(ctrlResult)
                    4 -> responseEnterSlamMode(ctrlResult)
                }
            } else {
                curModeCtrlResult = null
                exitCurrentMode()
            }
            postBoardMessage(ctrlResult)
        }
    }

    private fun postBoardMessage(ctrlResult: CtrlResult<String>) {
        // The actor is "myself" or the owner's contact name. For example, type 2 with status true
        // from another user posts the open-whiteboard text with that user's name. Types outside 1
        // to 4 post nothing.
        val who = if (ctrlResult.isMyself) getString(R.string.board_message_myself)
        else LeiaBoxUtils.getContactManager().getContactBaseInfo(ctrlResult.ownerId).name
        val res = when (ctrlResult.type) {
            1 -> if (ctrlResult.status) R.string.board_message_open_freeze else R.string.board_message_close_freeze
            2 -> if (ctrlResult.status) R.string.board_message_open_whiteboard else R.string.board_message_close_whiteboard
            3 -> if (ctrlResult.status) R.string.board_message_open_mark else R.string.board_message_close_mark
            4 -> if (ctrlResult.status) R.string.board_message_open_slam else R.string.board_message_close_slam
            else -> return
        }
        postSendMessage(null, String.format(getString(res), who), 0)
    }

    private fun exitCurrentMode() {
        // isExit true lets each mode clear its own content. mControlMode is reset to 0 only here,
        // after the exit.
        when (CallingForActivity.mControlMode) {
            1 -> exitFreezeMode(true)
            2 -> exitWhiteboardMode(true)
            3 -> exitMarkMode(true)
            4 -> exitSlamMode(true)
        }
        CallingForActivity.mControlMode = 0
        refreshOptionBtnState()
    }

    private fun enterMode(mode: Int) {
        (requireActivity() as CallingForActivity).setViewPagerCurrentItem(0)
        CallingForActivity.mControlMode = mode
        isFullscreenMode = true
        toggleFullScreen(true)
        refreshOptionBtnState()
    }

    /**
     * Opens the freeze overlay, sets up graffiti in mode 0 and loads the frozen frame from
     * ctrlResult.data. Both Glide caches are off, so a new freeze never shows a cached picture.
     */
    fun responseEnterFreezeMode(ctrlResult: CtrlResult<String>) {
        lifecycleScope.launch { com.cysavan.presentation.ui.fragment.responseEnterFreezeMode() }
        enterFreezeMode()
        initGraffitiView(ctrlResult, 0)
        Glide.with(this).load(ctrlResult.data).skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(requireView().findViewById<ImageView>(R.id.img_receive))
    }

    fun enterFreezeMode() {
        XLog.i(TAG, "enterFreezeMode")
        // Freeze and whiteboard share the graffiti container. Only its background colour tells
        // them apart.
        requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_father_layout).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).setBackgroundColor(
            ContextCompat.getColor(requireActivity(), R.color.empty_side_bg)
        )
        enterMode(1)
    }

    fun exitFreezeMode(isExit: Boolean) {
        XLog.i(TAG, "exitFreezeMode isExit=%s", isExit)
        requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_father_layout).visibility = View.GONE
        // Only a full exit wipes the strokes and the frozen image. A local exit just hides them.
        if (isExit) {
            requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti).onRemoveAll()
            Glide.with(this).clear(requireView().findViewById<ImageView>(R.id.img_receive))
        }
        isFullscreenMode = false
        toggleFullScreen(false)
        refreshOptionBtnState()
    }

    private fun responseEnterWhiteboardMode(ctrlResult: CtrlResult<String>) {
        // Graffiti is set up in mode 1 before the board is shown.
        initGraffitiView(ctrlResult, 1)
        enterWhiteboardMode()
    }

    open fun enterWhiteboardMode() {
        XLog.i(TAG, "enterWhiteboardMode")
        requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_father_layout).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).setBackgroundColor(
            ContextCompat.getColor(requireActivity(), R.color.white_board_bg)
        )
        enterMode(2)
    }

    open fun exitWhiteboardMode(isExit: Boolean) {
        XLog.i(TAG, "exitWhiteboardMode isExit=%s", isExit)
        requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_father_layout).visibility = View.GONE
        isFullscreenMode = false
        toggleFullScreen(false)
        // A full exit saves the board as an image through autoCaptureLatestBoardImage, which also
        // clears the stroke data when the save works.
        if (isExit) autoCaptureLatestBoardImage()
        refreshOptionBtnState()
    }

    fun responseEnterMarkMode(ctrlResult: CtrlResult<String>) {
        // The pointer layer is told whether this side controls and which user is marked before
        // mode 3 is entered.
        requireView().findViewById<PointerLayout>(R.id.rl_pointer).apply {
            visibility = View.VISIBLE
            setControllingParty(ctrlResult.isMyself)
            setBeCtrlUserId(ctrlResult.btCtrlId)
        }
        enterMode(3)
    }

    fun exitMarkMode(isExit: Boolean) {
        XLog.i(TAG, "exitMarkMode isExit=%s", isExit)
        // Mark mode keeps no content of its own here, so isExit only affects the log line.
        requireView().findViewById<PointerLayout>(R.id.rl_pointer).visibility = View.GONE
        isFullscreenMode = false
        toggleFullScreen(false)
        refreshOptionBtnState()
    }

    fun responseEnterSlamMode(ctrlResult: CtrlResult<String>) {
        requireView().findViewById<SlamLayout>(R.id.rl_slam).apply {
            visibility = View.VISIBLE
            setControllingParty(ctrlResult.isMyself)
            setBeCtrlUserId(ctrlResult.btCtrlId)
            // True when this side is the controlled user, for example when btCtrlId equals the
            // local user id.
            setIsMySlam(ctrlResult.btCtrlId == MainActivity.selfUserId)
        }
        enterMode(4)
    }

    fun exitSlamMode(isExit: Boolean) {
        XLog.i(TAG, "exitSlamMode isExit=%s", isExit)
        requireView().findViewById<SlamLayout>(R.id.rl_slam).apply {
            // exit is told whether this is a full exit before the layer is hidden.
            exit(isExit)
            visibility = View.GONE
        }
        isFullscreenMode = false
        toggleFullScreen(false)
        refreshOptionBtnState()
    }

    private fun initGraffitiView(ctrlResult: CtrlResult<String>, mode: Int) {
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti).apply {
            setControllingParty(ctrlResult.isMyself)
            // Mode 0 is freeze and mode 1 is whiteboard, the same values that onFree in the
            // graffiti listener checks.
            setCurrentMode(mode)
            initLayoutConfig()
        }
    }

    /**
     * 退出白板时把白板存成图片，作为下次白板的底图
     */
    fun autoCaptureLatestBoardImage() {
        // Draws the graffiti container into an ARGB_8888 bitmap of its current size and writes it
        // as JPEG at quality 90. A container not yet laid out (zero width or height) is skipped.
        // Stroke data is cleared only after a successful write, and the bitmap is recycled either
        // way.
        val graffitiLayout = view?.findViewById<ConstraintLayout>(R.id.cl_graffiti_layout) ?: return
        if (graffitiLayout.width <= 0 || graffitiLayout.height <= 0) return
        val bitmap = android.graphics.Bitmap.createBitmap(
            graffitiLayout.width, graffitiLayout.height, android.graphics.Bitmap.Config.ARGB_8888
        )
        graffitiLayout.draw(android.graphics.Canvas(bitmap))
        val dir = java.io.File(LeiaBoxUtils.getSettingManager().channelDir)
        if (!dir.exists()) dir.mkdirs()
        try {
            // A fixed file name, so each capture overwrites the previous one in the channel
            // directory.
            java.io.FileOutputStream(java.io.File(dir, "last_exit_save_filename.jpg")).use {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it)
            }
            view?.findViewById<GraffitiLayout>(R.id.ly_graffiti)?.clearData()
        } catch (e: Exception) {
            XLog.e(TAG, "save board image failed: %s", e.message)
        } finally {
            bitmap.recycle()
        }
    }

    // ---------------------------------------------------------------- 画板事件

    fun registerPointerEventListener() {
        requireView().findViewById<PointerLayout>(R.id.rl_pointer).setPointerListener(object : PointerLayout.PointerListener {
            // Local marks go to the view model to be shared. On onFree a host asks to close mark
            // mode for the controlled user, and a guest only hides the layer locally.
            override fun onPoint(mark: Sync.CSync.SyncMarkNotify) {
                viewModel.mark(mark)
            }

            override fun onFree(isHost: Boolean) {
                if (isHost) viewModel.switchMark(false, getCurrentModeBeCtrlId()) else exitMarkMode(false)
            }
        })
    }

    fun registerGraffitiEventListener() {
        requireView().findViewById<GraffitiLayout>(R.id.ly_graffiti).setEventListener(object : GraffitiLayout.GraffitiEventListener {
            override fun onClear() {
                viewModel.clearData()
            }

            override fun onErase() {
                viewModel.eraseData()
            }

            override fun onTransferImage() {
                // Request code 666 makes onActivityResult send the picked image as a board image.
                sendImageMessage(666)
            }

            override fun onFree(mode: Int, isHost: Boolean) {
                // A host closes the mode through the view model, with an empty target for freeze.
                // A guest only hides the overlay locally with isExit false.
                if (isHost) {
                    if (mode == 0) viewModel.switchFreeze(requireActivity(), false, "") else viewModel.switchBoard(false)
                } else if (mode == 0) exitFreezeMode(false) else exitWhiteboardMode(false)
            }

            override fun onePath(notify: Sync.CSync.DrawDataWebNotify) {
                viewModel.drawData(notify)
            }

            override fun onCaptureCurrentView() {
                autoCaptureLatestBoardImage()
                ToastUtils.show(R.string.label_save_file_success)
            }
        })
    }

    fun registerSlamEventListener() {
        requireView().findViewById<SlamLayout>(R.id.rl_slam).setEventListener(SlamMarkListener(this))
    }

    // ---------------------------------------------------------------- 界面与工作台

    open fun registerOnClickListener() {
        // Taps on the workspace backdrop close the workbench unless a slide is running.
        requireView().findViewById<LinearLayout>(R.id.rl_workspace).preventRepeatedClick {
            if (!isAnimating) workbenchExitAnimation()
        }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_workbench).preventRepeatedClick {
            // Resets the button icon before sliding the workbench in.
            requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_workbench)
                .setBackgroundResource(R.drawable.icon_workspace)
            workbenchEnterAnimation()
        }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_sendFile).preventRepeatedClick {
            // Each workbench action also slides the workbench out. The slide-out does nothing if a
            // slide is still running.
            chooseFromAlbumToUpload()
            workbenchExitAnimation()
        }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_receiveFile).preventRepeatedClick {
            // Clears the new-file badge that a receive success sets in processChannelMessage.
            requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_receiveFile)
                .setBackgroundResource(R.drawable.icon_receivefile)
            Navigator.navigateCallToFileReceive(requireActivity())
            workbenchExitAnimation()
        }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_whiteboard).preventRepeatedClick {
            processWhiteboardAction()
            workbenchExitAnimation()
        }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare).preventRepeatedClick {
            processScreenSharingAction()
            workbenchExitAnimation()
        }
        // Slam, mark and freeze do not close the workbench.
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_slam).preventRepeatedClick { processSlamAction() }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_mark).preventRepeatedClick { processMarkAction() }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_freeze).preventRepeatedClick { processFreezeAction() }
        requireView().findViewById<RecyclerView>(R.id.recycler_video).setOnClickListener(CallingVideoClickListener(this))
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_members).preventRepeatedClick {
            scheduleHideFloatCtrlView()
            (requireActivity() as CallingForActivity).setViewPagerCurrentItem(1)
        }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_hangup).preventRepeatedClick {
            (requireActivity() as CallingForActivity).endOfCall()
        }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_speaker).preventRepeatedClick {
            scheduleHideFloatCtrlView()
            val activity = requireActivity() as CallingForActivity
            // isSpeakerEnable is cleared before the switch so later taps are ignored until it is
            // set again. The requested state is the opposite of isSpeakerOpen.
            if (activity.isSpeakerEnable) {
                activity.isSpeakerEnable = false
                viewModel.switchSpeaker(!activity.isSpeakerOpen, true)
            }
        }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_mic).preventRepeatedClick {
            scheduleHideFloatCtrlView()
            val activity = requireActivity() as CallingForActivity
            // Same gate as the speaker: isMicEnable is cleared so later taps are ignored until it
            // is set again.
            if (activity.isMicEnable) {
                activity.isMicEnable = false
                viewModel.switchMic(activity, !activity.isMicOpen, true)
            }
        }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera).preventRepeatedClick {
            scheduleHideFloatCtrlView()
            val activity = requireActivity() as CallingForActivity
            if (activity.isCameraEnable) {
                // The camera cannot be toggled during a screen share, matching the block on
                // starting a share while the camera is open.
                if (CallingForActivity.isScreenSharing) {
                    ToastUtils.show(getString(R.string.label_screensharing_hint))
                } else {
                    activity.isCameraEnable = false
                    activity.switchCamera(activity.mQualityLevel)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.txt_stop_screensharing).preventRepeatedClick {
            (requireActivity() as CallingForActivity).stopScreenSharing()
        }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera).preventRepeatedClick {
            scheduleHideFloatCtrlView()
            reverseCamera()
        }
    }

    /**
     * 接了外接设备（智能眼镜或 USB 摄像头）时选设备，否则前后摄像头切换
     */
    fun reverseCamera() {
        val context = LeiaBoxUtils.getContext()
        // Reads both external-device settings and runs RevertCameraRunnable with them on the UI
        // thread.
        requireActivity().runOnUiThread(
            RevertCameraRunnable(this, SettingShared.isEnableSmartDevice(context), SettingShared.isEnableUSBCamera(context))
        )
    }

    fun showDeviceDialog() {
        // Lists every camera from HiPlugin by its toString text. The chosen index picks the engine
        // that is opened.
        val cameras = HiPlugin.getInstance().cameraList
        val names = cameras.map { it.toString() }.toTypedArray()
        AlertDialog.Builder(requireActivity())
            .setItems(names) { dialog, which ->
                dialog.dismiss()
                val activity = requireActivity() as CallingForActivity
                // Focus is allowed only for the first two entries of the list.
                CallingForActivity.setCanFocus(which < 2)
                viewModel.openCamera(activity.mQualityLevel, cameras[which] as ICameraEngine)
                activity.hideBottomUIMenu()
            }
            .show()
    }

    /**
     * 点一下画面：工具栏显示/隐藏切换
     */
    fun toggleFullScreen(fullscreen: Boolean) {
        val root = view ?: return
        // fullscreen true hides the toolbar and avatar strip. false shows both and restarts the
        // 5-second hide timer.
        val visibility = if (fullscreen) View.GONE else View.VISIBLE
        root.findViewById<ConstraintLayout>(R.id.cl_incall_toolbar).visibility = visibility
        root.findViewById<RecyclerView>(R.id.recycler_view).visibility = visibility
        if (!fullscreen) scheduleHideFloatCtrlView()
    }

    /**
     * 工具栏 5 秒无操作后自动收起（协作模式运行中不收）
     */
    fun scheduleHideFloatCtrlView() {
        // The pending message is removed first, so only the last call counts. For example, taps at
        // 0 s and 3 s hide the toolbar at 8 s.
        mHandler.removeMessages(MSG_HIDE_FLOAT_CTRL)
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_FLOAT_CTRL, 5000)
    }

    private fun hideFloatCtrlView() {
        // Skipped during any mode or workbench slide. It hides only the toolbar and leaves the
        // avatar strip visible.
        if (CallingForActivity.mControlMode != 0 || isAnimating) return
        view?.findViewById<ConstraintLayout>(R.id.cl_incall_toolbar)?.visibility = View.GONE
    }

    fun showProgressBar(visible: Boolean) {
        view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun workbenchEnterAnimation() {
        // Ignored while a slide runs. Both containers are made visible first, and the workspace
        // then slides in from 500 px right of its origin over 500 ms.
        if (isAnimating) return
        val workspace = requireView().findViewById<ConstraintLayout>(R.id.incall_workspace)
        requireView().findViewById<LinearLayout>(R.id.rl_workspace).visibility = View.VISIBLE
        workspace.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(workspace, "translationX", curTranslationX + 500, curTranslationX).apply {
            duration = 500
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    isAnimating = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    isAnimating = false
                }
            })
        }.start()
    }

    fun workbenchExitAnimation() {
        if (isAnimating) return
        // Slides out to 500 px right of the origin. The container is hidden only when the slide
        // ends, using the root captured at the start.
        val root = view ?: return
        val workspace = root.findViewById<ConstraintLayout>(R.id.incall_workspace)
        ObjectAnimator.ofFloat(workspace, "translationX", curTranslationX, curTranslationX + 500).apply {
            duration = 500
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    isAnimating = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    root.findViewById<LinearLayout>(R.id.rl_workspace).visibility = View.GONE
                    isAnimating = false
                }
            })
        }.start()
    }

    // ---------------------------------------------------------------- 文件与消息

    fun chooseFromAlbumToUpload() {
        XLog.i(TAG, "chooseFromAlbumToUpload")
        Navigator.navigateToFilePicker(this)
    }

    /**
     * 从相册选图：666 作为白板底图发送，667 作为缆车标记图片
     */
    fun sendImageMessage(requestCode: Int) {
        // Opens the photo album with the clean and puzzle menus turned off. requestCode tells
        // onActivityResult how to use the picked image.
        EasyPhotos.createAlbum(requireActivity(), false, GlideEngine.getInstance())
            .setCleanMenu(false)
            .setPuzzleMenu(false)
            .start(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            // 444 carries a file path in the path extra, which is sent as a file in the call.
            444 -> data.getStringExtra("path")?.let { viewModel.sendFile(it) }
            666, 667 -> {
                val photos = data.getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS)
                // Only the first picked photo is used. Its uri is turned into a file first, and
                // any null along the way drops the result.
                val uri = photos?.firstOrNull()?.uri ?: return
                val file = FileUtils.uriToFile(uri, requireContext()) ?: return
                if (requestCode == 666) {
                    // A board image keeps the spinner visible until a later result hides it.
                    showProgressBar(true)
                    viewModel.sendBoardImageFile(file.absolutePath)
                } else {
                    // 667 gives the image to the slam layer instead of sending it.
                    requireView().findViewById<SlamLayout>(R.id.rl_slam).setImageFile(file.absolutePath)
                }
            }
        }
    }

    /**
     * 通话中收发文件的进度：1-3 发送，4 进行中，5-7 接收
     */
    private fun processChannelMessage(msg: EntityOuterClass.Entity.ChannelMsgInfo) {
        val myself = getString(R.string.board_message_myself)
        // Statuses 1 to 3 name this side as the sender, and 5 to 7 name only the file. For
        // example, 6 hides the spinner, badges the receive button and posts the success line.
        // Other values do nothing.
        when (msg.status) {
            1 -> postSendMessage(null, String.format(getString(R.string.board_message_sending_file), myself, msg.fileName), 0)
            2 -> {
                showProgressBar(false)
                postSendMessage(null, String.format(getString(R.string.board_message_send_success), myself, msg.fileName), 0)
            }
            3 -> {
                showProgressBar(false)
                postSendMessage(null, String.format(getString(R.string.board_message_send_failed), myself, msg.fileName), 0)
            }
            4 -> showProgressBar(true)
            5 -> postSendMessage(null, String.format(getString(R.string.board_message_receiving_file), msg.fileName), 0)
            6 -> {
                showProgressBar(false)
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_receiveFile)
                    ?.setBackgroundResource(R.drawable.icon_receivefile_msg)
                postSendMessage(null, String.format(getString(R.string.board_message_receive_success), msg.fileName), 0)
            }
            7 -> {
                showProgressBar(false)
                postSendMessage(null, String.format(getString(R.string.board_message_receive_failed), msg.fileName), 0)
            }
        }
    }

    /**
     * 消息列表里加一条；类型 0 普通，1 警告，2 错误
     */
    fun postSendMessage(title: String?, message: String, type: Int) {
        // Goes through mHandler, so callers on any thread add their lines on the main thread in
        // the order they were posted.
        val msg = mHandler.obtainMessage(MSG_NEW_MESSAGE)
        msg.data.putString("title", title)
        msg.data.putString("message", message)
        msg.data.putInt("message_type", type)
        mHandler.sendMessage(msg)
    }

    private fun addMessage(title: String?, message: String?, type: Int) {
        val bean = MessageBean()
        bean.title = title
        bean.message = message
        bean.messageType = type
        // 只保留最近 10 条
        if (mMessages.size >= 10) mMessages.removeAt(0)
        mMessages.add(bean)
        mMessageAdapter?.notifyDataSetChanged()
        // Scrolls to the newest entry. With 10 entries it selects index 9.
        view?.findViewById<ListView>(R.id.list_message)?.setSelection(mMessages.size - 1)
    }

    fun removeHandlerCallbacksAndMessages() {
        // Drops pending message posts and the toolbar hide timer.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        // Pending handler work is cleared before the view is torn down, so no queued message
        // reaches this view after it is gone.
        removeHandlerCallbacksAndMessages()
        lifecycleScope.launch { cleanCallScene() }
        // Empties the video grid so the next view starts with no tiles.
        gridVideoAdapter.removeAll()
        super.onDestroyView()
    }

    /**
     * 102 新消息，103 收起工具栏；只弱引用界面
     */
    class CallingHandler(fragment: CallingVideoForCommonFragment) : Handler(Looper.getMainLooper()) {
        /**
         * The weak reference lets the fragment be collected while messages are still queued.
         * Handling stops once it is gone.
         */
        private val mFragment = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val fragment = mFragment.get() ?: return
            when (msg.what) {
                MSG_NEW_MESSAGE -> fragment.addMessage(
                    msg.data.getString("title"),
                    msg.data.getString("message"),
                    msg.data.getInt("message_type")
                )
                MSG_HIDE_FLOAT_CTRL -> fragment.hideFloatCtrlView()
            }
        }
    }

    /**
     * 记下是否启用了智能设备、USB 摄像头，切换摄像头时据此决定是否弹出设备列表
     */
    class DeviceStateRunnable(private val isSmartDevice: Boolean, private val isUSBCamera: Boolean) : Runnable {
        override fun run() {
            // The flag is set when either external-device setting is enabled.
            sExternalCameraEnabled = isSmartDevice || isUSBCamera
        }
    }

    companion object {
        private const val MSG_NEW_MESSAGE = 102
        private const val MSG_HIDE_FLOAT_CTRL = 103
        /**
         * Volatile, so a write from one thread is seen by readers on others.
         */
        @Volatile
        var sExternalCameraEnabled = false

        fun newInstance(): CallingVideoForCommonFragment {
            return CallingVideoForCommonFragment()
        }
    }
}

/**
 * A suspend helper that returns whatever playFreezeModeShootSound returns.
 */
internal suspend fun responseEnterFreezeModeWork() = playFreezeModeShootSound()
