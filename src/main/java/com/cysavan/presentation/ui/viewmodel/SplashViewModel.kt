/*
 * Serves the splash screen by starting auto-login, credential or token login, band config and
 * latest-version requests through managers obtained from LeiaBoxUtils. Every method except
 * checkLoginStatus launches in viewModelScope and switches to Dispatchers.IO, so the caller gets
 * no result and pending work is cancelled when the view model is cleared. The code enforces no
 * order between these calls.
 */
package com.cysavan.presentation.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.ManifestUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel : BaseViewModel() {
    /**
     * 自动登录
     */
    fun autoLogin() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                LeiaBoxUtils.getAccountManager().autoLogin()
            }
        }
    }

    fun autoLoginWithAuthentication(username: String?, password: String?) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                LeiaBoxUtils.getAccountManager().login(username, password)
            }
        }
    }

    fun autoLoginWithToken(token: String?) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                LeiaBoxUtils.getAccountManager().loginWithToken(token)
            }
        }
    }

    fun checkLoginStatus() {
        // Unlike the other methods, this runs on the caller's thread and discards whatever
        // checkLogined returns.
        LeiaBoxUtils.getAccountManager().checkLogined()
    }

    fun requestBandConfigInfo() {
        // 获取 Band 配置数据
        viewModelScope.launch {
            withContext(
                Dispatchers.IO
            ) {
                LeiaBoxUtils.getAccountManager().requestBandConfigInfo()
            }
        }
    }

    fun requestLatestVersion() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The current version code and package name are read from the shared context and
                // sent along with the fixed "common" argument.
                LeiaBoxUtils.getUpgradeManager().requestLatestVersion(
                    ManifestUtils.getVersionCode(
                        LeiaBoxUtils.getContext()
                    ), LeiaBoxUtils.getContext().getPackageName(), "common"
                )
            }
        }
    }
}
