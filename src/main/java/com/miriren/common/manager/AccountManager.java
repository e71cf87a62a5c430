/*
 * Wraps native account operations behind public Java methods that mostly forward their arguments
 * unchanged: login and logout, sign-up, password reset, verification codes, profile edits, QR
 * codes and URL schemes. The class has no fields, so all account state lives on the native side
 * and one instance behaves like any other. Methods come in two shapes. Most return nothing or a
 * plain value straight from native code. The getters take a byte array from native code and parse
 * it as a protobuf message from EntityOuterClass.Entity. Enum arguments cross the boundary as
 * ordinals, and the only argument checks in Java are the empty-string checks on the two profile
 * updates.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass;
import com.miriren.common.utils.EmptyParamException;

public class AccountManager {


    public void checkLogined() {
            nativeCheckLoggined();
    }

    public void checkResetPwdCode(String account, String code){
            nativeCheckResetPwdCode(account, code);
    }

    /**
     * The native method returns a primitive boolean, which is boxed into Boolean here, so this
     * never returns null despite the wrapper type.
     */
    public Boolean clearPassword(){
            return nativeClearPassword();
    }

    public String decodeAddUserQRcodeUrl(String url){
            return nativeDecodeAddUserQRcodeUrl(url);
    }

    public void deregister(String account, String authCode){
            nativeDeregister(account, authCode);
    }

    public String encodeAddUserQRcodeUrl(){
            return nativeEncodeAddUserQRcodeUrl();
    }

    /**
     * The action travels as its ordinal, so the declaration order of URL_SCHEME_ACTION is part of
     * the contract with native code. CALL goes as 2 and JOIN_CONFERENCE as 4, and inserting or
     * reordering constants changes what native code receives. A null action throws
     * NullPointerException before any native call.
     */
    public String generateUrlScheme(URL_SCHEME_ACTION action, String session, String receiver, String message, String ext){
        return nativeGenerateUrlScheme(action.ordinal(), session, receiver, message, ext);
    }

    /**
     * Returns the native string directly, with no caching or checks in Java.
     */
    public String getToken(){ return nativeGetToken(); }

    public void requestAuthorizationInfoData(){
        nativeRequestAuthorizationInfoData();
    }

    public void requestBandConfigInfo(){
        nativeRequestBandConfigInfo();
    }

    public void requestImageVerification() {
        nativeRequestImageVerification();
    }

    public void requestMobileVerification(String account, String mobile) {
        nativeRequestMobileVerification(account, mobile);
    }

    public void requestResetPwdCode(String account) {
        nativeRequestResetPwdCode(account);
    }

    /**
     * Uses the same ordinal encoding as generateUrlScheme but returns nothing, so no QR data comes
     * back through this call.
     */
    public void requestUrlSchemeQrCode(URL_SCHEME_ACTION action, String session, String receiver, String message, String ext){
        nativeRequestUrlSchemeQrCode(action.ordinal(), session, receiver, message, ext);
    }

    public void requestUserInfo() {
        nativeRequestUserInfo();
    }

    public void requestUserQrCode(){
            nativeRequestUserQrCode();
    }

    public void resendMobileVerification(String account) {
        nativeResendMobileVerification(account);
    }

    public void resetPassword(String account, String password) {
        nativeResetPassword(account, password);
    }

    public void sendDeregisterCode(){
        nativeSendDeregisterCode();
    }

    public void signUp(String pwd, String mobile, String country, String authCode) {
        nativeSignUp(pwd, mobile, country, authCode);
    }

    /**
     * A null avatar throws NullPointerException from isEmpty, and an empty one throws
     * EmptyParamException. In both cases the native update is never reached. A blank value such as
     * a single space passes the check and goes to native code.
     */
    public void updateUserAvatar(String avatar){
        if(avatar.isEmpty()){
            throw new EmptyParamException("The parameter avatarPath cannot be empty");

        }else {
            nativeUpdateUserAvatar(avatar);
        }
    }

    /**
     * Uses the same guard as updateUserAvatar: null fails with NullPointerException, an empty
     * string fails with EmptyParamException, and anything else, whitespace included, is forwarded.
     */
    public void updateUserName(String name) {
        if(name.isEmpty()){
            throw new EmptyParamException("The parameter name cannot be empty");

        }else {
            nativeUpdateUserName(name);
        }
    }

    public void autoLogin(){
        nativeAutoLogin();
    }

    /**
     * Shorthand for login(account, pwd, true); callers who need rememberSession set to false use
     * the three-argument overload further down.
     */
    public void login(String account, String pwd) {
            nativeLogin(account, pwd, true);
    }

    /**
     * Always passes rememberSession as true, and boxes the native boolean, so the result is never
     * null.
     */
    public Boolean loginWithQRCode(String qrCode){
        return nativeLoginWithQRCode(qrCode, true);
    }

    /**
     * Always passes rememberSession as true to the same native method as the two-argument
     * overload.
     */
    public void loginWithToken(String token) {
        nativeLoginWithToken(token, true);
    }

    public void logout() {
        nativeLogout();
    }

    /**
     * Returns null in two cases the caller cannot tell apart: native code gave no bytes, or the
     * bytes did not parse as AccountData, in which case the parse error is only printed. An empty
     * array is not null, so it still reaches parseFrom, which yields a message with every field at
     * its default.
     */
    public EntityOuterClass.Entity.AccountData getAccountData(){
        byte[] binaryData = nativeGetAccountData();
        EntityOuterClass.Entity.AccountData accountData = null;

        if(binaryData != null){
            try{
                accountData = EntityOuterClass.Entity.AccountData.parseFrom(binaryData);

            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }

        return accountData;
    }

    /**
     * Follows the same null-or-parse rule as getAccountData, for AccountInfo: null for no bytes or
     * for a failed parse.
     */
    public EntityOuterClass.Entity.AccountInfo getAccountInfo(){
        byte[] binaryData = nativeGetAccountInfo();
        EntityOuterClass.Entity.AccountInfo accountInfo = null;

        if(binaryData != null){
            try{
                accountInfo = EntityOuterClass.Entity.AccountInfo.parseFrom(binaryData);

            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }

        return accountInfo;
    }

    /**
     * Follows the same pattern. Note that requestAuthorizationInfoData returns nothing, so this
     * getter is the only Java path shown here that yields authorization data.
     */
    public EntityOuterClass.Entity.AuthorizationInfoData getAuthorizationInfoData(){
        byte[] binaryData = nativeGetAuthorizationInfoData();
        EntityOuterClass.Entity.AuthorizationInfoData authorizationInfoData = null;

        if(binaryData != null){
            try{
                authorizationInfoData = EntityOuterClass.Entity.AuthorizationInfoData.parseFrom(binaryData);

            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }

        return authorizationInfoData;
    }

    /**
     * Follows the same null-or-parse rule, yielding BandConfigInfo.
     */
    public EntityOuterClass.Entity.BandConfigInfo getBandConfigInfo(){
        byte[] binaryData = nativeGetBandConfigInfo();
        EntityOuterClass.Entity.BandConfigInfo bandConfigInfo = null;

        if(binaryData != null){
            try{
                bandConfigInfo = EntityOuterClass.Entity.BandConfigInfo.parseFrom(binaryData);

            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }

        return bandConfigInfo;
    }

    /**
     * Follows the same null-or-parse rule, yielding ConfigInfo.
     */
    public EntityOuterClass.Entity.ConfigInfo getConfigInfo(){
        byte[] binaryData = nativeGetConfigInfo();
        EntityOuterClass.Entity.ConfigInfo configInfo = null;

        if(binaryData != null){
            try{
                configInfo = EntityOuterClass.Entity.ConfigInfo.parseFrom(binaryData);

            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }

        return configInfo;
    }

    /**
     * Follows the same null-or-parse rule, yielding MediaEngineConfigInfo. CallSession has a
     * per-session getter with the same return type that reads through its own native handle
     * instead.
     */
    public EntityOuterClass.Entity.MediaEngineConfigInfo getMediaEngineConfigInfo(){
        byte[] binaryData = nativeGetMediaEngineConfigInfo();
        EntityOuterClass.Entity.MediaEngineConfigInfo mediaEngineConfigInfo = null;

        if(binaryData != null){
            try{
                mediaEngineConfigInfo = EntityOuterClass.Entity.MediaEngineConfigInfo.parseFrom(binaryData);

            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }

        return mediaEngineConfigInfo;
    }

    /**
     * Returns a plain string from native code, with no parsing.
     */
    public String getSlamIconUrl(){
        return nativeGetSlamIconUrl();
    }

    /**
     * Follows the same null-or-parse rule, yielding UserInfo.
     */
    public EntityOuterClass.Entity.UserInfo getUserInfo(){
        byte[] binaryData = nativeGetUserInfo();
        EntityOuterClass.Entity.UserInfo userInfo = null;

        if(binaryData != null){
            try{
                userInfo = EntityOuterClass.Entity.UserInfo.parseFrom(binaryData);

            }catch (InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }

        return userInfo;
    }

    /**
     * This is the full form of login; the two-argument overload calls the same native method with
     * rememberSession fixed to true.
     */
    public void login(String account, String pwd, boolean rememberSession) {
            nativeLogin(account, pwd, rememberSession);
    }

    public Boolean loginWithQRCode(String qrCode,boolean rememberSession){
        return nativeLoginWithQRCode(qrCode, rememberSession);
    }

    public void loginWithToken(String token, boolean rememberSession) {
        nativeLoginWithToken(token, rememberSession);
    }

    /**
     * The constants are sent to native code by ordinal, from LOGIN as 0 through JOIN_CONFERENCE as
     * 4. New constants therefore belong at the end, and existing ones must not move.
     */
    public enum URL_SCHEME_ACTION{
        LOGIN,
        LOGIN_WITH_ACTION,
        CALL,
        LOGIN_AND_CALL,
        JOIN_CONFERENCE,
    }

    /**
     * Every method from here down is implemented in native code through JNI. Calling any of them
     * before the library that implements it is loaded throws UnsatisfiedLinkError.
     */
    private native void nativeAutoLogin();

    private native void nativeCheckLoggined();

    private native void nativeCheckResetPwdCode(String account, String code);

    private native boolean nativeClearPassword();

    private native String nativeDecodeAddUserQRcodeUrl(String url);

    private native void nativeDeregister(String account, String authCode);

    private native String nativeEncodeAddUserQRcodeUrl();

    /**
     * The action parameter is the enum ordinal that generateUrlScheme computes.
     */
    private native String nativeGenerateUrlScheme(int action, String session, String receiver, String message, String ext);

    /**
     * The byte-array natives return serialized protobuf data, and the Java getters treat null as
     * meaning no data.
     */
    private native byte[] nativeGetAccountData();

    private native byte[] nativeGetAccountInfo();

    private native byte[] nativeGetAuthorizationInfoData();

    private native byte[] nativeGetBandConfigInfo();

    private native byte[] nativeGetConfigInfo();

    private native byte[] nativeGetMediaEngineConfigInfo();

    private native String nativeGetSlamIconUrl();

    private native String nativeGetToken();

    private native byte[] nativeGetUserInfo();

    private native void nativeLogin(String account, String pwd, boolean rememberSession);

    private native boolean nativeLoginWithQRCode(String qrCode, boolean rememberSession);

    private native void nativeLoginWithToken(String token, boolean rememberSession);

    private native void nativeLogout();

    private native void nativeRequestAuthorizationInfoData();

    private native void nativeRequestBandConfigInfo();

    private native void nativeRequestImageVerification();

    private native void nativeRequestMobileVerification(String account, String mobile);

    private native void nativeRequestResetPwdCode(String account);

    private native void nativeRequestUrlSchemeQrCode(int action, String session, String receiver, String message, String ext);

    private native void nativeRequestUserInfo();

    private native void nativeRequestUserQrCode();

    private native void nativeResendMobileVerification(String account);

    private native void nativeResetPassword(String account, String password);

    private native void nativeSendDeregisterCode();

    private native void nativeSignUp(String pwd, String mobile, String country, String authCode);

    private native void nativeUpdateUserAvatar(String avatar);

    private native void nativeUpdateUserName(String name);

}
