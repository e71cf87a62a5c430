/*
 * Stand-in for the native side of RecentContactsManager (libmiriren_common_jni): the signed-in user's recent chats,
 * kept by the IM core stand-in, and the companies recently added or contacted.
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

    /** "Recently contacted": the companies of the people in the recent chats. */
    @Implementation
    protected byte[] nativeGetRecentCorpList() {
        return ImContacts.get().recentContactedCorps().toByteArray();
    }

    /** "Recently added": the companies of the contacts added. */
    @Implementation
    protected byte[] nativeGetRecentAddCorpList() {
        return ImContacts.get().recentAddedCorps().toByteArray();
    }
}
