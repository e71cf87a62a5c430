/*
 * Single-method listener interface for a disconnect that the device side starts.
 */
package com.cysavan.smartdevice.connect;

public interface DeviceDisConnectCallback {

    /**
     * 设备主动断开连接
     */
    void onDisConnect();
}
