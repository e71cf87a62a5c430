/*
 * Incoming-call screen for a non-conference call. It fills in the base incoming-call flow by
 * supplying the layout, the entry animation with an inviting hint, and the caller's name and
 * avatar. It also maps end-of-call reason codes to hint strings and routes an answered call to the
 * in-call screen. Contact data arrives through the "coming_contact_detail" bus observer, and each
 * arrival replaces mContact and redraws the view.
 */
package com.cysavan.presentation.ui.activity

import android.widget.TextView
import androidx.lifecycle.Observer
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.Enums
import com.miriren.common.entity.proto.Retcode
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.NiceImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ComingCallForCommonActivity : ComingCallActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_coming_call
    }

    override var TAG = "ComingCallForVideoActivity"

    /**
     * Opens the in-call screen with SESSION_MULTI_VALUE as the session source. Unlike the
     * conference variant, it does not finish this activity here.
     */
    override fun gotoInCall() {
        XLog.i(TAG, "gotoInCall: ")
        Navigator.navigateToInCall(
            this@ComingCallForCommonActivity,
            Enums.SessionSource.SESSION_MULTI_VALUE
        )
    }

    override fun initView() {
        // The hint and animation run inside withContext(Dispatchers.Main) because they touch
        // views, whatever dispatcher the launched coroutine starts on.
        launch {
            withContext(Dispatchers.Main) {
                updateCallHint(R.string.voip_video_call_inviting)
                enterAnimation()
            }
        }
    }

    override fun refreshView() {
        XLog.i(TAG, "initComingCallView: ")
        var tvContactName = findViewById<TextView>(R.id.txt_contact_name)
        tvContactName.text = this.mContact.name

        // A non-empty avatar URL is turned into an absolute path and loaded with default_portrait
        // as the fallback image. An empty or null URL instead seeds a text avatar from the contact
        // name.
        mContact.avatarUrl?.run {
            if (this.isNotEmpty()) {
                var absoluteAvatarUrl = LeiaBoxUtils.getContactManager()
                    .getAbsoluteAvatarUrl(this@ComingCallForCommonActivity.mContact.avatarUrl)  //绝对路径
                GlideUtil.loadAvatar(
                    HiGlideApp.with(LeiaBoxUtils.getContext()),
                    findViewById<NiceImageView>(R.id.img_avatar), absoluteAvatarUrl,
                    R.drawable.default_portrait
                )
            } else {
                findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(this@ComingCallForCommonActivity.mContact.name)
            }
        }?: findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(this@ComingCallForCommonActivity.mContact.name)
    }

    override fun registerLifeCycleObserver() {
        // The super call runs first so the base class's observers are registered alongside this
        // one.
        super.registerLifeCycleObserver()
        // Every non-null contact posted to the bus replaces mContact and redraws, so the screen
        // shows the latest contact received.
        LiveDataBus.get<EntityOuterClass.Entity.ContactBaseInfo>("coming_contact_detail").observe(this, Observer {
            if (it != null) {
                mContact = it
                refreshView()
            }
        })
    }

    override fun getHintByReasonCode(reasonCode: Int): Int {
        XLog.i(
            TAG,
            "getHintByReasonCode: %s",
            Retcode.RetCode.forNumber(reasonCode).toString()
        )
        // Maps reason codes to hints: 20 gives the terminated hint, 21 or 22 gives busy, 45 gives
        // the conference-terminated hint, and anything else (for example 99) falls back to the
        // timeout hint.
        when (reasonCode) {
            20 -> {
                return R.string.voip_call_terminated
            }
            21, 22 -> {
                return R.string.voip_mt_busy
            }
            45 -> {
                return R.string.conference_call_terminated
            }
            else -> return R.string.voip_call_timeout
        }
    }

    override fun requestData() {
        // Requests the incoming contact's details, then checks the call state and the auto-answer
        // setting.
        mViewModel.getComingContactDetail()
        checkCallState()
        updateAutoAnswerState()
    }

}
