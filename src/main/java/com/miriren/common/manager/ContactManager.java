/*
 * Gives Java callers access to contact and corporation data held by native code. Lookup methods
 * call a native method that returns protobuf bytes and decode them into EntityOuterClass messages.
 * Request, invite, share, accept and reject methods forward their arguments and return nothing.
 * Failure handling varies: most decoders return null when native code gives null or parsing fails,
 * but getContactInfo, getCorpContactsData and findContactsInGroup never return null. Several
 * methods skip the native call on an empty id by calling isEmpty or length directly, so a null
 * argument throws NullPointerException.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass;

public class ContactManager {
    private native void nativeAcceptExternalContactRequest(int clientSeq,String[] userIds);
    private native byte[] nativeFilterContacts(String matchWords);
    private native byte[] nativeFilterCorpData(String matchWords);
    private native String nativeGetAbsoluteAvatarUrl(String relativeAvatarUrl);
    private native byte[] nativeGetContactBaseData();
    private native byte[] nativeGetContactBaseInfo(String userId);
    private native byte[] nativeGetContactBaseInfoListBatch(String[] userIds);
    private native byte[] nativeGetCorpData();
    private native byte[] nativeGetContactInfo(String userId);
    private native byte[] nativeGetCorpContactsData(boolean withSelf);
    private native byte[] nativeFindContactsInGroup(byte[] param);
    private native void nativeUpdateContactInfo(String userId);
    private native void nativeInviteExternalContact(String contactInfo, String[] userIds);
    private native boolean nativeIsContactExists(String userId);
    private native byte[] nativeMatchContactBaseInfo(String matchWords);
    private native void nativeRejectExternalContactRequest(int clientSeq);
    private native void nativeRequestContactsBaseInfo();
    private native void nativeRequestCorpContactDetails(Boolean isSuperior, String corpId);
    private native void nativeRequestCorpInfo(String corpId);
    private native void nativeRequestCorpInfoList();
    private native void nativeRequestCorpOrganizationInfo(String corpId);
    private native void nativeRequestCorpSubOrganizationInfo(String corpId, int organizationId);
    private native void nativeRequestInviteList();
    private native void nativeSearchExternalContact(String matchWords);
    private native void nativeShareExternalContact(String contactId, String[] userIds);
    private native byte[] nativeSingleContactMatch(byte[] sourceContact, String matchWords);

    public void acceptExternalContactRequest(int clientSeq,String[] userIds) {
        nativeAcceptExternalContactRequest(clientSeq,userIds);
    }

    /**
     * Returns null both when native code has no result and when decoding fails, so callers cannot
     * tell the two apart. filterCorpData follows the same pattern for CorpData.
     */
    public EntityOuterClass.Entity.ContactBaseData filterContacts(String matchWords) {
        byte[] responseByteArray = nativeFilterContacts(matchWords);
        EntityOuterClass.Entity.ContactBaseData contactBaseData = null;
        if (responseByteArray != null) {
            try {
                contactBaseData = EntityOuterClass.Entity.ContactBaseData.parseFrom(responseByteArray);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return contactBaseData;
    }

    public EntityOuterClass.Entity.CorpData filterCorpData(String matchWords) {
        byte[] responseByteArray = nativeFilterCorpData(matchWords);
        EntityOuterClass.Entity.CorpData corpData = null;
        if (responseByteArray != null) {
            try {
                corpData = EntityOuterClass.Entity.CorpData.parseFrom(responseByteArray);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return corpData;
    }

    /**
     * An empty relative URL returns "" without calling native code. For any other input the native
     * result is returned as is, which is null if native code returns null.
     */
    public String getAbsoluteAvatarUrl(String relativeAvatarUrl) {
        String absoluteAvatarUrl = "";
        if (!relativeAvatarUrl.isEmpty()) {
            absoluteAvatarUrl = nativeGetAbsoluteAvatarUrl(relativeAvatarUrl);
        }
        return absoluteAvatarUrl;
    }

    /**
     * Uses the same null-on-failure rule as filterContacts, but takes no input.
     */
    public EntityOuterClass.Entity.ContactBaseData getContactBaseData() {
        byte[] responseByteArray = nativeGetContactBaseData();
        EntityOuterClass.Entity.ContactBaseData contactBaseData = null;
        if (responseByteArray != null) {
            try {
                contactBaseData= EntityOuterClass.Entity.ContactBaseData.parseFrom(responseByteArray);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return contactBaseData;
    }

    /**
     * An empty userId returns null before any native call, which is the same result as a missing
     * or undecodable record.
     */
    public EntityOuterClass.Entity.ContactBaseInfo getContactBaseInfo(String userId) {
        if (!userId.isEmpty()) {
            byte[] responseByteArray = nativeGetContactBaseInfo(userId);
            if (responseByteArray != null) {
                try {
                    return EntityOuterClass.Entity.ContactBaseInfo.parseFrom(responseByteArray);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Checks the array length rather than its contents. An empty array returns null without a
     * native call, while an array holding empty strings is forwarded. The whole batch comes back
     * as one ContactBaseData.
     */
    public EntityOuterClass.Entity.ContactBaseData getContactBaseInfoListBatch(String[] userIds) {
        if (userIds.length != 0) {
            byte[] responseByteArray = nativeGetContactBaseInfoListBatch(userIds);
            if (responseByteArray != null) {
                try {
                    return EntityOuterClass.Entity.ContactBaseData.parseFrom(responseByteArray);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Decodes CorpData under the same null-on-failure rule.
     */
    public EntityOuterClass.Entity.CorpData getCorpData() {
        byte[] responseByteArray = nativeGetCorpData();
        EntityOuterClass.Entity.CorpData corpData = null;
        if (responseByteArray != null) {
            try {
                corpData = EntityOuterClass.Entity.CorpData.parseFrom(responseByteArray);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return corpData;
    }

    /**
     * Full info of one contact; the default (empty) instance when the native side has none.
     */
    public EntityOuterClass.Entity.ContactInfo getContactInfo(String userId) {
        // A null native result is replaced with an empty array, and parsing zero bytes succeeds,
        // so only malformed bytes reach the catch.
        try {
            byte[] responseByteArray = nativeGetContactInfo(userId);
            return EntityOuterClass.Entity.ContactInfo.parseFrom(responseByteArray == null ? new byte[0] : responseByteArray);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            return EntityOuterClass.Entity.ContactInfo.getDefaultInstance();
        }
    }

    /**
     * Uses the same empty-array substitution as getContactInfo. With no data or bad bytes it
     * returns a default-valued CorpContactsData rather than null. withSelf is forwarded as is.
     */
    public EntityOuterClass.Entity.CorpContactsData getCorpContactsData(boolean withSelf) {
        try {
            byte[] responseByteArray = nativeGetCorpContactsData(withSelf);
            return EntityOuterClass.Entity.CorpContactsData.parseFrom(responseByteArray == null ? new byte[0] : responseByteArray);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            return EntityOuterClass.Entity.CorpContactsData.getDefaultInstance();
        }
    }

    /**
     * The parameter is serialized with toByteArray before the native call, so a null param throws
     * NullPointerException. The answer is decoded as GroupContactData and only its contacts list
     * is returned. Null bytes give an empty list, and bad bytes give an immutable empty list, so
     * the result is never null.
     */
    public java.util.List<EntityOuterClass.Entity.GroupContact> findContactsInGroup(EntityOuterClass.Entity.ContactParam param) {
        try {
            byte[] responseByteArray = nativeFindContactsInGroup(param.toByteArray());
            return EntityOuterClass.Entity.GroupContactData.parseFrom(responseByteArray == null ? new byte[0] : responseByteArray).getContactsList();
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            return java.util.Collections.emptyList();
        }
    }

    /**
     * Asks the server for the contact's latest info; the answer comes back as a status message.
     */
    public void updateContactInfo(String userId) {
        nativeUpdateContactInfo(userId);
    }

    /**
     * Both contactInfo and userIds reach native code unchecked, including empty values.
     */
    public void inviteExternalContact(String contactInfo, String[] userIds) {
        nativeInviteExternalContact(contactInfo, userIds);
    }

    /**
     * An empty userId answers false without asking native code, so false covers both an unknown
     * contact and a missing id.
     */
    public boolean isContactExists(String userId) {
        if (!userId.isEmpty()) {
            return nativeIsContactExists(userId);
        }
        return false;
    }

    /**
     * Decodes MatchContactBaseData and returns null on a null result or a parse failure.
     */
    public EntityOuterClass.Entity.MatchContactBaseData matchContactBaseInfo(String matchWords) {
        byte[] responseByteArray = nativeMatchContactBaseInfo(matchWords);
        EntityOuterClass.Entity.MatchContactBaseData matchContactBaseData = null;
        if (responseByteArray != null) {
            try {
                matchContactBaseData= EntityOuterClass.Entity.MatchContactBaseData.parseFrom(responseByteArray);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return matchContactBaseData;
    }

    public void rejectExternalContactRequest(int clientSeq) {
        nativeRejectExternalContactRequest(clientSeq);
    }

    public void requestContactBaseInfo() {
        nativeRequestContactsBaseInfo();
    }

    /**
     * isSuperior is a boxed Boolean and is forwarded without a null check. An empty corpId makes
     * the call do nothing, with no signal to the caller.
     */
    public void requestCorpContactDetails(Boolean isSuperior, String corpId) {
        if (!corpId.isEmpty()) {
            nativeRequestCorpContactDetails(isSuperior, corpId);
        }
    }

    /**
     * Does nothing for an empty corpId, as does requestCorpOrganizationInfo below.
     */
    public void requestCorpInfo(String corpId) {
        if (!corpId.isEmpty()) {
            nativeRequestCorpInfo(corpId);
        }
    }

    public void requestCorpInfoList() {
        nativeRequestCorpInfoList();
    }

    public void requestCorpOrganizationInfo(String corpId) {
        if (!corpId.isEmpty()) {
            nativeRequestCorpOrganizationInfo(corpId);
        }
    }

    /**
     * Unlike the other corp requests, this forwards corpId even when it is empty. organizationId
     * is passed unchanged.
     */
    public void requestCorpSubOrganizationInfo(String corpId, int organizationId) {
        nativeRequestCorpSubOrganizationInfo(corpId, organizationId);
    }

    public void requestInviteList() {
        nativeRequestInviteList();
    }

    public void searchExternalContact(String matchWords) {
        nativeSearchExternalContact(matchWords);
    }

    /**
     * The contactInfo argument fills the native method's first parameter, which is declared as
     * contactId.
     */
    public void shareExternalContact(String contactInfo, String[] userIds) {
        nativeShareExternalContact(contactInfo, userIds);
    }

    /**
     * sourceContact must be serialized bytes. Returns the decoded ContactMatchResult, or null on a
     * missing or undecodable answer.
     */
    public EntityOuterClass.Entity.ContactMatchResult singleContactMatch(byte[] sourceContact, String matchWords) {
        byte[] responseByteArray = nativeSingleContactMatch(sourceContact, matchWords);
        EntityOuterClass.Entity.ContactMatchResult contactMatchResult = null;
        if (responseByteArray != null) {
            try {
                contactMatchResult = EntityOuterClass.Entity.ContactMatchResult.parseFrom(responseByteArray);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return contactMatchResult;
    }
}
