/*
 * Observer that shows a toast with the error message of each non-null request result whose status
 * is 0.
 */
package com.cysavan.presentation.ui.fragment

import androidx.lifecycle.Observer
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.toast.ToastUtils

/**
 * toast提示的观察者
 */
class ReqResultToastObserver : Observer<ReqResult<String>> {
    override fun onChanged(it: ReqResult<String>?) {
        // Null results and any other status show nothing.
        if (it != null && it.status == 0) {
            ToastUtils.show(it.errorMsg)
        }
    }
}
