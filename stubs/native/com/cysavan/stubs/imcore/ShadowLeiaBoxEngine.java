/*
 * Stand-in for the native side of LeiaBoxEngine (libmiriren_common_jni): engine set-up and the message callback,
 * through ImCore.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.enginer.LeiaBoxEngine;
import com.miriren.common.entity.MessageCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(LeiaBoxEngine.class)
public class ShadowLeiaBoxEngine {

    @Implementation
    protected static void setMessageCallback(MessageCallback callback) {
        ImCore.get().setCallback(callback);
    }

    @Implementation
    protected void nativeInitialize(String appKey, boolean isDeveloperMode, String equipmentModel, String deviceName,
                                    String appVersion, boolean isExtraClient) {
        ImCore.get().initialize(appKey);
    }

    @Implementation
    protected String nativeVersion() {
        return "imcore-stand-in 1.0";
    }

    @Implementation
    protected boolean nativeIsInitialized() {
        return ImCore.get().isInitialized();
    }

    @Implementation
    protected void nativeUnInitialize() {
        ImCore.get().unInitialize();
    }

    @Resetter
    public static void reset() {
        ImCore.reset();
    }
}
