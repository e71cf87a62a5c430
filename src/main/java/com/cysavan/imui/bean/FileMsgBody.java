/*
 * Body of a file message: its size in bytes, the name shown to the user and a remote address. The
 * chat list shows the name above the formatted size.
 */
package com.cysavan.imui.bean;

public class FileMsgBody extends MsgBody {
    private long size;
    private String displayName;
    private String remoteUrl;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }
}
