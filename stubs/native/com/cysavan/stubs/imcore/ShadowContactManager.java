/*
 * Stand-in for the native side of ContactManager (libmiriren_common_jni): the company, its organization and
 * members, kept by the IM core stand-in.
 */
package com.cysavan.stubs.imcore;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass.Entity;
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

    /** The members among the ids, in their order; ids the server doesn't know are left out. */
    @Implementation
    protected byte[] nativeGetContactBaseInfoListBatch(String[] userIds) throws InvalidProtocolBufferException {
        Entity.ContactBaseData.Builder list = Entity.ContactBaseData.newBuilder();
        for (String userId : userIds) {
            byte[] contact = ImCore.get().contactBaseInfo(userId);
            if (contact != null) {
                list.addContactArray(Entity.ContactBaseInfo.parseFrom(contact));
            }
        }
        return list.build().toByteArray();
    }
}
