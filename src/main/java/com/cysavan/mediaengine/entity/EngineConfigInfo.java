/*
 * Holds the settings a media engine is started with. The engine type is fixed when the object is
 * built and has no setter. Every other field is filled through its setter and read back unchanged,
 * with no checks.
 */
package com.cysavan.mediaengine.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * What a media engine needs to start: its type (1 Agora, 2 cloud RTC), keys, servers and paths.
 */
public class EngineConfigInfo {
    private final int engineType;
    private String appKey;
    private String appSecret;
    /**
     * Stored on its own: setting it does not change serverAddressList, and setting the list does
     * not change it.
     */
    private int serverAddressCount;
    /**
     * Starts as an empty list, so the getter returns null only after setServerAddressList(null).
     */
    private List<String> serverAddressList = new ArrayList<>();
    private String logPath;
    private String rootPath;

    public EngineConfigInfo(int engineType) {
        this.engineType = engineType;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public int getServerAddressCount() {
        return serverAddressCount;
    }

    public void setServerAddressCount(int serverAddressCount) {
        this.serverAddressCount = serverAddressCount;
    }

    /**
     * Returns the stored list itself, so adding or removing items through it changes this config.
     */
    public List<String> getServerAddressList() {
        return serverAddressList;
    }

    /**
     * Keeps the caller's list by reference, and accepts null.
     */
    public void setServerAddressList(List<String> serverAddressList) {
        this.serverAddressList = serverAddressList;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }
}
