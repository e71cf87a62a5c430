/*
 * Forwards live stream push and pull requests to native code, keyed by stream id and user id. The
 * one synchronous answer, the push RTMP info, is decoded here.
 */
package com.miriren.common.manager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.miriren.common.entity.proto.EntityOuterClass;

public class LiveStreamManager {
    private native void nativeEnableLiveStreamUserIdList();
    private native byte[] nativeGetPushRtmpInfo();
    private native void nativePushStreamBeatHeart(String streamId,String userId);
    private native void nativeRequestPullPlayUrl(String streamId,String userId);
    private native void nativeRequestPushRtmpUrl(String streamId,String userId);
    private native void nativeStartPushStream(String streamId,String userId);
    private native void nativeStopPushStream(String streamId,String userId);

    /**
     * Takes no stream id. Returns the decoded LiveStreamUrlResponse, or null when native code
     * gives null or the bytes fail to parse.
     */
    public EntityOuterClass.Entity.LiveStreamUrlResponse getPushRtmpInfo() {
        byte[] responseByteArray = nativeGetPushRtmpInfo();
        if (responseByteArray != null) {
            try {
                return EntityOuterClass.Entity.LiveStreamUrlResponse.parseFrom(responseByteArray);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Calls nativeEnableLiveStreamUserIdList and returns no result.
     */
    public void requestEnableLiveStreamUserIdList() {
        nativeEnableLiveStreamUserIdList();
    }

    public void requestPullPlayUrl(String streamId,String userId) {
        nativeRequestPullPlayUrl(streamId,userId);
    }

    public void requestPushRtmpUrl(String streamId,String userId) {
        nativeRequestPushRtmpUrl(streamId,userId);
    }

    /**
     * The start, stop and heartbeat calls each pass the same stream id and user id pair unchanged.
     */
    public void sendPushStartStream(String streamId,String userId) {
        nativeStartPushStream(streamId,userId);
    }

    public void sendPushStopStream(String streamId,String userId) {
        nativeStopPushStream(streamId,userId);
    }

    public void sendPushStreamBeatHeart(String streamId,String userId) {
        nativePushStreamBeatHeart(streamId,userId);
    }
}
