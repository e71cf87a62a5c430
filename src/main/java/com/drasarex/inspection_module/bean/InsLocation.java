/*
 * Plain holder for one point. The two-argument constructor leaves address null and time 0. Only
 * latitude and longitude have accessors, and both are kept as strings with no parsing or range
 * check, so a malformed value passes through unnoticed.
 */
package com.drasarex.inspection_module.bean;

/**
 * One point of an inspection's track; latitude and longitude are decimal strings.
 */
public class InsLocation {
    private String latitude;
    private String longitude;
    private String address;
    private long time;

    public InsLocation(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public InsLocation(String latitude, String longitude, String address, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.time = time;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
