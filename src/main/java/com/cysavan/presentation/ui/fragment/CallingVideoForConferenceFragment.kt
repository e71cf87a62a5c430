/*
 * Runs the in-call video screen for a multi-party conference. It sets up the avatar strip and
 * video grid, the workbench buttons and the exit flow. It keeps each tool button's icon, title
 * colour and enabled flag in step with the shared CallingForActivity.mControlMode, the local
 * user's expert role and the user returned by getBeCtrlId. Button taps go to the process* methods,
 * which ask the view model to switch a tool on, show the expert-permission dialog, or hand off to
 * an enter or response method when a mode is already running. Role-request replies and conference
 * update notices arrive through LiveDataBus observers that initListener registers. The refresh*
 * methods read mode, role and camera flags fresh on each call, so they must run again after any of
 * those change.
 */
package com.cysavan.presentation.ui.fragment

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.EntityOuterClass.Entity
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.RecyclerViewMultiClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.activity.CallingForActivity
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.ui.adapter.HorizontalLayoutManager
import com.cysavan.presentation.ui.widget.HiAlphaImageTextButton
import com.cysavan.presentation.ui.widget.MyItemAnimator
import com.cysavan.presentation.ui.widget.dialog.CommonDialog
import com.cysavan.presentation.ui.widget.dialog.CommonTipsDialog
import com.cysavan.presentation.ui.widget.dialog.ControlDialog
import com.cysavan.presentation.ui.widget.recyclerviewhelper.LinearSpaceItemDecoration
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DensityUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.preventRepeatedClick

class CallingVideoForConferenceFragment : CallingVideoForCommonFragment() {
    /**
     * Used as the log tag by enterWhiteboardMode and exitWhiteboardMode; the conference-stop
     * observer logs under its own literal tag instead of this field.
     */
    override var TAG: String = "CallingForConferenceVideoFragment"
    /**
     * Created lazily the first time registerLifeCycleObserver touches it, so the fragment hands a
     * single instance to LiveDataBus; it turns replies to the expert-role request into toasts.
     */
    private val mRoleReqReplyObserver: RoleReqReplyDataObserver by lazy {
        RoleReqReplyDataObserver()
    }

    /**
     * Lazy for the same reason as the role observer; it posts a chat notice when another member
     * adds an attachment to this conference.
     */
    private val mConferenceUpdateObserver: ConferenceUpdateNotifyObserver by lazy {
        ConferenceUpdateNotifyObserver()
    }

    /**
     * Greys the slam, mark and freeze icons and titles but leaves all three buttons enabled, so a
     * tap still reaches processSlamAction, processMarkAction or processFreezeAction, which raise
     * their own toasts or dialogs. Within this class only processFullScreenChange calls it, when
     * fullscreen is switched off in mode 0.
     */
    private fun disableSlamMarkAndFreezeOperation() {
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_slam)
            .setBackgroundResource(R.drawable.icon_slam_disable)
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_mark)
            .setBackgroundResource(R.drawable.icon_mark_disable)
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_freeze)
            .setBackgroundResource(R.drawable.icon_freeze_disable)
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_slam).isEnabled = true
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_mark).isEnabled = true
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_freeze).isEnabled = true
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_slam)
            .setTvTitleColor(R.color.workspace_item_disable_color)
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_mark)
            .setTvTitleColor(R.color.workspace_item_disable_color)
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_freeze)
            .setTvTitleColor(R.color.workspace_item_disable_color)
    }

    /**
     * Restores the per-role look by running every refresh method again. Mark is refreshed after
     * slam, so where both touch the camera buttons, the mark refresh sets the final state.
     */
    private fun enableSlamMarkAndFreezeOperation() {
        refreshSlamBtnState()
        refreshMarkBtnState()
        refreshFreezeBtnState()
        refreshWhiteBtnState()
        refreshScreenShareBtnState()
    }

    /**
     * Both lists are set up before the message list and control dialog. When the activity's
     * callType is 1, initCallingMenuBtnState then disables all five workspace tools; other call
     * types keep the state that the layout and later refreshes give them.
     */
    override fun initData() {
        initAvatarRecyclerView()
        initMessageList()
        // The saved fluency preference is applied once at start-up; changing the setting later has
        // no effect here until initData runs again.
        setFluencyPreferred(SettingShared.isEnableFluencyPreferred(requireContext()))
        controlDialog = ControlDialog(context, remoteControlDialogListener)
        if ((requireActivity() as CallingForActivity).mViewModel.callType == 1) initCallingMenuBtnState()
    }

    /**
     * Register lifecycle observer.
     */
    private fun registerLifeCycleObserver() {
        // All three subscriptions use the fragment itself as the lifecycle owner. The
        // conference-stop event is only logged; this fragment changes no UI in response to it.
        LiveDataBus.get("conference_stop")
            .observe(this, object : Observer<Any?> {
                override fun onChanged(t: Any?) {
                    XLog.i("CallingForConferenceVideoFragment", "conference stop")
                }
            })
        // Replies to the request sent from showSendExpertPermissionApplyDialog arrive here.
        LiveDataBus.get("conference_role_request_reply")
            .observe(this, mRoleReqReplyObserver)
        LiveDataBus.get("conference_update_notify")
            .observe(this, mConferenceUpdateObserver)
    }

    /**
     * The LiveDataBus subscriptions are made before any click listener, so a reply to a role
     * request started by a tap already has an observer.
     */
    override fun initListener() {
        registerLifeCycleObserver()
        registerOnClickListener()
        registerPointerEventListener()
        registerGraffitiEventListener()
        registerSlamEventListener()
    }

    /**
     * Sets up two lists. recycler_view is the horizontal avatar strip backed by audioUserAdapter.
     * recycler_video is the grid of video tiles, and it takes its layout manager from
     * gridVideoAdapter.
     */
    override fun initAvatarRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            itemAnimator = MyItemAnimator()
            layoutManager = HorizontalLayoutManager(requireActivity())
            // Two 8 dp spacing values are converted to pixels for the current screen density; the
            // other two sides get zero.
            addItemDecoration(
                LinearSpaceItemDecoration(DensityUtil.dp2px(requireContext(), 8.0f),
                    DensityUtil.dp2px(requireContext(), 8.0f), 0, 0)
            )
            // Avatar taps are routed through RecyclerViewMultiClickListener to
            // avatarItemClickListener rather than through adapter click callbacks.
            addOnItemTouchListener(
                RecyclerViewMultiClickListener(requireActivity(),
                    requireView().findViewById(R.id.recycler_view),
                    avatarItemClickListener)
            )
            adapter = audioUserAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_video).apply {
            layoutManager = gridVideoAdapter.getGridLayoutManager()
            adapter = gridVideoAdapter
            itemAnimator = MyItemAnimator()
            setItemViewCacheSize(-1)
        }
    }

    /**
     * Builds the hang-up dialog, which differs by role. Every one of its listeners dismisses the
     * dialog, re-hides the system bars and turns btn_hangup back on.
     */
    private fun showExitConferenceDialog() {
        // lateinit lets the click lambdas below refer to the dialog they are attached to, because
        // the value is chosen by the if expression that follows.
        lateinit var exitDialog: CommonDialog
        // A compere gets an extra choice to close the conference as well as exit; any other member
        // sees only exit and cancel.
        exitDialog = if (viewModel.selfIsCompere()) CommonDialog(
            context,
            getString(R.string.tips),
            getString(R.string.dialog_tips_exit_conference_compert),
            getString(R.string.close_conference),
            getString(R.string.exit_conference),
            getString(com.cysavan.imui.R.string.cancel)
        ) else CommonDialog(
            context,
            getString(R.string.tips),
            getString(R.string.dialog_tips_exit_conference_normal),
            getString(R.string.exit_conference),
            getString(com.cysavan.imui.R.string.cancel)
        )
        // Re-enabling hangup is needed on every path, because the hangup click disabled it before
        // opening this dialog; a path that skipped it would leave the button dead.
        exitDialog.setCancelListener {
            exitDialog.dismiss()
            (requireActivity() as CallingForActivity).hideBottomUIMenu()
            requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_hangup).isEnabled = true
        }
        // The confirm listener ends the conference through viewModel.stopConference instead of
        // only leaving the call.
        exitDialog.setConfirmListener {
            exitDialog.dismiss()
            (requireActivity() as CallingForActivity).hideBottomUIMenu()
            viewModel.stopConference()
            requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_hangup).isEnabled = true
        }
        // The second confirm listener leaves the call, unless the local user is currently under
        // remote control.
        exitDialog.setConfirmSecondListener {
            exitDialog.dismiss()
            (requireActivity() as CallingForActivity).hideBottomUIMenu()
            // Leaving is refused while the local user is the one under mark (3) or slam (4)
            // control; only a tip is shown and the call stays up. For example, mode 3 with
            // getCurrentModeBeCtrlId() equal to selfUserId shows showSlamTipsDialog instead of
            // calling endOfCall. This check uses getCurrentModeBeCtrlId, not getBeCtrlId.
            if ((CallingForActivity.mControlMode == 4 || CallingForActivity.mControlMode == 3) && (getCurrentModeBeCtrlId() == MainActivity.selfUserId)
            ) {
                showSlamTipsDialog()
            } else {
                (requireActivity() as CallingForActivity).endOfCall()
            }
            requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_hangup).isEnabled = true
        }
        exitDialog.show()
    }

    /**
     * Shown when a non-expert taps slam, mark, freeze or whiteboard in mode 0. Only the second
     * confirm listener sends the request; cancel just closes the dialog.
     */
    private fun showSendExpertPermissionApplyDialog() {
        CommonDialog(
            context,
            getString(R.string.tips),
            getString(R.string.dialog_only_experts_can_operate),
            getString(R.string.ok),
            getString(com.cysavan.imui.R.string.cancel)
        ).apply {
            setCancelListener {
                dismiss()
                (requireActivity() as CallingForActivity).hideBottomUIMenu()
            }
            setConfirmSecondListener {
                dismiss()
                (requireActivity() as CallingForActivity).hideBottomUIMenu()
                // Builds a single ConferenceMemberRole for the logged-in account with role value
                // 2, serialises it with protobuf toByteArray and passes the list to
                // addRoleForConference with 0 as its first argument. The answer comes back through
                // RoleReqReplyDataObserver as a toast.
                val roleList = arrayListOf<ByteArray>()
                val memberRole = EntityOuterClass.Entity.ConferenceMemberRole.newBuilder().let {
                    it.userId = LeiaBoxUtils.getAccountManager().userInfo.userID
                    it.addRoles(2)
                    it.build()
                }
                roleList.add(memberRole.toByteArray())
                viewModel.addRoleForConference(0, roleList)
            }
        }.show()
    }

    /**
     * Single-button notice explaining why leaving is blocked; dismissing it changes no state.
     */
    private fun showSlamTipsDialog() {
        CommonTipsDialog(
            context,
            getString(R.string.tips),
            getString(R.string.remote_control_close_session_error),
            getString(R.string.dialog_tips_got_it)
        ).apply {
            setConfirmListener {
                dismiss()
            }
        }.show()
    }

    /**
     * Stores the workspace panel's current translationX in curTranslationX before any animation
     * moves it. It also shows the connection hint and hides the call timer row.
     */
    override fun initView() {
        curTranslationX = requireView().findViewById<ConstraintLayout>(R.id.incall_workspace).translationX
        requireView().findViewById<TextView>(R.id.txt_connection_hint).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_time).visibility = View.GONE
        // The title comes from the conference_title extra on the activity intent. Bundle.getString
        // returns the collaboration label when the key is missing or mapped to null; if the
        // activity, intent or extras are null, the text becomes null.
        requireView().findViewById<TextView>(R.id.tv_room_title).text =
            activity?.intent?.extras?.getString(
                "conference_title",
                LeiaBoxUtils.getContext().getString(R.string.label_collaboration)
            )
        // Relabels the receive-file button to read as attachment viewing, which matches the
        // attachment screen opened by its click handler.
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_receiveFile).setTvTitle(R.string.see_attachment)
    }

    /**
     * Slam, mark and freeze go through their role-aware refreshes, but whiteboard and screen share
     * are enabled with active icons here whatever the role or mode. A later refreshOptionBtnState
     * applies the role rules to them again.
     */
    override fun initTalkingMenuBtnState() {
        refreshSlamBtnState()
        refreshMarkBtnState()
        refreshFreezeBtnState()
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare).isEnabled = true
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_whiteboard).isEnabled = true
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_whiteboard)
            .setBackgroundResource(R.drawable.icon_whiteboard_enable)
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
            .setBackgroundResource(R.drawable.icon_screenshare_enable)
    }

    /**
     * Rebuilds all five tool buttons from the current mode and role; call it after any change to
     * mControlMode, the expert role or the controlled user.
     */
    override fun refreshOptionBtnState() {
        refreshSlamBtnState()
        refreshFreezeBtnState()
        refreshMarkBtnState()
        refreshWhiteBtnState()
        refreshScreenShareBtnState()
    }

    /**
     * Same as refreshOptionBtnState without screen share, whose refresh depends only on the mode
     * and isSelfScreenShareRunning, not on the expert role.
     */
    fun refreshNeedsPermissionBtn() {
        refreshSlamBtnState()
        refreshFreezeBtnState()
        refreshMarkBtnState()
        refreshWhiteBtnState()
    }

    /**
     * Disables all five tools and sets their disabled icons. Title colours are left untouched, so
     * they keep whatever the layout or an earlier refresh set.
     */
    override fun initCallingMenuBtnState() {
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_whiteboard).isEnabled = false
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare).isEnabled = false
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_mark).isEnabled = false
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_freeze).isEnabled = false
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_slam).isEnabled = false
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_freeze)
            .setBackgroundResource(R.drawable.icon_freeze_disable)
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_slam)
            .setBackgroundResource(R.drawable.icon_slam_disable)
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
            .setBackgroundResource(R.drawable.icon_screenshare_disable)
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_mark)
            .setBackgroundResource(R.drawable.icon_mark_disable)
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_whiteboard)
            .setBackgroundResource(R.drawable.icon_whiteboard_disable)
    }

    /**
     * Needs a controlled user who has a video tile on a device that supports slam. In mode 0 an
     * expert requests slam, and a non-expert is offered the role request.
     */
    override fun processSlamAction() {
        // A null or empty controlled id means there is no target, so the same fullscreen-video
        // warning covers both cases.
        val beCtrlId = getBeCtrlId()
        if (beCtrlId.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
            return
        }

        // Looks up the controlled user among the video grid's users; the result is null when that
        // user has no tile, and the device check below is then skipped.
        val channelUserStateInfo = gridVideoAdapter.getUserInfoList().firstOrNull { it.userID == beCtrlId }
        // Device type 4 does not support slam
        if (channelUserStateInfo != null && channelUserStateInfo.deviceType == 4) {
            ToastUtils.show(getString(R.string.tips_device_not_supported))
            return
        }

        // While any control mode is running, a tap replays the stored curModeCtrlResult into
        // responseEnterSlamMode instead of sending a new request; if no result is stored, nothing
        // happens.
        if (CallingForActivity.mControlMode != 0) {
            curModeCtrlResult?.let { responseEnterSlamMode(it) }
        } else {
            if (beCtrlId.isEmpty()) {
                ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
                return
            }
            // If the controlled user has no grid entry, run is skipped: an expert then gets
            // neither the progress bar nor a request, and no message appears.
            if (viewModel.selfIsExpert()) {
                channelUserStateInfo?.run {
                    showProgressBar(true)
                    viewModel.switchSlam(true, beCtrlId)
                }
            } else {
                showSendExpertPermissionApplyDialog()
            }
        }
    }

    /**
     * Mirrors processSlamAction without the device-type and tile checks, so an expert's switchMark
     * request goes out even when the controlled user has no video tile.
     */
    override fun processMarkAction() {
        val beCtrlId = getBeCtrlId()
        if (beCtrlId.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
            return
        }
        // In a running mode the stored result goes to responseEnterMarkMode; with no stored result
        // the tap does nothing.
        if (CallingForActivity.mControlMode != 0) {
            curModeCtrlResult?.let { responseEnterMarkMode(it) }
        } else {
            if (beCtrlId.isEmpty()) {
                ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
                return
            }
            if (viewModel.selfIsExpert()) {
                showProgressBar(true)
                viewModel.switchMark(true, beCtrlId)
            } else {
                showSendExpertPermissionApplyDialog()
            }
        }
    }

    /**
     * Unlike slam and mark, a tap during a running mode calls enterFreezeMode directly instead of
     * replaying curModeCtrlResult. The switchFreeze request also receives the activity.
     */
    override fun processFreezeAction() {
        val beCtrlId = getBeCtrlId()
        if (beCtrlId.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.label_need_fullscreen_video_warning))
            return
        }
        if (CallingForActivity.mControlMode != 0) {
            enterFreezeMode()
        } else {
            if (beCtrlId.isNotEmpty()) {
                if (viewModel.selfIsExpert()) {
                    showProgressBar(true)
                    viewModel.switchFreeze(requireActivity(), true, beCtrlId)
                } else {
                    showSendExpertPermissionApplyDialog()
                }
            } else {
                ToastUtils.show(R.string.label_need_fullscreen_video_warning)
            }
        }
    }

    /**
     * Needs no controlled user. In mode 0 an expert asks the view model for the board and a
     * non-expert gets the role request dialog. In any other mode the board UI is opened locally
     * through enterWhiteboardMode and no request is sent.
     */
    override fun processWhiteboardAction() {
        if (CallingForActivity.mControlMode == 0) {
            if (viewModel.selfIsExpert()) {
                showProgressBar(true)
                viewModel.switchBoard(true)
            } else {
                showSendExpertPermissionApplyDialog()
            }
        } else {
            enterWhiteboardMode()
        }
    }

    /**
     * Reads the saved call resolution on every tap. In mode 0 sharing toggles on or off unless the
     * camera is open. In any other mode a tap can only stop a share that is running, and does
     * nothing otherwise.
     */
    override fun processScreenSharingAction() {
        val resolution = SettingShared.getCallResolution(LeiaBoxUtils.getContext())
        if (CallingForActivity.mControlMode == 0) {
            if (CallingForActivity.isCameraOpen) {
                ToastUtils.show(getString(R.string.label_camera_hint))
            } else {
                viewModel.switchScreenSharingEngine(resolution, !CallingForActivity.isScreenSharing)
            }
        } else if (CallingForActivity.isScreenSharing) {
            viewModel.switchScreenSharingEngine(resolution, false)
        }
    }

    /**
     * Moves the view pager to page 0, sets the shared mode to 2 and shows the graffiti layer with
     * the whiteboard background, then goes fullscreen. The mode is set before
     * refreshOptionBtnState runs, and that order is what makes refreshWhiteBtnState pick its
     * running icon.
     */
    override fun enterWhiteboardMode() {
        XLog.i(TAG, "enterWhiteboardMode")
        (requireActivity() as CallingForActivity).setViewPagerCurrentItem(0)
        CallingForActivity.mControlMode = 2
        requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_father_layout).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_layout).setBackgroundColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.white_board_bg
            )
        )
        isFullscreenMode = true
        toggleFullScreen(true)
        refreshOptionBtnState()
    }

    /**
     * Hides the graffiti layer and leaves fullscreen. mControlMode is not changed here, so the
     * refresh reflects whatever mode the caller has left set. With isExit true, the latest board
     * image is captured before the buttons are refreshed.
     */
    override fun exitWhiteboardMode(isExit: Boolean) {
        XLog.i(TAG, "exitWhiteboardMode isExit=%s", isExit)
        requireView().findViewById<ConstraintLayout>(R.id.cl_graffiti_father_layout).visibility = View.GONE
        isFullscreenMode = false
        toggleFullScreen(false)
        if (isExit) {
            autoCaptureLatestBoardImage()
            refreshOptionBtnState()
        } else {
            refreshOptionBtnState()
        }
    }

    /**
     * Works from the controlled user's grid entry. Example: an expert in mode 0 whose target has
     * device type 1 gets an active slam button and working camera buttons, then the method returns
     * early. Mode 4 shows the running icon. Any other case falls to the role checks below.
     */
    override fun refreshSlamBtnState() {
        val beCtrlId = getBeCtrlId()

        val channelUserStateInfo = gridVideoAdapter.getUserInfoList().firstOrNull { it.userID == beCtrlId }
        // When no grid user matches the controlled id, the last branch greys slam but keeps it
        // tappable, so a tap reaches the warnings in processSlamAction.
        if (channelUserStateInfo != null) {
            // Only device types 1, 2 and 3 take this path; an expert facing type 4, or any mode
            // other than 0, falls through to the checks below.
            if (viewModel.selfIsExpert() && (channelUserStateInfo.deviceType == 3 || channelUserStateInfo.deviceType == 1 || channelUserStateInfo.deviceType == 2)) {
                if (CallingForActivity.mControlMode == 0) {
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_slam)
                        ?.setBackgroundResource(R.drawable.icon_slam_enable)
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_slam)?.isEnabled = true
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_slam)
                        ?.setTvTitleColor(com.cysavan.imui.R.color.white_color)
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)?.isEnabled = true
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)?.isEnabled = true
                    // Camera icons are updated only while the camera is open; when it is closed
                    // the icons keep their previous images, though both buttons are still enabled.
                    if (CallingForActivity.isCameraOpen) {
                        view?.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)
                            ?.setBackgroundResource(R.drawable.icon_camera_on)
                        if ((requireActivity() as CallingForActivity).isFrontCamera) {
                            view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                                ?.setImageResource(R.drawable.icon_camera_front)
                        } else {
                            view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                                ?.setImageResource(R.drawable.icon_camera_revert)
                        }
                    }
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)
                        ?.setTvTitleColor(com.cysavan.imui.R.color.white_color)
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                        ?.setTvTitleColor(com.cysavan.imui.R.color.white_color)
                    // The early return keeps the mode-4 and fallback branches below from
                    // overriding the active state just set.
                    return
                }
            }
            if (CallingForActivity.mControlMode == 4) {
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_slam)?.isEnabled = true
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_slam)
                    ?.setBackgroundResource(R.drawable.icon_slam_running)
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_slam)
                    ?.setTvTitleColor(R.color.workspace_item_running_color)
                // When the local user is the one under slam control, the camera cannot be turned
                // off or flipped; both buttons get disabled icons and translucent titles.
                if (beCtrlId == MainActivity.selfUserId) {
                    // 关闭摄像头
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)?.isEnabled = false
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)
                        ?.setBackgroundResource(R.drawable.icon_camera_off_disable)
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)
                        ?.setTvTitleColor(R.color.color_white_trans)
                    // 翻转摄像头
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)?.isEnabled = false
                    if ((requireActivity() as CallingForActivity).isFrontCamera) {
                        view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                            ?.setImageResource(R.drawable.icon_camera_front_disable)
                    } else {
                        view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                            ?.setImageResource(R.drawable.icon_camera_revert_disable)
                    }
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                        ?.setTvTitleColor(R.color.color_white_trans)
                }
            } else {
                // A non-expert in mode 0 gets a grey but enabled slam button, so a tap opens the
                // expert role request dialog.
                if (!viewModel.selfIsExpert() && CallingForActivity.mControlMode == 0
                ) {
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_slam)?.isEnabled = true
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_slam)
                        ?.setBackgroundResource(R.drawable.icon_slam_disable)
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_slam)
                        ?.setTvTitleColor(R.color.color_white_trans)
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)?.isEnabled = true
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)?.isEnabled = true
                    if (CallingForActivity.isCameraOpen) {
                        view?.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)
                            ?.setBackgroundResource(R.drawable.icon_camera_on)
                        if ((requireActivity() as CallingForActivity).isFrontCamera) {
                            view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                                ?.setImageResource(R.drawable.icon_camera_front)
                        } else {
                            view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                                ?.setImageResource(R.drawable.icon_camera_revert)
                        }
                    }
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)
                        ?.setTvTitleColor(com.cysavan.imui.R.color.white_color)
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                        ?.setTvTitleColor(com.cysavan.imui.R.color.white_color)
                } else {
                    // Disabled by default in this branch. Device type 4 in mode 0 is switched back
                    // on so the tap can reach the not-supported toast in processSlamAction.
                    // Example: an expert in mode 0 facing type 4 misses the early path and lands
                    // here, ending enabled with a grey icon.
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_slam)
                        ?.setBackgroundResource(R.drawable.icon_slam_disable)
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_slam)?.isEnabled = false
                    if (channelUserStateInfo.deviceType == 4 && CallingForActivity.mControlMode == 0) {
                        view?.findViewById<HiAlphaImageTextButton>(R.id.btn_slam)?.isEnabled = true
                    }
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_slam)
                        ?.setTvTitleColor(R.color.color_white_trans)
                }
            }
        } else {
            view?.findViewById<HiAlphaImageTextButton>(R.id.btn_slam)?.isEnabled = true
            view?.findViewById<HiAlphaImageTextButton>(R.id.btn_slam)
                ?.setBackgroundResource(R.drawable.icon_slam_disable)
            view?.findViewById<HiAlphaImageTextButton>(R.id.btn_slam)
                ?.setTvTitleColor(R.color.color_white_trans)
        }
    }

    /**
     * Has three looks: active for an expert in mode 0, running while the whiteboard is open (mode
     * 2), and grey otherwise. A grey button stays tappable only for a non-expert in mode 0, whose
     * tap opens the role request dialog through processWhiteboardAction.
     */
    override fun refreshWhiteBtnState() {
        if (CallingForActivity.mControlMode == 0 && viewModel.selfIsExpert()
        ) {
            view?.findViewById<HiAlphaImageTextButton>(R.id.btn_whiteboard)?.isEnabled = true
            view?.findViewById<HiAlphaImageTextButton>(R.id.btn_whiteboard)
                ?.setBackgroundResource(R.drawable.icon_whiteboard_enable)
            view?.findViewById<HiAlphaImageTextButton>(R.id.btn_whiteboard)
                ?.setTvTitleColor(com.cysavan.imui.R.color.white_color)
        } else {
            if (CallingForActivity.mControlMode == 2) {
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_whiteboard)?.isEnabled = true
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_whiteboard)
                    ?.setBackgroundResource(R.drawable.icon_whiteboard_running)
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_whiteboard)
                    ?.setTvTitleColor(R.color.workspace_item_running_color)
            } else {
                if (!viewModel.selfIsExpert() && CallingForActivity.mControlMode == 0
                ) {
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_whiteboard)?.isEnabled = true
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_whiteboard)
                        ?.setBackgroundResource(R.drawable.icon_whiteboard_disable)
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_whiteboard)
                        ?.setTvTitleColor(R.color.color_white_trans)
                } else {
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_whiteboard)?.isEnabled = false
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_whiteboard)
                        ?.setBackgroundResource(R.drawable.icon_whiteboard_disable)
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_whiteboard)
                        ?.setTvTitleColor(R.color.color_white_trans)
                }
            }
        }
    }

    /**
     * Mode 0 always offers sharing, and the title is left as it is. Mode 5 keeps the button
     * tappable and shows stop or start depending on isSelfScreenShareRunning. Every other mode
     * disables it and resets the title to start.
     */
    override fun refreshScreenShareBtnState() {
        if (CallingForActivity.mControlMode == 0) {
            view?.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)?.isEnabled = true
            view?.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.setBackgroundResource(R.drawable.icon_screenshare_enable)
            view?.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.setTvTitleColor(com.cysavan.imui.R.color.white_color)
        } else if (CallingForActivity.mControlMode == 5) {
            view?.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)?.isEnabled = true
            if (isSelfScreenShareRunning) {
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                    ?.setBackgroundResource(R.drawable.icon_screenshare_running)
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                    ?.setTvTitleColor(com.cysavan.imui.R.color.white_color)
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                    ?.setTvTitle(R.string.label_stop_share)
            } else {
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                    ?.setBackgroundResource(R.drawable.icon_screenshare_disable)
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                    ?.setTvTitleColor(R.color.color_white_trans)
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                    ?.setTvTitle(R.string.label_start_share)
            }
        } else {
            view?.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)?.isEnabled = false
            view?.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.setBackgroundResource(R.drawable.icon_screenshare_disable)
            view?.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.setTvTitleColor(R.color.color_white_trans)
            view?.findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare)
                ?.setTvTitle(R.string.label_start_share)
        }
    }

    /**
     * The when checks its cases in order: expert in mode 0, freeze running (mode 1), non-expert in
     * mode 0, then everything else. Example: mode 5 with an empty controlled id leaves the button
     * enabled with a grey icon; mode 5 with an id, or modes 2, 3 and 4, disable it.
     */
    override fun refreshFreezeBtnState() {
        val beCtrlId = getBeCtrlId()
        when {
            CallingForActivity.mControlMode == 0 && viewModel.selfIsExpert() -> {
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_freeze)?.isEnabled = true
                // An expert always keeps freeze tappable, but the icon only looks active when a
                // user is selected, since processFreezeAction warns and stops without a controlled
                // id.
                if (beCtrlId.isNotEmpty()) {
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_freeze)
                        ?.setBackgroundResource(R.drawable.icon_freeze_enable)
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_freeze)
                        ?.setTvTitleColor(com.cysavan.imui.R.color.white_color)
                } else {
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_freeze)
                        ?.setBackgroundResource(R.drawable.icon_freeze_disable)
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_freeze)
                        ?.setTvTitleColor(R.color.color_white_trans)
                }
            }
            CallingForActivity.mControlMode == 1 -> {
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_freeze)?.isEnabled = true
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_freeze)
                    ?.setBackgroundResource(R.drawable.icon_freeze_running)
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_freeze)
                    ?.setTvTitleColor(R.color.workspace_item_running_color)
            }
            // A non-expert in mode 0 gets a grey but enabled button, so a tap leads to the role
            // request dialog.
            CallingForActivity.mControlMode == 0 && !viewModel.selfIsExpert() -> {
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_freeze)?.isEnabled = true
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_freeze)
                    ?.setBackgroundResource(R.drawable.icon_freeze_disable)
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_freeze)
                    ?.setTvTitleColor(R.color.color_white_trans)
            }
            else -> {
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_freeze)
                    ?.isEnabled = (CallingForActivity.mControlMode == 5 && beCtrlId.isEmpty())
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_freeze)
                    ?.setBackgroundResource(R.drawable.icon_freeze_disable)
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_freeze)
                    ?.setTvTitleColor(R.color.color_white_trans)
            }
        }
    }

    /**
     * Follows the same case order as refreshFreezeBtnState, with mode 3 as the running case, and
     * also sets the camera buttons. Every caller in this class runs it after refreshSlamBtnState,
     * so its camera settings are the ones left on screen in mode 0.
     */
    override fun refreshMarkBtnState() {
        val beCtrlId = getBeCtrlId()
        when {
            CallingForActivity.mControlMode == 0 && viewModel.selfIsExpert() -> {
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_mark)?.isEnabled = true
                if (beCtrlId.isNotEmpty()) {
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_mark)
                        ?.setBackgroundResource(R.drawable.icon_mark_enable)
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_mark)
                        ?.setTvTitleColor(com.cysavan.imui.R.color.white_color)
                } else {
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_mark)
                        ?.setBackgroundResource(R.drawable.icon_mark_disable)
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_mark)
                        ?.setTvTitleColor(R.color.color_white_trans)
                }
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)?.isEnabled = true
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)?.isEnabled = true
                if (CallingForActivity.isCameraOpen) {
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)
                        ?.setBackgroundResource(R.drawable.icon_camera_on)
                    if ((requireActivity() as CallingForActivity).isFrontCamera) {
                        view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                            ?.setImageResource(R.drawable.icon_camera_front)
                    } else {
                        view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                            ?.setImageResource(R.drawable.icon_camera_revert)
                    }
                }
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)
                    ?.setTvTitleColor(com.cysavan.imui.R.color.white_color)
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                    ?.setTvTitleColor(com.cysavan.imui.R.color.white_color)
            }
            CallingForActivity.mControlMode == 3 -> {
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_mark)?.isEnabled =
                    true
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_mark)
                    ?.setBackgroundResource(R.drawable.icon_mark_running)
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_mark)
                    ?.setTvTitleColor(R.color.workspace_item_running_color)
                // When the mark target is the local user, the camera buttons are locked the same
                // way slam locks them in mode 4.
                if (beCtrlId == MainActivity.selfUserId) {
                    // 关闭摄像头
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)?.isEnabled =
                        false
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)
                        ?.setBackgroundResource(R.drawable.icon_camera_off_disable)
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)
                        ?.setTvTitleColor(R.color.color_white_trans)
                    // 翻转摄像头
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)?.isEnabled =
                        false
                    if ((requireActivity() as CallingForActivity).isFrontCamera) {
                        view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                            ?.setImageResource(R.drawable.icon_camera_front_disable)
                    } else {
                        view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                            ?.setImageResource(R.drawable.icon_camera_revert_disable)
                    }
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                        ?.setTvTitleColor(R.color.color_white_trans)
                }
            }
            CallingForActivity.mControlMode == 0 && !viewModel.selfIsExpert() -> {
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_mark)?.isEnabled = true
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_mark)
                    ?.setBackgroundResource(R.drawable.icon_mark_disable)
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_mark)
                    ?.setTvTitleColor(R.color.color_white_trans)
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)?.isEnabled = true
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)?.isEnabled = true
                if (CallingForActivity.isCameraOpen) {
                    view?.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)
                        ?.setBackgroundResource(R.drawable.icon_camera_on)
                    if ((requireActivity() as CallingForActivity).isFrontCamera) {
                        view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                            ?.setImageResource(R.drawable.icon_camera_front)
                    } else {
                        view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                            ?.setImageResource(R.drawable.icon_camera_revert)
                    }
                }
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                    ?.setTvTitleColor(com.cysavan.imui.R.color.white_color)
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera)
                    ?.setTvTitleColor(com.cysavan.imui.R.color.white_color)
            }
            else -> {
                // As with freeze, only mode 5 with no controlled user leaves a tappable, grey mark
                // button; every other case here disables it.
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_mark)
                    ?.isEnabled = (CallingForActivity.mControlMode == 5 && beCtrlId.isEmpty())
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_mark)
                    ?.setBackgroundResource(R.drawable.icon_mark_disable)
                view?.findViewById<HiAlphaImageTextButton>(R.id.btn_mark)
                    ?.setTvTitleColor(R.color.color_white_trans)
            }
        }
    }

    /**
     * Users with video open come first. The end fade mask only shows when more
     * than 2 avatars are present, which is when the strip can overflow.
     */
    override fun reOrderUserList() {
        // sortedWith is stable, so users keep their adapter order within each group. Example: [A
        // off, B on, C on] becomes [B, C, A].
        val list = audioUserAdapter.data.sortedWith(compareByDescending {
            it.isVideoOpen
        })
        audioUserAdapter.setList(list)
        if (audioUserAdapter.data.size > 2) {
            requireView().findViewById<TextView>(R.id.bg_end_mask).visibility = View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.bg_end_mask).visibility = View.GONE
        }
    }

    /**
     * Handles two cases. When the toolbar is visible and a control mode is running, that mode is
     * left through its exit method with false, whatever enable is; mode 5 or any unlisted value
     * matches nothing and does nothing. Otherwise, and only in mode 0, enable restores the real
     * tool looks and false greys slam, mark and freeze.
     */
    override fun processFullScreenChange(enable: Boolean) {
        if (requireView().findViewById<ConstraintLayout>(R.id.cl_incall_toolbar).visibility == View.VISIBLE
            && CallingForActivity.mControlMode != 0
        ) {
            // Control modes: 1 freeze, 2 whiteboard, 3 mark, 4 slam
            when (CallingForActivity.mControlMode) {
                4 -> exitSlamMode(false)
                2 -> exitWhiteboardMode(false)
                3 -> exitMarkMode(false)
                1 -> exitFreezeMode(false)
            }
        } else {
            if (CallingForActivity.mControlMode == 0) {
                if (enable) {
                    enableSlamMarkAndFreezeOperation()
                } else {
                    disableSlamMarkAndFreezeOperation()
                }
            }
        }
    }

    /**
     * Suppresses the lint warning raised by the raw touch listener set on recycler_video below.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun registerOnClickListener() {
        // Tapping the open workspace panel closes it, unless an enter or exit animation is already
        // running.
        requireView().findViewById<LinearLayout>(R.id.rl_workspace).preventRepeatedClick {
            if (!isAnimating) {
                workbenchExitAnimation()
            }
        }
        // Resets the workbench icon before the enter animation.
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_workbench).preventRepeatedClick {
            requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_workbench)
                .setBackgroundResource(R.drawable.icon_workspace)
            workbenchEnterAnimation()
        }
        // Each workbench action below starts its action and then closes the panel.
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_sendFile).preventRepeatedClick {
            chooseFromAlbumToUpload()
            workbenchExitAnimation()
        }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_whiteboard).preventRepeatedClick {
            processWhiteboardAction()
            workbenchExitAnimation()
        }
        // Resets the receive-file icon, then opens the attachment list for the current conference
        // id.
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_receiveFile).preventRepeatedClick {
            requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_receiveFile)
                .setBackgroundResource(R.drawable.icon_receivefile)
            Navigator.navigateCallToAttachmentReceive(requireActivity(), viewModel.conferenceId)
            workbenchExitAnimation()
        }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_screenShare).preventRepeatedClick {
            processScreenSharingAction()
            workbenchExitAnimation()
        }
        // Tells a single tap on the video grid apart from a double tap without consuming the
        // event, so the grid's own scrolling and item clicks still work.
        requireView().findViewById<RecyclerView>(R.id.recycler_video).setOnTouchListener { _, event ->
            if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                // Every ACTION_DOWN raises clickCount and schedules its own check 400 ms later.
                clickCount++
                fun run() {
                    // Example: one tap leaves clickCount at 1 when its check runs, so fullscreen
                    // is turned off. Two taps 200 ms apart give 2 at the first check, which does
                    // nothing but reset the count to 0; the second check then sees 0 and also does
                    // nothing.
                    if (clickCount == 1) {
                        // 在这里执行单击后的操作
                        toggleFullScreen(false)
                    }
                    // 重置点击次数
                    clickCount = 0
                }
                requireView().findViewById<RecyclerView>(R.id.recycler_video).postDelayed(Runnable(::run), 400L)
            }
            false // 返回 false 允许其他事件继续传递
        }
        // Unlike the workbench actions above, slam, mark and freeze leave the workbench panel as
        // it is.
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_slam).preventRepeatedClick {
            processSlamAction()
        }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_mark).preventRepeatedClick {
            processMarkAction()
        }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_freeze).preventRepeatedClick {
            processFreezeAction()
        }
        // The member list is page 1 of the activity's view pager; whiteboard mode uses page 0.
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_members).preventRepeatedClick {
            scheduleHideFloatCtrlView()
            (requireActivity() as CallingForActivity).setViewPagerCurrentItem(1)
        }
        // Hangup is disabled before the dialog opens, so repeated taps cannot stack dialogs. Every
        // listener in showExitConferenceDialog turns it back on.
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_hangup).preventRepeatedClick {
            scheduleHideFloatCtrlView()
            requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_hangup).isEnabled = false
            showExitConferenceDialog()
        }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_speaker).preventRepeatedClick {
            scheduleHideFloatCtrlView()
            // isSpeakerEnable works as a gate: it is cleared before the switch, so later taps are
            // ignored while it stays false. The request asks for the opposite of isSpeakerOpen.
            if ((requireActivity() as CallingForActivity).isSpeakerEnable) {
                (requireActivity() as CallingForActivity).isSpeakerEnable = false
                viewModel.switchSpeaker(!(requireActivity() as CallingForActivity).isSpeakerOpen, true)
            }
        }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_mic).preventRepeatedClick {
            scheduleHideFloatCtrlView()
            // Uses the same gate pattern as the speaker, driven by isMicEnable and isMicOpen.
            if ((requireActivity() as CallingForActivity).isMicEnable) {
                (requireActivity() as CallingForActivity).isMicEnable = false
                viewModel.switchMic(requireActivity(), !(requireActivity() as CallingForActivity).isMicOpen, true)
            }
        }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_opencamera).preventRepeatedClick {
            scheduleHideFloatCtrlView()
            // The camera cannot be toggled during screen sharing, just as
            // processScreenSharingAction refuses to share while the camera is open. Otherwise the
            // gate is cleared and switchCamera runs with the activity's current quality level.
            if ((requireActivity() as CallingForActivity).isCameraEnable) {
                if (CallingForActivity.isScreenSharing) {
                    ToastUtils.show(getString(R.string.label_screensharing_hint))
                } else {
                    (requireActivity() as CallingForActivity).isCameraEnable = false
                    (requireActivity() as CallingForActivity).switchCamera((requireActivity() as CallingForActivity).mQualityLevel)
                }
            }
        }
        // The stop-sharing banner goes straight to the activity, without the mode checks in
        // processScreenSharingAction.
        requireView().findViewById<TextView>(R.id.txt_stop_screensharing).preventRepeatedClick {
            (requireActivity() as CallingForActivity).stopScreenSharing()
        }
        requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera).preventRepeatedClick {
            scheduleHideFloatCtrlView()
            (requireActivity() as CallingForActivity).reverseCamera()
        }
    }

    /**
     * Turns conference update notices into chat notices shown in this call.
     */
    inner class ConferenceUpdateNotifyObserver : Observer<Entity.ConferenceUpdateNty> {
        override fun onChanged(notify: Entity.ConferenceUpdateNty?) {
            // Notices for other conferences are ignored, and so are null values.
            if (notify != null && notify.conferenceId == viewModel.conferenceId) {
                // Update type 3: an attachment was added
                if (notify.updateType == 3) {
                    // Looks up the updater's contact record by id, then formats their name into
                    // the attachment notice. The message goes out through postSendMessage with
                    // null as its first argument and 0 as its last.
                    val updateUserInfo =
                        LeiaBoxUtils.getContactManager().getContactBaseInfo(notify.updaterId)
                    postSendMessage(
                        null,
                        String.format(
                            LeiaBoxUtils.getContext().getString(R.string.notify_add_attachment), updateUserInfo.name
                        ), 0
                    )
                }
            }
        }
    }

    /**
     * Shows the result of the expert-role request as a toast and changes no button state itself.
     */
    inner class RoleReqReplyDataObserver :
        Observer<ReqResult<Entity.ConferenceRoleRequestReply>> {
        override fun onChanged(reqResult: ReqResult<Entity.ConferenceRoleRequestReply>?) {
            reqResult?.run {
                // Any status other than 1 counts as a rejection, whatever the payload holds.
                if (this.status != 1) {
                    ToastUtils.show(
                        resources.getString(R.string.application_for_expert_authority_be_rejected)
                    )
                } else {
                    // With status 1, only a payload whose isAllow is true gives the agreed toast.
                    // When data is null or isAllow is false, the elvis branch shows the rejection
                    // toast.
                    this.data?.takeIf { it.isAllow }?.let {
                        ToastUtils.show(
                            String.format(
                                resources.getString(R.string.application_for_expert_authority_be_agreed),
                                "你"
                            )
                        )
                    } ?: let {
                        ToastUtils.show(
                            resources.getString(R.string.application_for_expert_authority_be_rejected)
                        )
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Returns a fresh fragment with no arguments; initView reads the title from the activity
         * intent, not from fragment arguments.
         */
        fun newInstance(): CallingVideoForConferenceFragment {
            return CallingVideoForConferenceFragment()
        }
    }
}
