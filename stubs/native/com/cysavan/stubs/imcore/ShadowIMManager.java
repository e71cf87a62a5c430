/*
 * Stand-in for the native side of IMManager (libmiriren_common_jni): the IM channel is connected while an account is
 * signed in to the IM core stand-in.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.manager.IMManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IMManager.class)
public class ShadowIMManager {

    @Implementation
    protected int nativeGetIMState() {
        return (ImCore.get().currentUserInfo() != null ? IMManager.IMState.IM_CONNECTED_STATE
                : IMManager.IMState.IM_UNCONNECT_STATE).ordinal();
    }
}
