/*
 * Forwards each registration step (image verification request, SMS verification request and
 * sign-up) to the account manager from LeiaBoxUtils, running each call on the IO dispatcher inside
 * viewModelScope. Nothing is returned or posted from here, and the methods enforce no order
 * between the steps.
 */
package com.cysavan.presentation.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RegisterViewModel : BaseViewModel() {

    fun requestImageVerification() {
        viewModelScope.launch {
            // The launch returns at once, and the account call runs on an IO thread in a coroutine
            // that viewModelScope cancels when the ViewModel is cleared.
            withContext(Dispatchers.IO) {
                LeiaBoxUtils.getAccountManager().requestImageVerification()
            }
        }
    }

    fun requestMobileVerification(phoneNumber: String, imageCode: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                LeiaBoxUtils.getAccountManager().requestMobileVerification(phoneNumber, imageCode)
            }
        }
    }

    fun signUp(phoneNumber: String, phoneCode: String, password: String, name: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                LeiaBoxUtils.getAccountManager().signUp(phoneNumber, phoneCode, password, name)
            }
        }
    }
}
