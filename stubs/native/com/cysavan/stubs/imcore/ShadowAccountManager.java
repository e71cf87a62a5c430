/*
 * Stand-in for the native side of AccountManager (libmiriren_common_jni): sign-in, token check and sign-out
 * against the IM core stand-in's accounts, sign-up, password reset, closing the account and the profile (QR codes,
 * name, avatar). Arguments are read in the order the app
 * passes them, which is not always the order the wrapper's parameter names give.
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
    protected void nativeRequestImageVerification() {
        ImAccounts.requestImageVerification();
    }

    /** The app passes the mobile and the picture code. */
    @Implementation
    protected void nativeRequestMobileVerification(String account, String mobile) {
        ImAccounts.requestMobileVerification(account, mobile);
    }

    /** The app passes the mobile, the code it received, the password and the user name. */
    @Implementation
    protected void nativeSignUp(String pwd, String mobile, String country, String authCode) {
        ImAccounts.signUp(pwd, mobile, country, authCode);
    }

    @Implementation
    protected void nativeRequestResetPwdCode(String account) {
        ImAccounts.requestResetPwdCode(account);
    }

    @Implementation
    protected void nativeCheckResetPwdCode(String account, String code) {
        ImAccounts.checkResetPwdCode(account, code);
    }

    /** The app passes the new password and the key the code check gave. */
    @Implementation
    protected void nativeResetPassword(String account, String password) {
        ImAccounts.resetPassword(account, password);
    }

    @Implementation
    protected byte[] nativeGetAccountInfo() {
        return ImCore.get().accountInfo();
    }

    /**
     * The server's app link that opens the app on a user to call (action 2) or a conference to join (action 4), with
     * its id in ext.
     */
    @Implementation
    protected String nativeGenerateUrlScheme(int action, String session, String receiver, String message, String ext)
            throws java.io.UnsupportedEncodingException {
        String query = action == 2 ? "action=call&userId=" : action == 4 ? "action=join_conference&conferenceId=" : null;
        return query == null || ext == null ? null : ImCore.get().part(ImLinks.class, ImLinks::new)
                .openAppLink("miriren://open?" + query + java.net.URLEncoder.encode(ext, "UTF-8"));
    }

    /** The signed-in user's add-user link, which the QR code on the add-contact screen shows. */
    @Implementation
    protected String nativeEncodeAddUserQRcodeUrl() {
        return ImContacts.get().encodeAddUserLink();
    }

    /** What a scanned add-user link carries; nothing for any other text. */
    @Implementation
    protected String nativeDecodeAddUserQRcodeUrl(String url) {
        return ImContacts.decodeAddUserLink(url);
    }

    @Implementation
    protected void nativeSendDeregisterCode() {
        ImAccounts.sendDeregisterCode();
    }

    /** The app passes the code, then the reasons given. */
    @Implementation
    protected void nativeDeregister(String account, String authCode) {
        ImAccounts.deregister(account);
    }

    @Implementation
    protected void nativeRequestUserQrCode() {
        ImProfile.requestUserQrCode();
    }

    @Implementation
    protected void nativeRequestUrlSchemeQrCode(int action, String session, String receiver, String message, String ext)
            throws java.io.UnsupportedEncodingException {
        ImProfile.requestUrlSchemeQrCode(nativeGenerateUrlScheme(action, session, receiver, message, ext));
    }

    @Implementation
    protected void nativeUpdateUserName(String name) {
        ImProfile.updateUserName(name);
    }

    @Implementation
    protected void nativeUpdateUserAvatar(String avatar) {
        ImProfile.updateUserAvatar(avatar);
    }
}
