/*
 * Wraps group operations held by native code. Two lookups decode protobuf bytes into GroupInfo and
 * GroupList, and the remaining calls forward ids and user arrays and return nothing. Both lookups
 * return null when native code gives null or the bytes fail to parse.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass;

public class GroupManager {
    private native void nativeCreateGroup(String[] users);
    private native void nativeDismissGroup(String groupId);
    private native byte[] nativeGetGroupInfo(String groupId);
    private native byte[] nativeGetGroupList();
    private native void nativeInviteUserJoinGroup(String groupId,String[] userList);
    private native void nativeKickOutUserFromGroup(String groupId,String[] userList);
    private native void nativeRequestGroupList();
    private native void nativeRequestGroupMembers(String groupId);
    private native void nativeRetreatGroup(String groupId);
    private native void nativeUpdateGroup(String groupId,String groupName);

    public void createGroup(String[] users) {
        nativeCreateGroup(users);
    }

    public void dismissGroup(String groupId) {
        nativeDismissGroup(groupId);
    }

    /**
     * A null result means either that there is no data or that decoding failed; only in the second
     * case is the stack trace printed.
     */
    public EntityOuterClass.Entity.GroupInfo getGroupInfo(String groupId) {
        byte[] responseByteArray = nativeGetGroupInfo(groupId);
        EntityOuterClass.Entity.GroupInfo groupInfo = null;
        if (responseByteArray != null) {
            try {
                groupInfo = EntityOuterClass.Entity.GroupInfo.parseFrom(responseByteArray);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return groupInfo;
    }

    /**
     * Uses the same null-on-failure rule as getGroupInfo. An empty byte array decodes to an empty
     * GroupList rather than null.
     */
    public EntityOuterClass.Entity.GroupList getGroupList() {
        byte[] responseByteArray = nativeGetGroupList();

        EntityOuterClass.Entity.GroupList groupList = null;
        if (responseByteArray != null) {
            try {
                groupList = EntityOuterClass.Entity.GroupList.parseFrom(responseByteArray);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }

        return groupList;
    }

    /**
     * The group id and user array are forwarded without checks; kickOutUserFromGroup takes the
     * same pair.
     */
    public void inviteUserJoinGroup(String groupId,String[] userList) {
        nativeInviteUserJoinGroup(groupId,userList);
    }

    public void kickOutUserFromGroup(String groupId,String[] userList) {
        nativeKickOutUserFromGroup(groupId,userList);
    }

    public void requestGroupList() {
        nativeRequestGroupList();
    }

    public void requestGroupMembers(String groupId) {
        nativeRequestGroupMembers(groupId);
    }

    public void retreatGroup(String groupId) {
        nativeRetreatGroup(groupId);
    }

    /**
     * groupName is sent together with the id, and nothing here checks that either one is
     * non-empty.
     */
    public void updateGroup(String groupId,String groupName) {
        nativeUpdateGroup(groupId,groupName);
    }
}
