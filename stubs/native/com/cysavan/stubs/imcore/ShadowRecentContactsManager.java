/*
 * Stand-in for the native side of RecentContactsManager (libmiriren_common_jni): the signed-in user's recent chats,
 * kept by the IM core stand-in.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.manager.RecentContactsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RecentContactsManager.class)
public class ShadowRecentContactsManager {

    @Implementation
    protected byte[] nativeGetRecentContacts() {
        return ImCore.get().recentContacts();
    }

    @Implementation
    protected byte[] nativeGetRecentCorpList() {
        return ImCore.get().corpList();
    }

    @Implementation
    protected byte[] nativeGetRecentAddCorpList() {
        return ImCore.get().corpList();
    }
}
