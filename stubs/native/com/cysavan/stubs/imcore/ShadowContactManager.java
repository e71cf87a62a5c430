/*
 * Stand-in for the native side of ContactManager (libmiriren_common_jni): the company, its organization and
 * members, kept by the IM core stand-in.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.manager.ContactManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ContactManager.class)
public class ShadowContactManager {

    @Implementation
    protected void nativeRequestCorpInfoList() {
        ImCore.get().requestCorpList();
    }

    @Implementation
    protected void nativeRequestInviteList() {
        ImCore.get().requestInviteList();
    }

    @Implementation
    protected void nativeRequestCorpOrganizationInfo(String corpId) {
        ImCore.get().requestCorpOrganization(corpId);
    }

    @Implementation
    protected byte[] nativeGetContactBaseInfo(String userId) {
        return ImCore.get().contactBaseInfo(userId);
    }
}
