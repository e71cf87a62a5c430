/*
 * Callbacks to start, stop and send heartbeats for a push stream identified by user and channel
 * ids.
 */
package com.cysavan.hisrtcengine.leialive.callback;

public interface LeiaPushOperationListener {
    public void startPushStream(long userId, long channelId);

    public void stopPushStream(long userId, long channelId);

    public void sendPushStreamBeatHeart(long userId,long channelId);
}
