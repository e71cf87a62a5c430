/*
 * Holds integer error codes for room device-limit and member app-version conflicts.
 */
package com.miriren.common.enginer;

public class ErrorCodeType {
    //房间成员超限，开启设备失败；
    public static final int CODE_OPEN_DEVICE_OVER_LIMIT = 4028;
    //房间成员 app 版本不一致
    public static final int CODE_ROOM_MEMBER_APP_VERSION_CLASH = 4029;
}
