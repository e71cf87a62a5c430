/*
 * Stand-in for the native side of UpgradeManager (libmiriren_common_jni): asks the IM core stand-in's server for
 * its newest release (ImUpgrade).
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.manager.UpgradeManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UpgradeManager.class)
public class ShadowUpgradeManager {

    @Implementation
    protected void nativeRequestLatestVersion(int deviceType, String currentVersion, String channelName) {
        ImUpgrade.requestLatestVersion();
    }
}
