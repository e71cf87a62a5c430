/*
 * Drives a contacts screen by requesting the account's company organization tree from the engine
 * and turning incoming engine message codes into ReqResult values on two LiveData streams. Codes
 * 93 and 94 report the outcome of that request on the organization stream. Codes 32, 37 and 38
 * report contact changes on the user status stream as lists of ContactInfo.
 * requestOrganizationData only starts the request, and its result arrives later through
 * onNewMessage. The user status stream only ever carries success results, and only when at least
 * one contact with a nonempty ID was found.
 */
package com.cysavan.presentation.ui.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.viewModelScope
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.MultVal
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.core.CleanApplication
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.utils.EventMutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentAddressViewModel : BaseViewModel() {

    /**
     * Carries the organization result. A code 93 message gives status 1 with the parsed root node,
     * and a code 94 message gives status 0 with a localized error text.
     */
    private val mutableOrganizationData =
        EventMutableLiveData<ReqResult<EntityOuterClass.Entity.OrganizationNode>>()
    /**
     * Carries changed contacts. Every value posted here has status 1 and a nonempty list, so
     * observers never receive a failure or an empty update on this stream.
     */
    private val mutableUserStatus =
        EventMutableLiveData<ReqResult<ArrayList<EntityOuterClass.Entity.ContactInfo>>>()



    /**
     * Only codes 32, 37, 38, 93 and 94 are handled; any other code is ignored.
     */
    @SuppressLint("DefaultLocale")
    override fun onNewMessage(responseCode: Int, data: MultVal?) {
        when (responseCode) {
            //联系人更新信息
            32 -> {
                XLog.i(getTAG(), "HD_MSG_CONTACT_INFO_UPDATE_NOTIFY")
                // Code 32 carries a single ContactInfo, but it is wrapped in a list so that all
                // three contact codes post the same shape to one stream.
                val userStatusList = arrayListOf<EntityOuterClass.Entity.ContactInfo>()
                val userStatusListTemp = EntityOuterClass.Entity.ContactInfo.parseFrom(data?.buf)
                XLog.i(getTAG(), "联系人:%s 信息变更", userStatusListTemp.userID)
                // An empty userID is treated as an empty record and is not reported.
                if (userStatusListTemp.userID.isNotEmpty()) {
                    userStatusList.add(userStatusListTemp)
                }

                if (userStatusList.size != 0) {
                    val reqResult = ReqResult<ArrayList<EntityOuterClass.Entity.ContactInfo>>()
                    reqResult.status = 1
                    reqResult.data = userStatusList
                    mutableUserStatus.postValue(reqResult)
                }
            }
            //获取联系人状态
            38 -> {
                XLog.i(getTAG(), "HD_MSG_CONTACT_GETSTATUS_SUCCESS")
                val userStatus = EntityOuterClass.Entity.UserStatusData.parseFrom(data?.buf)
                val userStatusListTemp = arrayListOf<EntityOuterClass.Entity.ContactInfo>()

                // The status message carries only IDs and online state; full contact info is
                // fetched from the contact manager for each ID, and entries with an empty userID are
                // dropped.
                for (userStatusBean in userStatus.userStatuArrayList) {
                    // The online status from the message is only logged. The posted ContactInfo is
                    // whatever record the contact manager returns for that ID.
                    XLog.i(
                        getTAG(),
                        "联系人:${userStatusBean.userID} 状态变更: ${userStatusBean.onlineStatus}"
                    )
                    val contactInfo =
                        LeiaBoxEngine.getInstance().contactManager()
                            .getContactInfo(userStatusBean.userID)
                    if (contactInfo.userID.isNotEmpty()) {
                        userStatusListTemp.add(contactInfo)
                    }
                }

                // For example, three status entries whose lookups return one empty userID post a
                // two-element list. If all three lookups come back empty, nothing is posted.
                if (userStatusListTemp.size != 0) {
                    val reqResult = ReqResult<ArrayList<EntityOuterClass.Entity.ContactInfo>>()
                    reqResult.status = 1
                    reqResult.data = userStatusListTemp
                    mutableUserStatus.postValue(reqResult)
                }
            }
            //联系人最新状态通知
            37 -> {
                XLog.i(getTAG(), "HD_MSG_CONTACT_LASTSTATUSNOTIFY_SUCCESS")
                // This is handled the same way as code 38, a lookup per user ID that keeps only
                // nonempty IDs, but it is triggered by the latest status notification.
                val userStatus = EntityOuterClass.Entity.UserStatusData.parseFrom(data?.buf)
                val userStatusListTemp = arrayListOf<EntityOuterClass.Entity.ContactInfo>()

                for (userStatusBean in userStatus.userStatuArrayList) {
                    XLog.i(
                        getTAG(),
                        "联系人:${userStatusBean.userID} 状态变更: ${userStatusBean.onlineStatus}"
                    )
                    val contactInfo =
                        LeiaBoxEngine.getInstance().contactManager()
                            .getContactInfo(userStatusBean.userID)
                    if (contactInfo.userID.isNotEmpty()) {
                        userStatusListTemp.add(contactInfo)
                    }
                }

                if (userStatusListTemp.size != 0) {
                    val reqResult = ReqResult<ArrayList<EntityOuterClass.Entity.ContactInfo>>()
                    reqResult.status = 1
                    reqResult.data = userStatusListTemp
                    mutableUserStatus.postValue(reqResult)
                }
            }

            /*
            * 请求组织架构成功
            * */
            93 -> {
                XLog.i(getTAG(), "HD_MSG_ORGANIZATION_STRUCTURE_REQUEST_SUCCESS")
                // The whole payload is parsed as the root OrganizationNode and posted as is, with
                // no check for an empty tree.
                val info =
                    EntityOuterClass.Entity.OrganizationNode.parseFrom(data?.buf)
                val reqResult = ReqResult<EntityOuterClass.Entity.OrganizationNode>()
                reqResult.status = 1
                reqResult.data = info
                mutableOrganizationData.postValue(reqResult)
            }
            /*
            *请求时组织架构失败
            *  */
            94 -> {
                XLog.i(getTAG(), "HD_MSG_ORGANIZATION_STRUCTURE_REQUEST_FAILED")
                val reqResult = ReqResult<EntityOuterClass.Entity.OrganizationNode>()
                reqResult.status = 0
                // The failure payload is not read, so the error text is always the same localized
                // string.
                reqResult.errorMsg =
                    CleanApplication.getInstance()!!.getString(R.string.contact_acquisition_failed)
                mutableOrganizationData.postValue(reqResult)
            }
        }
    }

    /**
     * 获取组织结构数据观察
     */
    fun getOrganizationLiveData(): EventMutableLiveData<ReqResult<EntityOuterClass.Entity.OrganizationNode>> {
        return mutableOrganizationData
    }

    /**
     * 获取联系人状态观察
     */
    fun getUserStatusLiveData(): EventMutableLiveData<ReqResult<ArrayList<EntityOuterClass.Entity.ContactInfo>>> {
        return mutableUserStatus
    }

    /**
     * The corpID is read from the account manager's current user info when the coroutine runs on
     * the IO dispatcher, not at the moment this method is called. The tree itself is delivered
     * later as code 93, or code 94 on failure.
     */
    fun requestOrganizationData() {
        XLog.i(getTAG(), "获取组织架构数据")
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                LeiaBoxEngine.getInstance().contactManager()
                    .requestCorpOrganizationInfo(LeiaBoxEngine.getInstance().accountManager().userInfo.corpID)
            }
        }
    }
}
