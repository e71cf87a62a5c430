/*
 * Hands the whole array of user ids to a native method in a single call and returns nothing to the
 * caller.
 */
package com.miriren.common.manager;

/**
 * 查询用户在线状态
 */
public class UserStatusManager {

    public UserStatusManager() {
    }

    public void requestUserStatus(String[] userIdList) {
        this.nativeRequestUserStatus(userIdList);
    }

    //JNI interfaces
    private native void nativeRequestUserStatus(String[] userIdList);
}
