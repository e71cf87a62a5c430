/*
 * Forwards the password-reset steps to the account manager: requesting a code for a phone number,
 * checking that code, and setting a new password with a key. Each call runs on the IO dispatcher
 * inside viewModelScope, so it is cancelled when the view model is cleared.
 */
package com.cysavan.presentation.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PwdFindViewModel : BaseViewModel() {

    /**
     * Returns at once and drops the check's result.
     */
    fun checkResetPwdCode(phoneNumber: String, code: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                LeiaBoxUtils.getAccountManager().checkResetPwdCode(phoneNumber, code)
            }
        }
    }

    fun requestResetPwdCode(phoneNumber: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                LeiaBoxUtils.getAccountManager().requestResetPwdCode(phoneNumber)
            }
        }
    }

    fun resetPassword(pwd: String, key: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                LeiaBoxUtils.getAccountManager().resetPassword(pwd, key)
            }
        }
    }
}
