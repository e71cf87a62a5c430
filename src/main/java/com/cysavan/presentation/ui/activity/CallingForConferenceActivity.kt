/*
 * Runs the conference version of the calling screen. It hands a conference detail fragment and a
 * conference video fragment to the base calling activity, then reacts to session, channel-user and
 * role events by updating both fragments, showing toasts and refreshing a member counter. Session
 * events move the call into the media channel, or close it and show a kick-out dialog.
 * Channel-user events keep mTotalUserList and mHistoryChangeUserStateInfoList up to date; each
 * stored state is compared with the next update for the same user to detect role changes. Bus
 * observers are registered through initListener and must be removed by unregisterForeverObserver,
 * because most of them use observeForever.
 */
package com.cysavan.presentation.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.miriren.common.entity.proto.EntityOuterClass.Entity
import com.miriren.common.entity.proto.Enums
import com.miriren.common.entity.proto.Retcode
import com.miriren.common.entity.proto.Sync.CSync
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.presentation.service.FloatVideoWindowService
import com.cysavan.presentation.ui.fragment.CallingDetailForConferenceFragment
import com.cysavan.presentation.ui.fragment.CallingVideoForCommonFragment
import com.cysavan.presentation.ui.fragment.CallingVideoForConferenceFragment
import com.cysavan.presentation.ui.widget.dialog.CommonDialog
import com.cysavan.presentation.ui.widget.dialog.CommonTipsDialog
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.SoundPlayUtil
import com.cysavan.publiclib.widget.viewpager.ControlSlidingViewPager

/**
 * Both fragments are passed to the superclass constructor. The cast of callingVideoFragment to
 * CallingVideoForConferenceFragment in processUpdateChannelUser succeeds only while the video
 * fragment has that type, as the one given here does.
 */
class CallingForConferenceActivity : CallingForActivity(
    CallingDetailForConferenceFragment.newInstance(), CallingVideoForConferenceFragment
        .newInstance()
) {
    override var TAG = "CallingForConferenceActivity"

    /**
     * Created on the first kick-out and reused after that; gotoMainActivity dismisses it if it
     * exists.
     */
    private var mKickoffTipsDialog: CommonTipsDialog? = null

    /**
     * The observers are lazy singletons, so removeObserver in unregisterForeverObserver gets the
     * same instance that was registered; a new instance would not be found and the old one would
     * stay attached.
     */
    private val mAddRolesObserver by lazy { AddRolesDataObserver() }
    private val mDelRolesObserver by lazy { DelRolesDataObserver() }
    private val mRoleReqObserver by lazy { RoleReqDataObserver() }
    private val mChannelMessageNtyObserver by lazy { ChannelMessageNtyObserver() }

    //记录历史修改所有用户状态信息列表
    private val mHistoryChangeUserStateInfoList = ArrayList<Entity.ChannelUserStateInfo>()

    /**
     * Registers the broadcast, phone-state and bus observers, then keeps curFragment in step with
     * the selected page; onActivityResult forwards results to that fragment.
     */
    override fun initListener() {
        registerBroadcastReceiver()
        registerPhoneStateReceiver()
        registerForeverObserver()
        findViewById<ControlSlidingViewPager>(R.id.view_pager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    curFragment = pagerAdapter.getItem(position)
                }

                override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

                }

                override fun onPageScrollStateChanged(p0: Int) {

                }
            }
        )
    }

    /**
     * The view model is added as a lifecycle observer before onStart is called. Intent extras,
     * when present, are loaded before callType is read, so callType decides the engine setup: 1
     * uses the local config, and any other value uses the session config.
     */
    override fun initViewModel() {
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        if (intent.extras != null) {
            mViewModel.initMakingView(intent.extras)
        }
        if (mViewModel.callType
            == 1
        ) {
            mViewModel.initMediaEngineWithLocalConfig(LeiaBoxUtils.getContext())
        } else {
            mViewModel.initMediaEngineWithSessionConfig(LeiaBoxUtils.getContext())
        }
    }

    /**
     * Dispatches on callType. 0 enters the media channel and in-call status at once, 1 starts a
     * conference call, and 2 joins only when roomId is non-empty. With an empty roomId, or any
     * other callType, nothing is requested here.
     */
    override fun requestData() {
        val callType = mViewModel.callType
        when (callType) {
            0 -> {
                enterMediaChannel()
                enterInCallStatus()
            }
            1 -> {
                mViewModel.startConferenceCall()
            }
            2 -> {
                if (mViewModel.roomId.isEmpty()) {
                    //没有进入过会议
                } else {
                    // Joins with the conference session source, using the conferenceId, roomId and
                    // roomKey held by the view model.
                    mViewModel.joinCall(
                        Enums.SessionSource.SESSION_CONFERENCE,
                        mViewModel.conferenceId,
                        mViewModel.roomId,
                        mViewModel.roomKey
                    )
                }
            }
        }
    }

    /**
     * Maps a close reason to a hint string. 6 gives the cannot-call-yourself text, 20 and 45 the
     * conference-terminated text, 21 and 22 the busy text, and every other code falls back to the
     * timeout text.
     */
    override fun getHintByReasonCode(reasonCode: Int): Int {
        XLog.i(TAG, "getHintByReasonCode: %s", Retcode.RetCode.forNumber(reasonCode).toString())
        return when (reasonCode) {
            6 -> R.string.voip_call_cannot_call_yourself
            20, 45 -> R.string.conference_call_terminated
            21, 22 -> R.string.voip_mt_busy
            else -> R.string.voip_call_timeout
        }
    }

    /**
     * States 2 and 3 show the waiting hint, and 2 also resets the video fragment's calling menu.
     * State 4 enters the media channel and in-call status and switches the menu to talking. State
     * 5 may close the session. Any other state is ignored.
     */
    override fun processSessionState(sessionStateInfo: Entity.SessionStateInfo) {
        when (sessionStateInfo.sessionState) {
            2 -> {
                updateCallHint(R.string.voip_call_waiting)
                if (callingVideoFragment?.isAdded == true) {
                    callingVideoFragment.initCallingMenuBtnState()
                }
            }
            3 -> {
                updateCallHint(R.string.voip_call_waiting)
            }
            4 -> {
                // Only a callType of 2 applies the session engine config and media config at this
                // point, and it does so before enterMediaChannel runs.
                if (mViewModel.callType
                    == 2
                ) {
                    //入会才更新媒体引擎配置 同步本端媒体状态给对端
                    mViewModel.initMediaEngineWithSessionConfig(LeiaBoxUtils.getContext())
                    initMediaConfig()
                }
                enterMediaChannel()
                enterInCallStatus()
                if (callingVideoFragment?.isAdded == true) {
                    callingVideoFragment.initTalkingMenuBtnState()
                }
            }
            5 -> {
                // A state-5 event whose sessionId differs from this activity's session is ignored,
                // so another session closing does not end this screen.
                if (mViewModel.sessionId
                    == sessionStateInfo.sessionId
                ) {
                    closeSession(sessionStateInfo.closeReason)

                    // closeSession runs first; the kick-out dialog is shown after it, and only for
                    // close reason 45.
                    if (sessionStateInfo.closeReason == 45) {
                        //用户被踢 进一个弹窗 点击确定按钮再执行finishActivity操作
                        showKickoutDialog()
                    }
                }
            }
        }
    }

    /**
     * Handles an update for one channel user. It forwards the update to both fragments and keeps
     * mTotalUserList in step with joins and kick-outs. It then compares the user's roles with the
     * last stored state to toast role changes, stores the new state, and refreshes the
     * talking/total counter.
     */
    override fun processUpdateChannelUser(info: Entity.ChannelUserStateInfo) {
        XLog.i(TAG, "userName:" + info.userName)
        if (info.rolesList.size > 0) {
            for (i in 0 until info.rolesList.size) {
                XLog.i(TAG, "roles:" + info.rolesList[i])
            }
        }
        if (callingVideoFragment.isAdded) {
            callingVideoFragment.updateChannelUser(info)
            (callingVideoFragment as CallingVideoForConferenceFragment).refreshNeedsPermissionBtn()
        }
        if (callingDetailFragment.isAdded) {
            callingDetailFragment.updateChannelUser(info)
        }

        //根据mTotalUserList是否有值判断该用户是第一次加入还是退出后重新加入:有值:重新加入
        var index = -1
        // index stays -1 only when the id is absent; return@forEachIndexed just moves to the next
        // element. Example with list [a, b]: an update for c that is not a kick-out adds c, a
        // kick-out for b removes b, and a kick-out for an absent c adds nothing.
        mTotalUserList.forEachIndexed { i, s ->
            if (s == info.userID) {
                index = i
                return@forEachIndexed
            }
        }
        if (index == -1) {
            //第一次加入
            if (Enums.StateReason.forNumber(info.stateReason)
                != Enums.StateReason.SReasonKickOut
            ) {
                mTotalUserList.add(info.userID)
            }
        } else {
            //重新加入
            if (Enums.StateReason.forNumber(info.stateReason)
                == Enums.StateReason.SReasonKickOut
            ) {
                mTotalUserList.remove(info.userID)
            }
        }

        // Finds the user's previously stored state. A null result means no earlier state exists
        // from loadChannelUserState or from earlier updates.
        val oldUser = kotlin.run {
            var oldUser: Entity.ChannelUserStateInfo? = null
            for (i in mHistoryChangeUserStateInfoList.indices) {
                val updateUser = mHistoryChangeUserStateInfoList[i]
                if (updateUser.userID == info.userID) {
                    oldUser = updateUser
                    break
                }
            }
            oldUser
        }

        // Also finds the local user's stored state; its old roles decide whether the
        // host-appointment toast is shown below.
        val oldSelf = kotlin.run {
            var oldSelf: Entity.ChannelUserStateInfo? = null
            for (i in mHistoryChangeUserStateInfoList.indices) {
                val updateUser = mHistoryChangeUserStateInfoList[i]
                if (updateUser.userID == MainActivity.selfUserId) {
                    oldSelf = updateUser
                    break
                }
            }
            oldSelf
        }

        // A first sighting is only stored and produces no role toast. Later updates compare old
        // and new roles, then overwrite the stored entry in place.
        if (oldUser == null) {
            XLog.i(TAG, "mHistoryChangeUserStateInfoList.add(" + info.userName + ")")
            mHistoryChangeUserStateInfoList.add(info)
        } else {
            val oldRoles = oldUser.rolesList
            // selfOldRoles is read with !!, so this branch expects the local user to already be in
            // the history list.
            val selfOldRoles = oldSelf!!.rolesList
            val newRoles: List<Int> = info.rolesList
            // Only the first matching case runs, in this order: gaining role 1 (host messages),
            // gaining role 2, losing role 2. Example: old roles [2] and new roles [1] hit the
            // first case, so the loss of role 2 is not announced in that update. Losing role 1
            // matches no case.
            when {
                !oldRoles.contains(1) &&
                        newRoles.contains(1) -> {
                    // For the local user, the host message is filled with 你 in place of a user
                    // name.
                    if (info.isSelf) {
                        ToastUtils.show(String.format(resources.getString(R.string.be_designated_as_the_host), "你"))
                    } else {
                        if (selfOldRoles.contains(1)) {
                            ToastUtils.show(String.format(resources.getString(R.string.you_appoint_one_as_host_authority), info.userName))
                        }

                        // For another user, the host text is also posted to the video fragment's
                        // handler with what 102 and message_type 0, formatted with that user's
                        // name.
                        if (callingVideoFragment.isAdded) {
                            val messageType = 0
                            val content = String.format(
                                resources.getString(R.string.be_designated_as_the_host), info.userName
                            )

                            val msg = CallingVideoForCommonFragment.CallingHandler(
                                callingVideoFragment
                            ).obtainMessage().apply {
                                what = 102
                                data.putInt("message_type", messageType)
                                data.putString("message", content)
                            }
                            CallingVideoForCommonFragment.CallingHandler(callingVideoFragment)
                                .apply {
                                    sendMessage(msg)
                                }
                        }
                    }
                }
                !oldRoles.contains(2) &&
                        newRoles.contains(2) -> {
                    if (info.isSelf) {
                        ToastUtils.show(String.format(resources.getString(R.string.application_for_expert_authority_be_agreed), "你"))
                    } else if (mViewModel.selfIsCompere()) {
                        ToastUtils.show(String.format(resources.getString(R.string.you_appoint_one_as_expert_authority), info.userName))
                    }
                }
                oldRoles.contains(2) &&
                        !newRoles.contains(2) -> {
                    if (info.isSelf) {
                        ToastUtils.show(resources.getString(R.string.your_expert_authority_be_canceled))
                    } else if (mViewModel.selfIsCompere()) {
                        ToastUtils.show(String.format(resources.getString(R.string.you_del_one_expert_authority), info.userName))
                    }
                }
                else -> {

                }
            }
            // indexOf finds oldUser by equality. Replacing it makes this update the baseline for
            // the next comparison.
            mHistoryChangeUserStateInfoList[mHistoryChangeUserStateInfoList.indexOf(oldUser)] = info
        }

        XLog.i(TAG, "info.userID: ${info.userID}")
        // A kicked-out user whose sessionState is not 4 is dropped from calledUserIds and from
        // mTotalUserList, so the counter's total shrinks.
        if (info.sessionState != 4 && Enums.StateReason.forNumber(info.stateReason)
            == Enums.StateReason.SReasonKickOut
        ) {
            mViewModel.calledUserIds.let {
                it.remove(info.userID)
            }
            mTotalUserList.remove(info.userID)
        }
        updateTalkingMemberCountInChannel()
    }

    /**
     * Removes the leaving user from both fragments. mTotalUserList follows the same add/remove
     * rule as in processUpdateChannelUser, so a user who leaves without being kicked still counts
     * toward the total.
     */
    override fun processQuitChannelUser(info: Entity.ChannelUserStateInfo) {
        if (callingVideoFragment.isAdded) {
            callingVideoFragment.quitChannelUser(info)
        }
        if (callingDetailFragment.isAdded) {
            callingDetailFragment.quitChannelUser(info)
        }

        var index = -1
        mTotalUserList.forEachIndexed { i, data ->
            if (data == info.userID) {
                index = i
                return@forEachIndexed
            }
        }
        if (index == -1) {
            //第一次加入，然后很快退出的user
            if (Enums.StateReason.forNumber(info.stateReason)
                != Enums.StateReason.SReasonKickOut
            ) {
                mTotalUserList.add(info.userID)
            }
        } else {
            //重新加入，然后退出的user
            if (Enums.StateReason.forNumber(info.stateReason)
                == Enums.StateReason.SReasonKickOut
            ) {
                mTotalUserList.remove(info.userID)
            }
        }
        updateTalkingMemberCountInChannel()
    }

    /**
     * 统计房间内通话中的人数，会话不存在时关闭会话
     */
    private fun updateTalkingMemberCountInChannel() {
        // Counts channel users whose sessionState is 4 and shows count/total. For example, 3 such
        // users out of 5 remembered ids shows "3/5". If the session id no longer resolves,
        // closeSession(20) runs instead; 20 maps to the conference-terminated hint.
        val session = LeiaBoxUtils.getCallManager().getSessionById(mViewModel.sessionId)
        if (session != null) {
            var count = 0
            for (user in session.channelUserData.channelUserArrayList) {
                if (user.sessionState == 4) {
                    count++
                }
            }
            updateTalkingMemberCountInChannel(count.toString() + "/" + mTotalUserList.size)
        } else {
            closeSession(20)
        }
    }

    /**
     * 加载当前房间内所有人的音视频状态信息
     */
    override fun loadChannelUserState() {
        // Seeds state from the current session. For the local user it applies the camera, mic and
        // speaker flags and syncs them. Every user is passed to both fragments and added to both
        // lists if absent. Without a session, only the counter update runs, and that then closes
        // the session with reason 20.
        XLog.i(TAG, "loadChannelUserState")
        val call = LeiaBoxUtils.getCallManager().getSessionById(mViewModel.sessionId)
        if (call != null) {
            val channelUserData = call.channelUserData
            for (user in channelUserData.channelUserArrayList) {
                if (user.isSelf) {
                    setCameraOpen(user.isVideoOpen)
                    setMicOpen(user.isMicOpen)
                    setSpeakerOpen(user.isSpeakerOpen)
                    XLog.i(TAG, "user.isVideoOpen = " + user.isVideoOpen)
                    XLog.i(TAG, "user.isMicOpen = " + user.isMicOpen)
                    XLog.i(TAG, "user.isSpeakerOpen = " + user.isSpeakerOpen)
                    // syncMediaStates receives the values just applied, read back through
                    // isMicOpen, isSpeakerOpen and isCameraOpen.
                    mViewModel.syncMediaStates(
                        this, isMicOpen(), isSpeakerOpen(), isCameraOpen()
                    )
                }

                //用于判断用户是否是会议刚开始就在会议中或者是新加入会议的user
                var index = -1
                mHistoryChangeUserStateInfoList.forEachIndexed { i, updateUser ->
                    if (updateUser.userID == user.userID) {
                        index = i
                        return@forEachIndexed
                    }
                }

                // Entries added here become the baseline for role comparison in
                // processUpdateChannelUser; an existing entry is left unchanged.
                if (index == -1) {
                    XLog.i(TAG, "mHistoryChangeUserStateInfoList.add(" + user.userName + ")")
                    mHistoryChangeUserStateInfoList.add(user)
                }

                if (callingVideoFragment.isAdded) {
                    callingVideoFragment.joinChannelUser(user, false)
                    callingVideoFragment.loadChannelVideoView(user)
                }
                if (callingDetailFragment.isAdded) {
                    callingDetailFragment.joinChannelUser(user)
                }
                var index1 = -1
                mTotalUserList.forEachIndexed { i, data ->
                    if (data == user.userID) {
                        index1 = i
                        return@forEachIndexed
                    }
                }
                if (index1 == -1) {
                    mTotalUserList.add(user.userID)
                }
            }
            // Avatars for the whole channel are added once, after the per-user loop.
            if (callingVideoFragment.isAdded) {
                callingVideoFragment.addAllAvatar(call.channelUserData)
            }
        }

        updateTalkingMemberCountInChannel()
    }

    /**
     * Ends the call screen in this order: clears pending handler work in the video fragment,
     * clears MainActivity's session, plays the end-call sound, dismisses any kick-out dialog,
     * schedules the finish after delayMills, and sends the end-call action through
     * LocalBroadcastManager.
     */
    override fun gotoMainActivity(delayMills: Int) {
        XLog.i(TAG, "gotoMainActivity: ")
        if (callingVideoFragment.isAdded) {
            callingVideoFragment.removeHandlerCallbacksAndMessages()
        }
        MainActivity.clearSession()
        SoundPlayUtil.getInstance(LeiaBoxUtils.getContext()).playEndCallSound()
        mKickoffTipsDialog?.dismiss()
        finishedDelay(delayMills)
        LocalBroadcastManager.getInstance(LeiaBoxUtils.getContext()).sendBroadcast(Intent("miriren.broadcast.receive_end_call.action"))
    }

    /**
     * conference_role_request_nty is observed with this activity as the lifecycle owner, so it
     * stops with the activity. The other five use observeForever and stay active until
     * unregisterForeverObserver removes the same instances.
     */
    override fun registerForeverObserver() {
        super.registerForeverObserver()
        LiveDataBus.get("conference_role_request_nty").observe(this, mRoleReqObserver)
        LiveDataBus.get("conference_del_role").observeForever(mDelRolesObserver)
        LiveDataBus.get("conference_add_role").observeForever(mAddRolesObserver)
        LiveDataBus.get("channel_notify_remote_control").observeForever(mRemoteControlLiveDataObserver)
        LiveDataBus.get("conference_transfer_role").observeForever(mTransRoleLiveDataObserver)
        LiveDataBus.get("channel_new_message_notify").observeForever(mChannelMessageNtyObserver)
    }

    override fun unregisterForeverObserver() {
        super.unregisterForeverObserver()
        LiveDataBus.get("conference_role_request_nty").removeObserver(mRoleReqObserver)
        LiveDataBus.get("conference_del_role").removeObserver(mDelRolesObserver)
        LiveDataBus.get("conference_add_role").removeObserver(mAddRolesObserver)
        LiveDataBus.get("channel_notify_remote_control").removeObserver(mRemoteControlLiveDataObserver)
        LiveDataBus.get("conference_transfer_role").removeObserver(mTransRoleLiveDataObserver)
        LiveDataBus.get("channel_new_message_notify").removeObserver(mChannelMessageNtyObserver)
    }

    /**
     * Returns an empty string while the video fragment is not added.
     */
    fun getCurrentModeBeCtrlId() : String {
        if (callingVideoFragment.isAdded) {
            return callingVideoFragment.getCurrentModeBeCtrlId()
        }
        return ""
    }

    /**
     * The kick-out flag is set to false before the dialog shows and to true only when the user
     * confirms. The confirm listener is set again on each call, and the activity is not finished
     * by this method.
     */
    private fun showKickoutDialog() {
        if (mKickoffTipsDialog == null) {
            mKickoffTipsDialog = CommonTipsDialog(
                this,
                getString(R.string.tips), getString(R.string.dialog_tips_kicked_out),
                getString(R.string.dialog_tips_got_it)
            )
        }
        CallingForActivity.setKickOutHandled(false)
        mKickoffTipsDialog!!.setConfirmListener {
            CallingForActivity.setKickOutHandled(true)
            mKickoffTipsDialog!!.dismiss()
        }
        mKickoffTipsDialog!!.show()
    }

    /**
     * Starts FloatVideoWindowService only when it is not already started and screen sharing is
     * active. On API 23 and above without overlay permission, it requests that permission with
     * REQ_PERMISSION_OVERLAY, and onActivityResult starts the service later. Below API 23 no
     * permission check is made.
     */
    override fun displayFloatWindows() {
        XLog.i(TAG, "displayFloatWindows")
        if (!FloatVideoWindowService.isStarted && isScreenSharing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    startActivityForResult(
                        Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:$packageName")
                        ), REQ_PERMISSION_OVERLAY
                    )
                } else {
                    screenSharingService = Intent(this, FloatVideoWindowService::class.java).apply {
                        putExtra("isFromConference", true)
                    }
                    startService(screenSharingService)
                }
            } else {
                screenSharingService = Intent(this, FloatVideoWindowService::class.java).apply {
                    putExtra("isFromConference", true)
                }
                startService(screenSharingService)
            }
        }
    }

    /**
     * Every result is first forwarded to the current page fragment. For the overlay request, a
     * granted permission starts the service with isShowFloatView false, while a denial only shows
     * a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (curFragment.isAdded) {
            curFragment.onActivityResult(requestCode, resultCode, data)
        }

        if (requestCode == REQ_PERMISSION_OVERLAY && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                ToastUtils.show(R.string.permission_authorization_failed)
            } else {
                ToastUtils.show(R.string.permission_authorization_success)
                screenSharingService = Intent(this, FloatVideoWindowService::class.java).apply {
                    putExtra("isShowFloatView", false)
                    putExtra("isFromConference", true)
                }
                startService(screenSharingService)
            }
        }
    }

    /**
     * Acts only when the controlled user is the local user. Type 1 stops screen sharing when the
     * control mode is 5; otherwise it closes the camera and reports it closed with retCode 0. Type
     * 3 mutes the mic and reports it closed the same way. Other types are ignored.
     */
    inner class RemoteControlDataObserver : Observer<CSync.RemoteControl> {
        override fun onChanged(notify: CSync.RemoteControl) {
            //判断被操控的是不是自己，如果不是，不处理
            if (notify.controledUserId != MainActivity.selfUserId) {
                return
            }

            when (notify.type) {
                1 -> {
                    if (getMControlMode() == 5) {
                        stopScreenSharing()
                    } else {
                        MediaEngineHolder.getInstance().closeCamera()
                        val bundle = Bundle()
                        bundle.putInt("retCode", 0)
                        bundle.putBoolean("isOpen", false)
                        mViewModel.setCameraStatus(bundle)
                    }
                }

                //关闭麦克风
                3 -> {
                    MediaEngineHolder.getInstance().getMediaEngine()?.muteMic(true)
                    val bundle = Bundle()
                    bundle.putInt("retCode", 0)
                    bundle.putBoolean("isOpen", false)
                    mViewModel.setMicStatus(bundle)
                }
            }
        }
    }

    /**
     * A null result is ignored; status 1 only logs success, and any other status shows a failure
     * toast.
     */
    inner class AddRolesDataObserver : Observer<ReqResult<String>> {
        override fun onChanged(result: ReqResult<String>?) {
            result?.let {
                when (it.status) {
                    1 -> {
                        XLog.i(TAG, "添加角色成功")
                    }
                    else -> {
                        ToastUtils.show("添加角色失败")
                    }
                }
            }
        }
    }

    /**
     * Same handling as AddRolesDataObserver, with expert-role-cancel messages: status 1 logs,
     * anything else toasts a failure, and null is ignored.
     */
    inner class DelRolesDataObserver : Observer<ReqResult<String>> {
        override fun onChanged(result: ReqResult<String>?) {
            result?.let {
                when (it.status) {
                    1 -> {
                        XLog.i(TAG, "取消专家角色成功")
                    }
                    else -> {
                        ToastUtils.show("取消专家角色失败")
                    }
                }
            }
        }
    }

    /**
     * Reads the applicant's name from the contact manager and shows an agree/reject dialog. Either
     * button dismisses it, calls hideBottomUIMenu and answers requestId: true for agree, false for
     * reject.
     */
    private fun showReceiveExpertPermissionApplyDialog(
        requestId: Int,
        userId: String
    ) {
        val applyUserName: String =
            LeiaBoxUtils.getContactManager().getContactBaseInfo(userId).name
        CommonDialog(
            this, getString(R.string.tips),
            String.format(
                getString(R.string.dialog_application_for_expert_authority),
                applyUserName
            ), getString(R.string.agree), getString(R.string.reject)
        ).apply {
            setCancelListener {
                this.dismiss()
                hideBottomUIMenu()
                mViewModel.confirmRoleForConference(requestId, userId, false)
            }
            setConfirmSecondListener {
                this.dismiss()
                hideBottomUIMenu()
                mViewModel.confirmRoleForConference(requestId, userId, true)
            }
        }.show()
    }

    /**
     * The dialog appears only for a non-null result with status 1, non-null data and a
     * conferenceId equal to this activity's conference.
     */
    inner class RoleReqDataObserver : Observer<ReqResult<Entity.ConferenceRoleRequestNty>> {
        override fun onChanged(result: ReqResult<Entity.ConferenceRoleRequestNty>?) {
            result ?: return
            if (result.data == null || result.status != 1) return
            if (result.data!!.conferenceId != mViewModel.conferenceId) return
            //接收到申请权限请求后才显示对话框
            showReceiveExpertPermissionApplyDialog(
                result.data!!.requestId, result.data!!.requestUserId
            )
        }
    }

    /**
     * 转让角色结果提示
     */
    inner class TransRoleDataObserver : Observer<ReqResult<String>> {
        /**
         * Status 1 toasts result.data; any other status toasts result.errorMsg.
         */
        override fun onChanged(result: ReqResult<String>) {
            if (result.status == 1) {
                ToastUtils.show(result.data)
            } else {
                ToastUtils.show(result.errorMsg)
            }
        }

    }

    /**
     * 媒体消息通知(图片、视频、文件)--会议
     */
    inner class ChannelMessageNtyObserver : Observer<Entity.ChannelMsgInfo> {
        /**
         * Only messages sent by the logged-in account are handled. Each becomes one AttachmentInfo
         * holding the url and file name, is serialized to bytes, and is stored under uniqueKey as
         * text. Messages from other users are ignored.
         */
        override fun onChanged(msgInfo: Entity.ChannelMsgInfo) {
            val uniqueKey = msgInfo.uniqueKey
            if (msgInfo.userID == LeiaBoxUtils.getAccountManager().getUserInfo().userID) {
                val attachs = ArrayList<ByteArray>()
                val attach = Entity.AttachmentInfo.newBuilder()
                    .setUrl(msgInfo.url)
                    .setName(msgInfo.fileName)
                attachs.add(attach.build().toByteArray())
                mViewModel.addConferenceAttachments(uniqueKey.toString(), attachs)
            }
        }
    }

    /**
     * Lazy like the other observers, so registration and removal use the same instance.
     */
    private val mRemoteControlLiveDataObserver by lazy { RemoteControlDataObserver() }
    private val mTransRoleLiveDataObserver by lazy { TransRoleDataObserver() }

}
