/*
 * Plain holder of corp, user and channel ids, RTMP URL and stream id.
 */
package com.cysavan.hisrtcengine.leialive.entity;

/**
 * 推流数据信息。
 */
public class RtmpUrlData {

    public long CorpID;
    public long UserID;
    public long ChannelID;
    public String RtmpURL;
    public int StreamID;
}
