/*
 * Holder filled only through setters, with no getters in this class; no setter checks its
 * argument, so the KB unit and the 0..1 battery range are kept only by callers.
 */
package com.cysavan.smartdevice.sync;

/**
 * 从设备同步的信息；存储容量以 KB 计，电量为 0..1
 */
public class DeviceInfo {
    private String sn;
    private String mac;
    private String version;
    private float storage;
    private float surplusStorage;
    private float battery;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setStorage(float storage) {
        this.storage = storage;
    }

    public void setSurplusStorage(float surplusStorage) {
        this.surplusStorage = surplusStorage;
    }

    public void setBattery(float battery) {
        this.battery = battery;
    }
}
