/*
 * Stand-in for the native side of GroupManager (libmiriren_common_jni): chat groups, kept by the IM core stand-in.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.manager.GroupManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GroupManager.class)
public class ShadowGroupManager {

    @Implementation
    protected void nativeCreateGroup(String[] users) {
        ImGroups.get().create(users);
    }

    @Implementation
    protected byte[] nativeGetGroupInfo(String groupId) {
        return ImGroups.get().groupInfo(groupId);
    }

    @Implementation
    protected void nativeInviteUserJoinGroup(String groupId, String[] userList) {
        ImGroups.get().invite(groupId, userList);
    }

    @Implementation
    protected void nativeKickOutUserFromGroup(String groupId, String[] userList) {
        ImGroups.get().kickOut(groupId, userList);
    }

    @Implementation
    protected void nativeRetreatGroup(String groupId) {
        ImGroups.get().retreat(groupId);
    }

    @Implementation
    protected void nativeUpdateGroup(String groupId, String groupName) {
        ImGroups.get().update(groupId, groupName);
    }
}
