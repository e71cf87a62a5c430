/*
 * Public-field holder pairing an RTMP URL with channel, stream, user and corp ids.
 */
package com.cysavan.mediaengine.entity;

public class RtmpUrlData {
    public String ChannelID;
    public String StreamID;
    public String UserID;
    public String CorpID;
    public String RtmpURL ;
}
