/*
 * Base class that holds the RTMP address data for subclasses to set and read; it stays null until
 * setRtmpUrlData is called.
 */
package com.cysavan.hisrtcengine.leialive;

import com.cysavan.hisrtcengine.leialive.entity.RtmpUrlData;

public class AbstractLivePushEngine {

    private RtmpUrlData mRtmpUrlData;

    protected void setRtmpUrlData(RtmpUrlData data) {
        mRtmpUrlData = data;
    }

    protected RtmpUrlData getRtmpUrlData() {
        return mRtmpUrlData;
    }

}
