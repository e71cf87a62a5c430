/*
 * Listener interface that receives a device's IP address as an InetAddress.
 */
package com.cysavan.smartdevice.connect;

import java.net.InetAddress;

public interface ReceiveInetAddress {

    /**
     * 接收A922的IP地址回调
     *
     * @param inetAddress
     */
    void onReceiveInetAddress(InetAddress inetAddress);
}
