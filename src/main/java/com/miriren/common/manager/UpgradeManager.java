/*
 * Forwards a latest-version query, with device type, current version and channel name, to a native
 * method; nothing is returned.
 */
package com.miriren.common.manager;

public class UpgradeManager {

    public void requestLatestVersion(int deviceType, String currentVersion, String channelName) {
        nativeRequestLatestVersion(deviceType, currentVersion, channelName);
    }

    //JNI interfaces
    private native void nativeRequestLatestVersion(int deviceType, String currentVersion, String channelName);
}
