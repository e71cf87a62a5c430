/*
 * Base ViewModel that logs onStart and onCleared under the concrete class name. It also turns an
 * error proto into a message for display.
 */
package com.cysavan.presentation.ui.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.publiclib.utils.LeiaBoxUtils

/**
 * @ClassName:      [BaseViewModel]
 * @Description:    封装ViewModel
 *
 */
abstract class BaseViewModel : ViewModel(), IViewModel, LifecycleObserver {

    /**
     * JvmField exposes TAG to Java as a plain field with no generated getter, which leaves the
     * name getTAG free for the explicit method below.
     */
    @JvmField
    val TAG: String = javaClass.simpleName

    fun getTAG(): String = TAG


    override fun onStart() {
        XLog.i(javaClass.name, "onStart")
    }

    override fun onCleared() {
        super.onCleared()
        XLog.i(javaClass.name, "onCleared")

    }

    /**
     * Only codes 6, -2 and 28 map to localized string resources, read through the application
     * context. Any other code returns the server's errMsg unchanged.
     */
    fun getErrorMsgByCode(error: EntityOuterClass.Entity.Error): String {
        return when (error.errCode) {
            6 -> {
                LeiaBoxUtils.getContext().getString(R.string.exception_message_no_connection)
            }
            -2 -> {
                LeiaBoxUtils.getContext().getString(R.string.token_expired)
            }
            28 -> {
                LeiaBoxUtils.getContext().getString(R.string.exception_message_timeout)
            }
            else -> {
                error.errMsg
            }
        }
    }
}
