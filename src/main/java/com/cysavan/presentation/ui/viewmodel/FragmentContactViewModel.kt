/*
 * Reads the company contact list from the engine's contact manager and turns engine messages about
 * contact changes and online status into ReqResult posts for the UI. getContactList builds the
 * whole list and posts it on contactLiveData. onNewMessage, called with a response code and
 * payload, posts only the affected contacts on userStatusLiveData. updateContactInfo only starts a
 * refresh of one contact in the engine and posts nothing itself. Every result posted here has
 * status 1, and nothing in this class posts a failure.
 */
package com.cysavan.presentation.ui.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.viewModelScope
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.MultVal
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ContactInfo
import com.miriren.common.entity.proto.EntityOuterClass.Entity.UserStatusData
import com.miriren.common.utils.XLog
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.utils.EventMutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentContactViewModel: BaseViewModel() {

    /**
     * Carries the full contact list, produced only by getContactList.
     */
    private val mutableContactsData = EventMutableLiveData<ReqResult<ArrayList<ContactInfo>>>()
    val contactLiveData : EventMutableLiveData<ReqResult<ArrayList<ContactInfo>>>
            get() = mutableContactsData
    /**
     * Carries the partial lists from onNewMessage. Despite its name it holds ContactInfo entries,
     * not raw status records.
     */
    private val mutableUserStatus = EventMutableLiveData<ReqResult<ArrayList<ContactInfo>>>()
    val userStatusLiveData : EventMutableLiveData<ReqResult<ArrayList<ContactInfo>>>
        get() = mutableUserStatus

    /**
     * Runs on the caller's thread. Because it uses postValue, it may be called from a background
     * thread.
     */
    fun getContactList() {
        XLog.i(getTAG(), "从本地请求联系人")
        val contactsData = LeiaBoxEngine.getInstance().contactManager().getCorpContactsData(true)
        val contactsArrayCount = contactsData.contactsArrayCount
        XLog.i(getTAG(), "本地联系人: %d", contactsArrayCount)
        val contactList = ArrayList<ContactInfo>()
        // Copies the proto's repeated field into an ArrayList by index. With a count of 0, an
        // empty list is still posted with status 1.
        for (i in 0 until contactsArrayCount) {
            contactList.add(contactsData.getContactsArray(i))
        }

        val reqResult = ReqResult<ArrayList<ContactInfo>>()
        reqResult.status = 1
        reqResult.data = contactList
        mutableContactsData.postValue(reqResult)
    }

    @SuppressLint("DefaultLocale")
    override fun onNewMessage(responseCode: Int, data: MultVal?) {
        when (responseCode) {
            32 -> {
                XLog.i(getTAG(), "HD_MSG_CONTACT_INFO_UPDATE_NOTIFY")
                val contactList = ArrayList<ContactInfo>()
                // The payload for code 32 is a serialized ContactInfo, not a status list.
                val contactInfo = ContactInfo.parseFrom(data?.buf)
                XLog.i(getTAG(), "联系人:%s 信息变更", contactInfo.userID)
                // An empty userID is treated as no usable contact and is dropped.
                if (contactInfo.userID.isNotEmpty()) {
                    contactList.add(contactInfo)
                }

                // The list holds at most one contact. When the userID was empty, nothing is posted
                // at all, so observers get no event rather than an empty list.
                if (contactList.size != 0) {
                    val reqResult = ReqResult<ArrayList<ContactInfo>>()
                    reqResult.status = 1
                    reqResult.data = contactList
                    mutableUserStatus.postValue(reqResult)
                }
            }
            38 -> {
                XLog.i(getTAG(), "HD_MSG_CONTACT_GETSTATUS_SUCCESS")
                // A status entry is used here only for its userID (and onlineStatus for logging).
                // The posted ContactInfo comes from the contact manager's lookup, so it carries
                // whatever the manager holds at that moment.
                val userStatusData = UserStatusData.parseFrom(data?.buf)

                val contactList = ArrayList<ContactInfo>()
                for (i in userStatusData.userStatuArrayList) {
                    XLog.i(getTAG(),"联系人:${i.userID} 状态变更: ${i.onlineStatus}")
                    val contactInfo = LeiaBoxEngine.getInstance().contactManager().getContactInfo(i.userID)
                    // Entries whose lookup yields an empty userID are skipped, so the posted list may be
                    // shorter than the status list.
                    if (contactInfo.userID.isNotEmpty()) {
                        contactList.add(contactInfo)
                    }
                }

                // For example, three status entries with one empty lookup post a list of two. If
                // all three lookups are empty, nothing is posted.
                if (contactList.size != 0) {
                    val reqResult = ReqResult<ArrayList<ContactInfo>>()
                    reqResult.status = 1
                    reqResult.data = contactList
                    mutableUserStatus.postValue(reqResult)
                }
            }
            // Code 37 is handled exactly like 38. Both post to userStatusLiveData, so observers
            // cannot tell which message produced a list.
            37 -> {
                XLog.i(getTAG(), "HD_MSG_CONTACT_LASTSTATUSNOTIFY_SUCCESS")
                val userStatusData = UserStatusData.parseFrom(data?.buf)

                val contactList = ArrayList<ContactInfo>()
                for (i in userStatusData.userStatuArrayList) {
                    XLog.i(getTAG(),"联系人:${i.userID} 状态变更: ${i.onlineStatus}")
                    val contactInfo = LeiaBoxEngine.getInstance().contactManager().getContactInfo(i.userID)
                    if (contactInfo.userID.isNotEmpty()) {
                        contactList.add(contactInfo)
                    }
                }

                if (contactList.size != 0) {
                    val reqResult = ReqResult<ArrayList<ContactInfo>>()
                    reqResult.status = 1
                    reqResult.data = contactList
                    mutableUserStatus.postValue(reqResult)
                }
            }
        }
    }

    /**
     * 根据 userId 更新联系人信息
     */
    fun updateContactInfo(userId: String) {
        // The job is tied to viewModelScope and is cancelled when the ViewModel is cleared.
        // withContext keeps the engine call off the main thread. The function returns at once.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                LeiaBoxEngine.getInstance().contactManager().updateContactInfo(userId)
            }
        }
    }

}
