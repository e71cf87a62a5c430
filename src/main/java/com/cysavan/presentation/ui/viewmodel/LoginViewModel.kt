/*
 * Runs the login screen's account actions. Band-config, login and hang-up requests are launched in
 * viewModelScope on the IO dispatcher, and nothing from them is returned here. Cached account info
 * and server config are instead wrapped in a ReqResult and posted on the "account_info" and
 * "server_config" LiveDataBus channels.
 */
package com.cysavan.presentation.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginViewModel : BaseViewModel() {
    fun requestBandConfigInfo() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                LeiaBoxUtils.getAccountManager().requestBandConfigInfo()
            }
        }
    }

    fun loadAccountData() {
        val result = ReqResult<Any>()
        // Status is set to 1 without checking what the manager returns as data.
        result.status = 1
        result.data = LeiaBoxUtils.getAccountManager().accountInfo
        LiveDataBus.get("account_info").postValue(result)
    }

    fun loadServerSetting() {
        val result = ReqResult<Any>()
        result.status = 1
        result.data = LeiaBoxUtils.getSettingManager().serverConfigInfo
        LiveDataBus.get("server_config").postValue(result)
    }

    fun login(mobile: String, password: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                LeiaBoxUtils.getAccountManager().login(mobile, password, true)
            }
        }
    }

    /**
     * Unlike the other requests, this runs synchronously on the caller's thread and returns the
     * manager's result directly.
     */
    fun clearPassword(): Boolean {
        return LeiaBoxUtils.getAccountManager().clearPassword()
    }

    fun clearSession() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Only the current session is hung up, by its session id; with none active nothing
                // happens.
                LeiaBoxUtils.getCallManager().curCallSession?.let {
                    LeiaBoxUtils.getCallManager().hangup(it.sessionId)
                }
            }
        }
    }
}
