/*
 * Passes push-token reporting and revocation to native code, keyed by an integer type; Java stores
 * nothing and checks nothing, so the token arrives exactly as given.
 */
package com.miriren.common.manager;

public class MessagePushManager {

    private native void nativeTokenReport(int type, String token);

    private native void nativeTokenRepeal(int type);

    /**
     * 推送token上报
     *
     * @param type
     * @param token
     */
    public void tokenReport(int type, String token) {
        nativeTokenReport(type, token);
    }

    /**
     * 推送token撤消
     *
     * @param type
     */
    public void tokenRepeal(int type) {
        nativeTokenRepeal(type);
    }
}
