/*
 * Stand-in for the native side of UserStatusManager (libmiriren_common_jni): who is online, answered by the IM core
 * stand-in.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.manager.UserStatusManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UserStatusManager.class)
public class ShadowUserStatusManager {

    @Implementation
    protected void nativeRequestUserStatus(String[] userIdList) {
        ImContacts.get().requestUserStatus(userIdList);
    }
}
