/*
 * Set once by the constructor and never changed by this class; only the path can be read.
 */
package com.cysavan.smartdevice.sync;

/**
 * 设备上的一个待同步文件
 */
public class RemoteFile {
    private String name;
    private String path;
    private long size;

    public RemoteFile(String name, String path, long size) {
        this.name = name;
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }
}
