/*
 * Holds the RTMP URL data for a push engine: setRtmpData stores it and getRtmpUrlData returns it,
 * or null until it is set.
 */
package com.cysavan.mediaengine.api;

import com.cysavan.mediaengine.entity.RtmpUrlData;

public abstract class AbstractLivePushEngine {
    private RtmpUrlData mRtmpUrlData;

    public RtmpUrlData getRtmpUrlData() {
        return mRtmpUrlData;
    }

    public void setRtmpData(RtmpUrlData rtmpUrlData) {
        this.mRtmpUrlData = rtmpUrlData;
    }
}
