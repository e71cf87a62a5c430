/*
 * Wraps native settings calls in a Java class: each getter returns whatever its native counterpart
 * gives back, with no caching or checking here, so values reflect native state at the moment of
 * the call. The only Java-side work is turning the server configuration bytes into a protobuf
 * message and turning a ProtocolType into its ordinal before handing it down. Instances carry no
 * fields, so every call goes straight to native state.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass;
import com.miriren.common.entity.proto.Enums;

public class SettingManager {

    public String getRootDir() {
        return nativeGetRootDir();
    }

    public String getIconDir() {
        return nativeGetIconDir();
    }

    public String getChannelDir() {
        return nativeGetChannelDir();
    }

    public String getLogsDir() {
        return nativeGetLogsDir();
    }

    public String getPhotoDir() {
        return nativeGetPhotoDir();
    }

    public String getDownloadDir() {
        return nativeGetDownloadDir();
    }

    public String getDatabaseDir() {
        return nativeGetDatabaseDir();
    }

    public String getConfigDir() {
        return nativeGetConfigDir();
    }

    public String getRecordDir() {
        return nativeGetRecordDir();
    }

    public String getARDataDir() {
        return nativeGetARDataDir();
    }

    public String getLeiartcLogPath() {
        return nativeLeiartcLogPath();
    }

    public String getHisrtcLogPath() {
        return nativeHisrtcLogPath();
    }

    public String getAgoraLogPath() {
        return nativeAgoraLogPath();
    }

    public String getLeiapushLogPath() {
        return nativeLeiapushLogPath();
    }

    public String getCurrentLogPath() {
        return nativeGetCurrentLogPath();
    }

    public String getServerDomain() {
        return nativeGetServerDomain();
    }

    public int getRunningEnv() {
        return nativeGetRunningEnv();
    }

    public void setRunningEnv(int env) {
        nativeSetRunningEnv(env, "");
    }

    public void setRunningEnv(int env, String version) {
        nativeSetRunningEnv(env, version);
    }

    /**
     * Returns null in two cases: the native side gives back null, or the bytes fail to parse, in
     * which case the stack trace is printed first. A non-null empty array parses to a message with
     * every field at its default rather than to null.
     */
    public EntityOuterClass.Entity.ServerConfigInfo getServerConfigInfo() {
        byte[] data = nativeGetServerConfigInfo();
        if (null != data) {
            EntityOuterClass.Entity.ServerConfigInfo serverConfig = null;
            try {
                serverConfig = EntityOuterClass.Entity.ServerConfigInfo.parseFrom(data);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                return null;
            }
            return serverConfig;
        }
        return null;
    }
    /**
     * Only the enum's ordinal crosses to native code, so the int depends on declaration order:
     * reordering ProtocolType constants changes what native code receives. A null protocolType
     * throws NullPointerException before any native call.
     */
    public void setServerConfigInfo(Enums.ProtocolType protocolType, String domain, String version) {
        nativeSetServerConfigInfo(protocolType.ordinal(), domain, version);
    }

    public void restoreServerConfig() {
        nativeRestoreServerConfig();
    }

    public void setDeviceType(boolean isTablet) {
        nativeSetDeviceType(isTablet);
    }

    //JNI interface
    private native String nativeGetRootDir();
    /**
     * Like every declaration in this block, this private method is linked by JNI to a native
     * function through its package, class and method name, so renaming or moving any of them
     * breaks the binding when it is called.
     */
    private native String nativeGetIconDir();
    private native String nativeGetChannelDir();
    private native String nativeGetLogsDir();
    private native String nativeGetPhotoDir();
    private native String nativeGetDownloadDir();
    private native String nativeGetDatabaseDir();
    private native String nativeGetConfigDir();
    private native String nativeGetRecordDir();
    private native String nativeGetARDataDir();
    private native String nativeLeiartcLogPath();
    private native String nativeHisrtcLogPath();
    private native String nativeAgoraLogPath();
    private native String nativeLeiapushLogPath();
    private native String nativeGetCurrentLogPath();
    private native String nativeGetServerDomain();
    private native int nativeGetRunningEnv();
    private native void nativeSetRunningEnv(int env, String version);
    private native byte[] nativeGetServerConfigInfo();
    private native void nativeSetServerConfigInfo(int protocolType, String domain, String version);
    private native void nativeRestoreServerConfig();
    private native void nativeSetDeviceType(boolean isTablet);
}
