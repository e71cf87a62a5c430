/*
 * Supplies the current user's UserInfo and a QR code bitmap from the engine's account manager.
 * getUserInfo and message codes 93 and 13 all re-read the account manager's userInfo and post it
 * on liveData. requestQrCode asks the engine for the code on the IO dispatcher. Codes 25 and 26,
 * logged as QR-code request success and failure, post a decoded bitmap or an error message on
 * qRcodeLiveData.
 */
package com.cysavan.presentation.ui.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.viewModelScope
import com.miriren.common.enginer.LeiaBoxEngine
import com.miriren.common.entity.MultVal
import com.miriren.common.entity.proto.EntityOuterClass.Entity.Error
import com.miriren.common.entity.proto.EntityOuterClass.Entity.UserInfo
import com.miriren.common.utils.XLog
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.utils.EventMutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentMoreViewModel :BaseViewModel() {

    private val mutableLiveData = EventMutableLiveData<ReqResult<UserInfo>>()
    val liveData : EventMutableLiveData<ReqResult<UserInfo>>
        get() = mutableLiveData


    /**
     * A synchronous read of whatever userInfo the account manager currently holds. No request is
     * sent.
     */
    fun getUserInfo() {
        val reqResult = ReqResult<UserInfo>()
        reqResult.status = 1
        reqResult.data = LeiaBoxEngine.getInstance().accountManager().userInfo
        mutableLiveData.postValue(reqResult)
    }

    private val qrCodeLiveData = EventMutableLiveData<ReqResult<Bitmap>>()
    val qRcodeLiveData : EventMutableLiveData<ReqResult<Bitmap>>
            get() = qrCodeLiveData

    fun requestQrCode() {

        viewModelScope.launch {
            withContext(Dispatchers.IO) {

                // When the engine is not initialized, no request is made and nothing is posted, so
                // observers simply see no update.
                if (LeiaBoxEngine.getInstance().isInitialized) {
                    LeiaBoxEngine.getInstance().accountManager().requestUserQrCode()
                }

            }
        }
    }

    override fun onNewMessage(responseCode: Int, data: MultVal?) {
        when (responseCode) {
            // Codes 93 and 13 ignore their payload and re-read userInfo from the account manager.
            93 -> {
                XLog.i(getTAG(), "HD_MSG_ORGANIZATION_STRUCTURE_REQUEST_SUCCESS")
                val reqResult = ReqResult<UserInfo>()
                reqResult.status = 1
                reqResult.data = LeiaBoxEngine.getInstance().accountManager().userInfo
                mutableLiveData.postValue(reqResult)
            }
            25 -> {
                XLog.i(getTAG(), "HD_MSG_ACCOUNT_REQUEST_QRCODE_SUCCESS")
                // data and its buf must be non-null here, or the !! throws. If the bytes are not a
                // decodable image, decodeByteArray returns null, and that null is still posted
                // with status 1.
                val bmp = BitmapFactory.decodeByteArray(data?.buf, 0, data?.buf!!.size)

                val reqResult = ReqResult<Bitmap>()
                reqResult.status = 1
                reqResult.data = bmp
                qrCodeLiveData.postValue(reqResult)
            }
            13 -> {
                XLog.i(getTAG(), "HD_MSG_ACCOUNT_UPDATE_AVATAR_SUCCESS")
                val reqResult = ReqResult<UserInfo>()
                reqResult.status = 1
                reqResult.data = LeiaBoxEngine.getInstance().accountManager().userInfo
                mutableLiveData.postValue(reqResult)
            }
            26 -> {
                XLog.i(getTAG(), "HD_MSG_ACCOUNT_REQUEST_QRCODE_FAILED")

                val reqResult = ReqResult<Bitmap>()
                // Status 0 marks the failure. data stays unset, and errorMsg comes from the Error
                // proto in the payload.
                reqResult.status = 0
                val error = Error.parseFrom(data?.buf)
                reqResult.errorMsg = error.errMsg
                qrCodeLiveData.postValue(reqResult)
                XLog.i(getTAG(), "%s", reqResult.errorMsg)
            }
        }
    }
}
