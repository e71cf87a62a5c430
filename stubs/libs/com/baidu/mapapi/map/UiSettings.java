// Stand-in for the Baidu map SDK's UiSettings (com.baidu.mapapi.map), which no registry serves.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean compassEnabled;

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
