// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), which no registry
// serves: only the options the code sets.
package com.baidu.location;

public class LocationClientOption {
    private boolean needAltitude;
    private boolean needAddress;
    private boolean openGps;
    private String coorType;
    private int scanSpan;

    public boolean isNeedAltitude() {
        return needAltitude;
    }

    public void setNeedAltitude(boolean needAltitude) {
        this.needAltitude = needAltitude;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * This method has an empty body here, whereas the Baidu SDK turns on automatic notification
     * mode.
     */
    public void setOpenAutoNotifyMode() {
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
