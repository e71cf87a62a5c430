/*
 * Wraps the account and feedback managers from LeiaBoxUtils for the user-info screen. Write and
 * request actions launch in viewModelScope, run on Dispatchers.IO and return to the caller at once
 * with no result, while getName and getUserInfo read the cached userInfo synchronously.
 */
package com.cysavan.presentation.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.manager.AccountManager
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserInfoViewModel : BaseViewModel() {

    /**
     * The description and contact text are passed unchanged to sendFeedback.
     */
    fun feedBack(dec: String, contact: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                LeiaBoxUtils.getFeedBackManager().sendFeedback(dec, contact)
            }
        }
    }

    /**
     * Requires userInfo and its name to be set; otherwise the !! throws NullPointerException.
     */
    fun getName(): String {
        val accountManager = LeiaBoxUtils.getAccountManager()
        return accountManager.userInfo?.name!!
    }

    /**
     * Posts a snapshot on the "userInfo" bus key with status 1 even when userInfo is null, so
     * observers must check data; postValue allows calling from any thread.
     */
    fun getUserInfo() {
        val reqResult = ReqResult<EntityOuterClass.Entity.UserInfo>()
        reqResult.status = 1
        val accountManager = LeiaBoxUtils.getAccountManager()
        reqResult.data = accountManager.userInfo
        LiveDataBus.get("userInfo").postValue(reqResult)
    }

    fun requestLoginQrCode() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val accountManager = LeiaBoxUtils.getAccountManager()
                accountManager.requestUserQrCode()
            }
        }
    }

    fun requestUrlSchemeQrCode() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val accountManager = LeiaBoxUtils.getAccountManager()
                // Requests a CALL-action code tied to MainActivity.selfUserId, with the three
                // other arguments left empty.
                accountManager.requestUrlSchemeQrCode(AccountManager.URL_SCHEME_ACTION.CALL, "", "", "", MainActivity.selfUserId)
            }
        }
    }

    fun updateUserAvatar(path: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val accountManager = LeiaBoxUtils.getAccountManager()
                accountManager.updateUserAvatar(path)
            }
        }
    }

    /**
     * The name goes through as given; nothing here trims or validates it.
     */
    fun updateUserName(name: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val accountManager = LeiaBoxUtils.getAccountManager()
                accountManager.updateUserName(name)
            }
        }
    }



}
