/*
 * Stand-in for the native side of AccountManager (libmiriren_common_jni): sign-in, token check and sign-out
 * against the IM core stand-in's accounts.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.manager.AccountManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AccountManager.class)
public class ShadowAccountManager {

    @Implementation
    protected void nativeLogin(String account, String pwd, boolean rememberSession) {
        ImCore.get().login(account, pwd, rememberSession);
    }

    @Implementation
    protected void nativeAutoLogin() {
        ImCore.get().autoLogin();
    }

    @Implementation
    protected void nativeCheckLoggined() {
        ImCore.get().checkLogined();
    }

    @Implementation
    protected void nativeLogout() {
        ImCore.get().logout();
    }

    @Implementation
    protected byte[] nativeGetUserInfo() {
        return ImCore.get().currentUserInfo();
    }

    @Implementation
    protected String nativeGetToken() {
        return ImCore.get().token();
    }

    @Implementation
    protected byte[] nativeGetBandConfigInfo() {
        return ImCore.get().bandConfig();
    }

    @Implementation
    protected byte[] nativeGetConfigInfo() {
        return ImCore.get().configInfo();
    }

    @Implementation
    protected byte[] nativeGetMediaEngineConfigInfo() {
        return ImCore.get().mediaEngineConfig();
    }

    @Implementation
    protected byte[] nativeGetAccountInfo() {
        return ImCore.get().accountInfo();
    }
}
