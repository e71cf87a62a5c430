/*
 * Backs an incoming-call screen. setCallingInfo copies the caller and source ids out of the launch
 * bundle. The other calls use those ids, or the session id held in MainActivity.mSessionId, to
 * answer, refuse, look up the caller or query a conference.
 */
package com.cysavan.presentation.ui.viewmodel

import android.os.Bundle

import com.miriren.common.enginer.LeiaBoxEngine
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.utils.LeiaBoxUtils

class ComingCallViewModel : BaseViewModel() {
    private var sCallerId = ""
    private var sourceId = ""


    //------------------ functions ----------------------------

    // 语音对话接听
    fun answerCall() {
        LeiaBoxEngine.getInstance().callManager().accept(MainActivity.mSessionId)
    }

    //拒接
    fun rejectCall() {
        LeiaBoxEngine.getInstance().callManager().refuse(MainActivity.mSessionId)
    }

    //获取联系人详情
    fun getComingContactDetail() {
        val detail = LeiaBoxUtils.getContactManager().getContactBaseInfo(sCallerId)
        LiveDataBus.get("coming_contact_detail").postValue(detail)
    }

    //查询会议详情
    fun querySpecificConference(sourceId: String) {
        // Uses the sourceId passed in, not the field of the same name.
        LeiaBoxUtils.getConferenceManager().querySpecificConference(sourceId)
    }

    /**
     * Must run before getComingContactDetail, which looks up sCallerId; a missing key leaves that
     * id empty.
     */
    fun setCallingInfo(bundle: Bundle) {
        sCallerId = bundle.getString("user_id", "")
        sourceId = bundle.getString("source_id", "")
    }

    fun getCallerId() = sCallerId
    fun getSessionId() = MainActivity.mSessionId
    fun getSourceId() = sourceId
}
