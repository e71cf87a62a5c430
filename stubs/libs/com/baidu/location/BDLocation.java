// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which no registry serves:
// a fix taken from Android's own location service.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    /**
     * Always null here, unlike the Baidu SDK, which gives the address when the option asks for it.
     */
    public String getAddrStr() {
        return null;
    }
}
