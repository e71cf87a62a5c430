/*
 * Reads recent contact and corporation data from native code. Each getter decodes protobuf bytes
 * into its message type and returns null when native code gives null or decoding fails. The
 * existence check returns the native boolean.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass;

public class RecentContactsManager {
    private native byte[] nativeGetRecentAddCorpList();
    private native byte[] nativeGetRecentContactInfo(int userId);
    private native byte[] nativeGetRecentContacts();
    private native byte[] nativeGetRecentCorpList();
    private native boolean nativeIsRecentContactExists(String corpId,int userId);

    /**
     * Decodes into RecentCorpList, the same type that getRecentCorpList returns, but from a
     * different native call.
     */
    public EntityOuterClass.Entity.RecentCorpList getRecentAddCorpList() {
        byte[] responseArray = nativeGetRecentAddCorpList();
        EntityOuterClass.Entity.RecentCorpList recentCorpList;
        if (responseArray != null) {
            try {
                recentCorpList = EntityOuterClass.Entity.RecentCorpList.parseFrom(responseArray);
                return recentCorpList;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * The user id here is an int, not a string as in ContactManager. A null result covers a
     * missing record and a decode failure alike.
     */
    public EntityOuterClass.Entity.RecentContactInfo getRecentContactInfo(int userId) {
        byte[] responseArray = nativeGetRecentContactInfo(userId);
        EntityOuterClass.Entity.RecentContactInfo recentContactInfo;
        if (responseArray != null) {
            try {
                recentContactInfo = EntityOuterClass.Entity.RecentContactInfo.parseFrom(responseArray);
                return recentContactInfo;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Empty but valid bytes give an empty RecentContactList, not null.
     */
    public EntityOuterClass.Entity.RecentContactList getRecentContacts() {
        byte[] responseArray = nativeGetRecentContacts();
        EntityOuterClass.Entity.RecentContactList recentContactList;
        if (responseArray != null) {
            try {
                recentContactList = EntityOuterClass.Entity.RecentContactList.parseFrom(responseArray);
                return recentContactList;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public EntityOuterClass.Entity.RecentCorpList getRecentCorpList() {
        byte[] responseArray = nativeGetRecentCorpList();
        EntityOuterClass.Entity.RecentCorpList recentCorpList;
        if (responseArray != null) {
            try {
                recentCorpList = EntityOuterClass.Entity.RecentCorpList.parseFrom(responseArray);
                return recentCorpList;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Takes a string corp id with an int user id and returns the native answer as is, with no
     * short circuit for an empty id.
     */
    public boolean isRecentContactExists(String corpId, int userId) {
        return nativeIsRecentContactExists(corpId,userId);
    }
}
