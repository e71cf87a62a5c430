/*
 * Mutable holder filled through setters; only the name and the source ip have getters, and no
 * setter checks or converts its value.
 */
package com.cysavan.smartdevice.sync;

/**
 * 扫描到的A922设备：设备广播的 sn、名称、ssid，以及广播的来源 ip
 */
public class A922DeviceInfo {
    private String sn;
    private String name;
    private String ssid;
    private String ip;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
