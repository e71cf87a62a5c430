package com.cysavan.presentation.ui.viewmodel

import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.MultVal
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ContactInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.SessionStateInfo
import com.miriren.common.entity.proto.Enums
import com.miriren.common.utils.XLog
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.utils.EventMutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MakingCallViewModel : BaseViewModel() {

    private var mSessionId: String = ""
    private var sGroupId: Long = 0

    val contactLiveData = EventMutableLiveData<ArrayList<ContactInfo>>()
    private val sessionStateLiveData = EventMutableLiveData<SessionStateInfo>()
    private val sContact = ArrayList<ContactInfo>()
    private val sCalledUserIds = ArrayList<String>()

    override fun onNewMessage(responseCode: Int, data: MultVal?) {
        when (responseCode) {
            // call session state changed
            60 -> {
                XLog.i(TAG, "HD_MSG_CALL_SESSION_STATE_CHANGED")
                val info = SessionStateInfo.parseFrom(data?.buf)
                // Updates for any other session are dropped; until startCall has stored an id,
                // mSessionId is empty, so only a session reporting an empty id would pass.
                if (mSessionId == info.sessionId) {
                    XLog.i(
                        TAG, "session state: %s id: %s",
                        Enums.CallSessionState.forNumber(info.sessionState), info.sessionId
                    )
                    sessionStateLiveData.postValue(info)
                }
            }
            else -> {

            }
        }
    }

    fun getSessionStateInfo() = sessionStateLiveData


    fun startCall() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The id is written from the IO dispatcher after the call returns, so hangup or
                // getSessionId called before then still see an empty id.
                mSessionId = LeiaBoxEngine.getInstance().callManager().call(
                    if (sGroupId == 0L) Enums.SessionSource.SESSION_PRIVATE else Enums.SessionSource.SESSION_MULTI,
                    sGroupId.toString(),
                    sCalledUserIds.toTypedArray()
                )
            }
        }

    }

    fun hangup() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // An empty id means no call has been started (or its result has not arrived yet), so
                // there is nothing to hang up.
                if (mSessionId.isNotEmpty()) {
                    LeiaBoxEngine.getInstance().callManager().hangup(mSessionId)
                }
            }
        }
    }

    fun initMakingView(bundle: Bundle?) {
        XLog.i(TAG, "setCallerBundle: ")
        bundle?.run {
            // Both lists are cleared first so a second bundle replaces the callees instead of
            // adding to them.
            sCalledUserIds.clear()
            sContact.clear()
            // A missing "group_id" yields 0.
            sGroupId = getLong("group_id", 0L)
            val subType = getInt("call_sub_type")
            // Sub type 0 carries a single contact in "call_data", sub type 1 a list; any other
            // value leaves both lists empty and still posts the empty contact list.
            if (subType == 0) {
                val contactInfo =
                    getSerializable("call_data") as ContactInfo
                sCalledUserIds.add(contactInfo.userID)
                sContact.add(contactInfo)
            } else if (subType == 1) {
                val contactInfo = getSerializable("call_data") as List<ContactInfo>;
                for (contact in contactInfo) {
                    sCalledUserIds.add(contact.userID)
                    sContact.add(contact)
                }
            }
            // The same sContact instance is posted each time, so observers hold a list that a
            // later initMakingView will clear and refill.
            contactLiveData.postValue(sContact)
        }
    }

    fun getSessionId(): String {
        return mSessionId
    }
}
