/*
 * Sends a new user name to the engine's account manager off the main thread and reports the
 * engine's later reply on liveData. Code 15 posts status 1 with the localized success text as
 * data; code 16 posts status 0 with the errMsg parsed from an Error in the message buffer.
 */
package com.cysavan.presentation.ui.viewmodel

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

/**
 * 修改名字 ViewModel
 */
class NameEditViewModel : BaseViewModel() {
    /**
     * Each reply posts a new ReqResult with no request id, so observers cannot match it to a
     * particular updateUserName call.
     */
    val liveData = EventMutableLiveData<ReqResult<String>>()

    override fun onNewMessage(responseCode: Int, data: MultVal?) {

        when (responseCode) {
            // user name updated
            15 -> {
                XLog.i(TAG, "HD_MSG_ACCOUNT_UPDATE_USERNAME_SUCCESS")
                val result = ReqResult<String>()
                result.status = 1
                result.data = CleanApplication.getInstance()!!.getString(R.string.modify_success)
                liveData.postValue(result)
                XLog.i(TAG, "%s", result.errorMsg)
            }

            // user name update failed
            16 -> {
                XLog.i(TAG, "HD_MSG_ACCOUNT_UPDATE_USERNAME_FAILED")
                val result = ReqResult<String>()
                result.status = 0
                val responseError = EntityOuterClass.Entity.Error.parseFrom(data?.buf)
                result.errorMsg = responseError.errMsg
                liveData.postValue(result)
                XLog.i(TAG, "%s", result.errorMsg)
            }

        }

    }

    fun updateUserName(name: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The outcome comes back later through onNewMessage, not as a return value of this
                // call.
                LeiaBoxEngine.getInstance().accountManager().updateUserName(name)
            }
        }
    }

    fun getName(): String {
        // Read on the caller's thread; because of the !!, a null userInfo or name throws instead
        // of returning null.
        val userInfo = LeiaBoxEngine.getInstance().accountManager().userInfo
        return userInfo?.name!!
    }

}
