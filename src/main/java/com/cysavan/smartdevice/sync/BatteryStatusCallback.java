/*
 * Callback that receives battery level updates as a float value.
 */
package com.cysavan.smartdevice.sync;

public interface BatteryStatusCallback {
    // 电量更新
    void batteryStatusUpdate(float battery);
}
