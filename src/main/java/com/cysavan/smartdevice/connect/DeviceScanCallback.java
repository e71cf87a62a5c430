/*
 * Listener that DevicesScanner calls once for each newly seen device address.
 */
package com.cysavan.smartdevice.connect;

import com.cysavan.smartdevice.sync.A922DeviceInfo;

/**
 * 设备扫描回调
 */
public interface DeviceScanCallback {

    void onDeviceScanned(A922DeviceInfo deviceDetail);
}
