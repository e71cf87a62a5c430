/*
 * Sends user feedback to the engine's feedback manager and reports the outcome to observers
 * through one LiveData. commitData only starts the send on the IO dispatcher. The result comes
 * back later as message code 600 or 601 in onNewMessage, which wraps it in a ReqResult and posts
 * it. Observers get that stream from getLiveData.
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
 * 反馈viewModel
 */
class FeedBackViewModel : BaseViewModel() {

    //反馈消息返回
    private val mutableLiveData: EventMutableLiveData<ReqResult<String>> = EventMutableLiveData()

    /**
     * Only codes 600 and 601 are handled; any other code posts nothing.
     */
    public override fun onNewMessage(responseCode: Int, data: MultVal?) {
        when (responseCode) {
            600 -> {//发送反馈成功
                XLog.i(getTAG(), "HD_MSG_FEEDBACK_SEND_FEEDBACK_SUCCESS")
                val reqResult = ReqResult<String>()
                reqResult.status = 1
                // The reply payload is not read on success. The posted data is a localized
                // confirmation text with status 1.
                reqResult.data = CleanApplication.getInstance()!!.getString(R.string.commit_success)
                mutableLiveData.postValue(reqResult)
            }
            601 -> {//发送反馈失败
                XLog.i(getTAG(), "HD_MSG_FEEDBACK_SEND_FEEDBACK_FAILDED")
                val reqResult = ReqResult<String>()
                reqResult.status = 0
                // On failure the payload is parsed as an Error message and its errMsg becomes the
                // error text, with status 0 and data left unset.
                val info = EntityOuterClass.Entity.Error.parseFrom(data?.buf)
                reqResult.errorMsg = info.errMsg
                mutableLiveData.postValue(reqResult)
            }
        }
    }

    /**
     * 反馈结果LiveData
     */
    fun getLiveData(): EventMutableLiveData<ReqResult<String>> {
        return mutableLiveData
    }

    /**
     * 发送意见反馈
     * @param dec  反馈内容
     * @param contact  联系方式
     */
    fun commitData(dec: String,contact: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                LeiaBoxEngine.getInstance().feedbackManager().sendFeedback(dec,contact)
            }
        }
    }

}
