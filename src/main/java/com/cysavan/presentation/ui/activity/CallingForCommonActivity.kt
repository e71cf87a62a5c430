/*
 * Specializes the shared calling screen by passing a common detail fragment and a common video
 * fragment to the base class constructor. Loading channel state reads the session from the call
 * manager by the view model's session id. It copies the local user's media flags into the view
 * model, hands each channel user to whichever fragment is added, and records distinct user ids.
 * The size of that id list is the denominator of the talking-member count. The activity also
 * handles the overlay permission round trip before starting the floating window service, and ends
 * a call by clearing the session, playing a sound and sending a local broadcast.
 */
package com.cysavan.presentation.ui.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.ProgressBar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.miriren.common.entity.proto.Retcode
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.service.FloatVideoWindowService
import com.cysavan.presentation.ui.fragment.CallingDetailForCommonFragment
import com.cysavan.presentation.ui.fragment.CallingVideoForCommonFragment
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.SoundPlayUtil

class CallingForCommonActivity : CallingForActivity(
    CallingDetailForCommonFragment.newInstance(),
    CallingVideoForCommonFragment.newInstance()
) {
    override var TAG: String = "CallingForCommonActivity"

    /**
     * With no session the loop is skipped, but the count update below still runs; it finds no
     * session either and closes with code 20.
     */
    override fun loadChannelUserState() {
        XLog.i(TAG, "loadChannelUserState")
        val session = LeiaBoxUtils.getCallManager().getSessionById(mViewModel.sessionId)
        session?.run {
            val channelUserData = this.channelUserData
            for (user in channelUserData.channelUserArrayList) {
                // Only the entry flagged as self sets the local camera, mic and speaker flags, and
                // those values are pushed to the view model at once.
                if (user.isSelf) {
                    isCameraOpen = user.isVideoOpen
                    isMicOpen = user.isMicOpen
                    isSpeakerOpen = user.isSpeakerOpen
                    XLog.i(TAG, "user.isVideoOpen = ${user.isVideoOpen}")
                    XLog.i(TAG, "user.isMicOpen = ${user.isMicOpen}")
                    XLog.i(TAG, "user.isSpeakerOpen = ${user.isSpeakerOpen}")
                    mViewModel.syncMediaStates(this@CallingForCommonActivity, isMicOpen, isSpeakerOpen, isCameraOpen)
                }
                if (callingVideoFragment.isAdded) {
                    callingVideoFragment.joinChannelUser(user, false)
                    callingVideoFragment.loadChannelVideoView(user)
                }
                if (callingDetailFragment.isAdded) {
                    callingDetailFragment.joinChannelUser(user)
                }
                // Linear search so a user already recorded is not appended again when this method
                // runs repeatedly; this method only appends ids.
                var flag = -1
                for (i in mTotalUserList.indices) {
                    if (mTotalUserList[i] == user.userID) {
                        flag = i
                        break
                    }
                }
                if (flag == -1) {
                    mTotalUserList.add(user.userID)
                }
            }
            // Runs once after the loop with the whole channel data, rather than once per user.
            if (callingVideoFragment.isAdded) {
                callingVideoFragment.addAllAvatar(session.channelUserData)
            }
        }
        updateTalkingMemberCountInChannel()
    }

    /**
     * Counts users whose session state is 4 against every recorded id; for example 3 channel
     * users, 2 in state 4, and 4 recorded ids give "2/4". A missing session closes with code 20,
     * which getHintByReasonCode maps to the terminated hint.
     */
    private fun updateTalkingMemberCountInChannel() {
        val session = LeiaBoxUtils.getCallManager().getSessionById(mViewModel.sessionId)
        session?.run {
            var count = 0
            for (user in channelUserData.channelUserArrayList) {
                // session state 4 counts the user as talking
                if (user.sessionState == 4) {
                    count++
                }
            }
            val members = "${count}/${mTotalUserList.size}"
            updateTalkingMemberCountInChannel(members)
        } ?: closeSession(20)
    }

    override fun initView() {
        XLog.i(TAG, "initView")
        // Orientation is forced before the pager and float window are built.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        mQualityLevel = SettingShared.getCallResolution(LeiaBoxUtils.getContext())
        initViewPager()
        initFloatWindow()
    }

    override fun displayFloatWindows() {
        XLog.i(TAG, "displayFloatWindows")
        // Starts the service only when it is not already running and screen sharing is on. From
        // Android M, without overlay permission the system settings screen opens instead, and the
        // answer returns in onActivityResult under REQ_PERMISSION_OVERLAY.
        if (!FloatVideoWindowService.isStarted && isScreenSharing) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    val intent =
                        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
                    startActivityForResult(intent, REQ_PERMISSION_OVERLAY)
                } else {
                    screenSharingService = Intent(this, FloatVideoWindowService::class.java)
                    startService(screenSharingService)
                }
            } else {
                screenSharingService = Intent(this, FloatVideoWindowService::class.java)
                startService(screenSharingService)
            }
        }
    }

    override fun gotoMainActivity(delayMills: Int) {
        XLog.i(TAG, "gotoMainActivity: ")
        // Pending handler work in the video fragment is cleared before the session is cleared and
        // the finish is scheduled.
        if (callingVideoFragment.isAdded) {
            callingVideoFragment.removeHandlerCallbacksAndMessages()
        }
        MainActivity.clearSession()
        SoundPlayUtil.getInstance(LeiaBoxUtils.getContext()).playEndCallSound()
        finishedDelay(delayMills)
        val intent = Intent("miriren.broadcast.receive_end_call.action")
        LocalBroadcastManager.getInstance(LeiaBoxUtils.getContext()).sendBroadcast(intent)
    }

    override fun getHintByReasonCode(reasonCode: Int): Int {
        XLog.i(TAG, "getHintByReasonCode: %s", Retcode.RetCode.forNumber(reasonCode).toString())
        // Codes 21 and 22 both mean busy, 6 a call to oneself, 20 terminated; any other code, 0
        // included, shows the timeout hint.
        return when (reasonCode) {
            21,
            22 -> R.string.voip_mt_busy
            6 -> R.string.voip_call_cannot_call_yourself
            20 -> R.string.voip_call_terminated
            else -> R.string.voip_call_timeout
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The current fragment gets every result first, whatever the request code.
        if (curFragment.isAdded) {
            curFragment.onActivityResult(requestCode, resultCode, data)
        }
        if (requestCode == REQ_PERMISSION_OVERLAY &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        ) {
            if (!Settings.canDrawOverlays(this)) {
                ToastUtils.show(R.string.permission_authorization_failed)
            } else {
                ToastUtils.show(R.string.permission_authorization_success)
                // After permission is granted the service starts with isShowFloatView set to
                // false.
                screenSharingService = Intent(this, FloatVideoWindowService::class.java)
                screenSharingService?.putExtra("isShowFloatView", false)
                startService(screenSharingService)
            }
        }
    }

    /**
     * Shows or hides the call screen's progress bar, e.g. while a freeze picture is being taken.
     */
    fun showProgressBar(visible: Boolean) {
        // The safe call leaves nothing changed when the layout has no view with this id.
        findViewById<ProgressBar>(R.id.progress_bar)?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
