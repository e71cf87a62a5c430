/*
 * Declares callbacks for joining a channel, a remote user joining or leaving, and the first
 * decoded remote video frame, with timing or reason values.
 */
package com.cysavan.hisrtcengine.leialive;

public interface AGLiveEventHandler {

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);
}
