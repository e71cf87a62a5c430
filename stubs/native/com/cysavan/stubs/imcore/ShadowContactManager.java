/*
 * Stand-in for the native side of ContactManager (libmiriren_common_jni): the company, its organization and
 * members, the partner companies, contact details, search, external contacts and their invitations, kept by the IM
 * core stand-in.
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
        return ImContacts.get().contactBaseInfo(userId);
    }

    /** The members among the ids, in their order; ids the server doesn't know are left out. */
    @Implementation
    protected byte[] nativeGetContactBaseInfoListBatch(String[] userIds) throws InvalidProtocolBufferException {
        Entity.ContactBaseData.Builder list = Entity.ContactBaseData.newBuilder();
        for (String userId : userIds) {
            byte[] contact = ImContacts.get().contactBaseInfo(userId);
            if (contact != null) {
                list.addContactArray(Entity.ContactBaseInfo.parseFrom(contact));
            }
        }
        return list.build().toByteArray();
    }

    /** The app passes the user's id where the wrapper names a company. */
    @Implementation
    protected void nativeRequestCorpContactDetails(Boolean isSuperior, String corpId) {
        ImContacts.get().requestContactDetails(corpId);
    }

    @Implementation
    protected void nativeShareExternalContact(String contactId, String[] userIds) {
        ImContacts.get().share(contactId, userIds);
    }

    @Implementation
    protected void nativeSearchExternalContact(String matchWords) {
        ImContacts.get().searchExternal(matchWords);
    }

    @Implementation
    protected void nativeInviteExternalContact(String contactInfo, String[] userIds) {
        ImContacts.get().invite(contactInfo, userIds);
    }

    @Implementation
    protected void nativeAcceptExternalContactRequest(int clientSeq, String[] userIds) {
        ImContacts.get().answer(clientSeq, true);
    }

    @Implementation
    protected void nativeRejectExternalContactRequest(int clientSeq) {
        ImContacts.get().answer(clientSeq, false);
    }

    @Implementation
    protected byte[] nativeMatchContactBaseInfo(String matchWords) {
        return ImContacts.get().match(matchWords).toByteArray();
    }

    @Implementation
    protected byte[] nativeGetContactBaseData() {
        return ImContacts.get().contactBaseData().toByteArray();
    }

    @Implementation
    protected byte[] nativeGetCorpContactsData(boolean withSelf) {
        return ImContacts.get().corpContactsData(withSelf).toByteArray();
    }

    @Implementation
    protected byte[] nativeFindContactsInGroup(byte[] param) throws InvalidProtocolBufferException {
        return ImGroups.get().contactsInGroup(Entity.ContactParam.parseFrom(param).getGroupId());
    }
}
