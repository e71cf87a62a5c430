/*
 * Starts account deregistration in two steps, first sending a deregistration code and then
 * deregistering with it; each call runs on the IO dispatcher within viewModelScope, and neither
 * reports a result back.
 */
package com.cysavan.presentation.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UnRegisterViewModel : BaseViewModel() {
    fun requestMobileVerification(phoneNumber: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                LeiaBoxUtils.getAccountManager().sendDeregisterCode()
            }
        }
    }

    fun requestUnRegist(mydatas:String, phoneCode:String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The phone code is passed first and mydatas second.
                LeiaBoxUtils.getAccountManager().deregister(phoneCode,mydatas)
            }
        }
    }
}
