/*
 * Stand-in for the native side of SettingManager (libmiriren_common_jni): the core's folders under the files folder
 * the app hands it, and the server settings kept by the IM core stand-in.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.manager.SettingManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(SettingManager.class)
public class ShadowSettingManager {

    @Implementation protected String nativeGetRootDir() { return ImCore.get().dir(""); }
    @Implementation protected String nativeGetIconDir() { return ImCore.get().dir("icon"); }
    @Implementation protected String nativeGetChannelDir() { return ImCore.get().dir("channel"); }
    @Implementation protected String nativeGetLogsDir() { return ImCore.get().dir("logs"); }
    @Implementation protected String nativeGetPhotoDir() { return ImCore.get().dir("photo"); }
    @Implementation protected String nativeGetDownloadDir() { return ImCore.get().dir("download"); }
    @Implementation protected String nativeGetDatabaseDir() { return ImCore.get().dir("database"); }
    @Implementation protected String nativeGetConfigDir() { return ImCore.get().dir("config"); }
    @Implementation protected String nativeGetRecordDir() { return ImCore.get().dir("record"); }
    @Implementation protected String nativeGetARDataDir() { return ImCore.get().dir("ardata"); }
    @Implementation protected String nativeLeiartcLogPath() { return log("leiartc.log"); }
    @Implementation protected String nativeHisrtcLogPath() { return log("hisrtc.log"); }
    @Implementation protected String nativeAgoraLogPath() { return log("agora.log"); }
    @Implementation protected String nativeLeiapushLogPath() { return log("leiapush.log"); }
    @Implementation protected String nativeGetCurrentLogPath() { return log("core.log"); }

    @Implementation
    protected String nativeGetServerDomain() {
        return ImCore.get().serverDomain();
    }

    @Implementation protected int nativeGetRunningEnv() { return ImCore.get().runningEnv(); }
    @Implementation protected void nativeSetRunningEnv(int env, String version) { ImCore.get().setRunningEnv(env); }
    @Implementation protected byte[] nativeGetServerConfigInfo() { return ImCore.get().serverConfig(); }

    /** The app passes the port as the third argument. */
    @Implementation
    protected void nativeSetServerConfigInfo(int protocolType, String domain, String version) {
        ImCore.get().setServerConfig(protocolType, domain, version);
    }

    @Implementation protected void nativeRestoreServerConfig() { ImCore.get().restoreServerConfig(); }
    @Implementation protected void nativeSetDeviceType(boolean isTablet) { }

    private static String log(String name) {
        return new File(ImCore.get().dir("logs"), name).getAbsolutePath();
    }
}
