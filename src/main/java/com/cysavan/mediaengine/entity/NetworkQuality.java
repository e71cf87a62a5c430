/*
 * Holds one user's uplink and downlink quality values, which can be read or changed through the
 * public fields or the matching getters and setters.
 */
package com.cysavan.mediaengine.entity;

public class NetworkQuality {
    public String userId;
    public int upLinkQuality;
    public int downLinkQuality;

    /**
     * All three values come from the caller; no range is checked.
     */
    public NetworkQuality(String userId, int upLinkQuality, int downLinkQuality) {
        this.userId = userId;
        this.upLinkQuality = upLinkQuality;
        this.downLinkQuality = downLinkQuality;
    }

    public int getDownLinkQuality() {
        return downLinkQuality;
    }

    public int getUpLinkQuality() {
        return upLinkQuality;
    }

    public String getUserId() {
        return userId;
    }

    public void setDownLinkQuality(int downLinkQuality) {
        this.downLinkQuality = downLinkQuality;
    }

    public void setUpLinkQuality(int upLinkQuality) {
        this.upLinkQuality = upLinkQuality;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
