/*
 * Incoming-call screen for a conference invitation, built on the base incoming-call flow.
 * requestData asks for the caller's contact and for the conference detail keyed by the source id.
 * Two bus observers store whichever result arrives and call refreshView, which redraws the caller
 * section and the conference section (theme and tag chips) from whatever is loaded at that moment,
 * so the order in which the results arrive does not matter. Answering passes the source id and the
 * theme to the conference in-call screen and closes this one.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.android.flexbox.FlexboxLayout
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.Retcode
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.NiceImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ComingCallForConferenceActivity : ComingCallActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_conference_coming_call
    }

    override var TAG = "ComingCallForConferenceActivity"

    override fun gotoInCall() {
        // The theme defaults to "" when the conference detail has not arrived yet, so answering
        // early still navigates.
        Navigator.navigateToInCallForConference(
            this,
            mViewModel.getSourceId(),
            "",
            0,
            0,
            null,
            mConferenceDetailInfo?.theme ?: ""
        )
        // Finishing removes this incoming screen from the back stack once the in-call screen has
        // been opened.
        finish()
    }

    override fun initView() {
        launch {
            withContext(Dispatchers.Main) {
                enterAnimation()
            }
        }
    }

    override fun refreshView() {
        XLog.i(TAG, "initComingCallView: ")
        mContact?.let {
            var tvContactName = findViewById<TextView>(R.id.txt_contact_name)
            tvContactName.text = this.mContact!!.name

            // Same avatar rule as the common screen: a non-empty URL is resolved to an absolute
            // path and loaded, while an empty or null URL falls back to a text seed from the name.
            mContact.avatarUrl?.run {
                if (this.isNotEmpty()) {
                    var absoluteAvatarUrl = LeiaBoxUtils.getContactManager()
                        .getAbsoluteAvatarUrl(this@ComingCallForConferenceActivity.mContact.avatarUrl)  //绝对路径
                    GlideUtil.loadAvatar(
                        HiGlideApp.with(LeiaBoxUtils.getContext()),
                        findViewById<NiceImageView>(R.id.img_avatar), absoluteAvatarUrl,
                        R.drawable.default_portrait
                    )
                } else {
                    findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(this@ComingCallForConferenceActivity.mContact.name)
                }
            }?: findViewById<NiceImageView>(R.id.img_avatar).setTextSeed(this@ComingCallForConferenceActivity.mContact.name)

        }
        // Only drawn once a successful conference query has stored mConferenceDetailInfo.
        mConferenceDetailInfo?.let{
            run {
                findViewById<TextView>(R.id.tv_theme).text = it.theme
                tags = it.tagInfoListList?.toMutableList() as ArrayList<EntityOuterClass.Entity.TagInfo>
                var flexBoxLayout = findViewById<FlexboxLayout>(R.id.fl_tags)
                // The chips are cleared before they are re-added because refreshView runs on every
                // bus event. Two refreshes with 3 tags therefore leave 3 chips, not 6.
                if (flexBoxLayout.childCount != 0) {
                    flexBoxLayout.removeAllViews()
                }
                var reTag: TextView

                // Inflates one tag layout per tag and adds it to the flexbox in list order.
                for (index in 0 until tags.size) {
                    val tagView = View.inflate(
                        this,
                        R.layout.view_conference_comingcall_tag,
                        null
                    )
                    reTag =
                        tagView.findViewById(R.id.txt_content)
                    reTag.text = tags.get(index).name
                    findViewById<FlexboxLayout>(R.id.fl_tags).addView(tagView)
                }
            }
        }
    }

    override fun registerLifeCycleObserver() {
        super.registerLifeCycleObserver()

        LiveDataBus.get<EntityOuterClass.Entity.ContactBaseInfo>("coming_contact_detail").observe(this, Observer {
            if (it != null) {
                mContact = it
                refreshView()
            }
        })
        LiveDataBus.get<ReqResult<EntityOuterClass.Entity.ConferenceDetailInfo>>("conference_query_specific")
            .observe(this, Observer<ReqResult<EntityOuterClass.Entity.ConferenceDetailInfo>> {
            if (it != null) {
                // A status of 1 stores the conference detail and redraws. Any other status only
                // shows the error message in a toast and keeps the earlier detail.
                if (it.status == 1) {
                    mConferenceDetailInfo = it.data!!
                    refreshView()
                } else {
                    ToastUtils.show(it.errorMsg)
                }
            }
        })
    }

    override fun requestData() {
        XLog.i(
            TAG,
            "conferenceId: ${mViewModel.getSourceId()}" +
                    " sCallerId:${mViewModel.getCallerId()}"
        )
        // Both requests are issued together. Their results come back through the observers
        // registered in registerLifeCycleObserver.
        mViewModel.getComingContactDetail()
        mViewModel.querySpecificConference(mViewModel.getSourceId())
        // Runs after the data requests, followed by the auto-answer check.
        checkCallState()
        updateAutoAnswerState()
    }

    override fun getHintByReasonCode(reasonCode: Int): Int {
        XLog.i(
            TAG,
            "getHintByReasonCode: %s",
            Retcode.RetCode.forNumber(reasonCode).toString()
        )
        // Codes 21 or 22 map to busy, 45 maps to conference-terminated, and unlisted codes map to
        // timeout. For example, 30 returns voip_call_timeout.
        when (reasonCode) {
            // 20 uses the conference-terminated hint below
            20 -> {
            }
            21, 22 -> {
                return R.string.voip_mt_busy
            }
            45 -> {
                return R.string.conference_call_terminated
            }
            else -> return R.string.voip_call_timeout
        }
        return R.string.conference_call_terminated
    }

    /**
     * Stays null until the first successful conference query; gotoInCall and refreshView both
     * tolerate null.
     */
    private var mConferenceDetailInfo: EntityOuterClass.Entity.ConferenceDetailInfo? = null
    /**
     * Holds the tag list from the most recent refresh and is replaced on each one.
     */
    private var tags = ArrayList<EntityOuterClass.Entity.TagInfo>()
}
