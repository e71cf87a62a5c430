/*
 * Stand-in for another member of an RTC channel (a remote phone or glasses in the call): it joins a channel of
 * RtcServer under a uid, can leave, and keeps what the server delivered to it, in order.
 */
package com.cysavan.stubs.rtc;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RemotePeer implements RtcServer.Member {
    public final List<String> events = new ArrayList<>();

    public static RemotePeer join(String channel, int uid) {
        RemotePeer peer = new RemotePeer();
        if (RtcServer.get().join(channel, uid, peer) < 0) {
            throw new IllegalStateException("uid " + uid + " can't join " + channel);
        }
        return peer;
    }

    public void leave() {
        RtcServer.get().leave(this);
    }

    public void send(String message) {
        RtcServer.get().sendStreamMessage(this, 1, message.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void onJoined(String channel, int uid, int elapsed) {
        events.add("joined " + uid);
    }

    @Override
    public void onLeft(String channel, int uid, int durationSeconds, int users) {
        events.add("left");
    }

    @Override
    public void onPeerJoined(int uid, int elapsed) {
        events.add("user joined " + uid);
    }

    @Override
    public void onPeerLeft(int uid, int reason) {
        events.add("user left " + uid);
    }

    @Override
    public void onPeerMuted(int uid, boolean video, boolean muted) {
        events.add((video ? "video " : "audio ") + (muted ? "muted " : "unmuted ") + uid);
    }

    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
        events.add("message " + uid + " " + new String(data, StandardCharsets.UTF_8));
    }

    @Override
    public void onVideoFrame(int uid, byte[] data, int width, int height, int rotation) {
        events.add("frame " + uid + " " + width + "x" + height);
    }
}
