/*
 * Stand-in for the RTC channel server behind the RTC SDKs (cloud_rtc-jni, Agora's native engine, org.leiartc): channels
 * of members in memory. Joining checks the channel name and the uid, then every event reaches the other members
 * asynchronously, on the main looper, as the network would deliver it.
 */
package com.cysavan.stubs.rtc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RtcServer {
    public static final int ERR_INVALID_ARGUMENT = -2;
    public static final int ERR_REFUSED = -5;
    public static final int ERR_NOT_IN_CHANNEL = -113;
    public static final int REASON_QUIT = 0;

    /** One client in a channel: the engine's side of the connection. */
    public interface Member {
        void onJoined(String channel, int uid, int elapsed);

        void onLeft(String channel, int uid, int durationSeconds, int users);

        void onPeerJoined(int uid, int elapsed);

        void onPeerLeft(int uid, int reason);

        void onPeerMuted(int uid, boolean video, boolean muted);

        void onStreamMessage(int uid, int streamId, byte[] data);

        void onVideoFrame(int uid, byte[] data, int width, int height, int rotation);
    }

    private static RtcServer instance;

    private final Handler network = new Handler(Looper.getMainLooper());
    private final Map<String, LinkedHashMap<Integer, Member>> channels = new HashMap<>();
    private final Map<Member, Long> joinedAt = new HashMap<>();
    private int nextUid = 10000;

    public static synchronized RtcServer get() {
        if (instance == null) {
            instance = new RtcServer();
        }
        return instance;
    }

    public static synchronized void reset() {
        if (instance != null) {
            instance.network.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    /** Returns the uid given (or assigned, for 0) or a negative error; the result reaches the member later. */
    public synchronized int join(String channel, int uid, Member member) {
        if (channel == null || channel.isEmpty() || channel.length() > 64 || uid < 0) {
            return ERR_INVALID_ARGUMENT;
        }
        LinkedHashMap<Integer, Member> members = channels.get(channel);
        if (members == null) {
            members = new LinkedHashMap<>();
            channels.put(channel, members);
        }
        if (uid == 0) {
            while (members.containsKey(nextUid)) {
                nextUid++;
            }
            uid = nextUid++;
        } else if (members.containsKey(uid) && members.get(uid) != member) {
            return ERR_REFUSED;
        }
        final int joinedUid = uid;
        final List<Integer> present = new ArrayList<>(members.keySet());
        final List<Member> others = new ArrayList<>(members.values());
        members.put(uid, member);
        joinedAt.put(member, SystemClock.elapsedRealtime());
        network.post(() -> {
            // The elapsed argument is always 0 here, whereas Agora's onJoinChannelSuccess reports
            // the milliseconds since joinChannel was called.
            member.onJoined(channel, joinedUid, 0);
            for (int peer : present) {
                member.onPeerJoined(peer, 0);
            }
            for (Member other : others) {
                other.onPeerJoined(joinedUid, 0);
            }
        });
        return joinedUid;
    }

    public synchronized int leave(Member member) {
        for (Map.Entry<String, LinkedHashMap<Integer, Member>> entry : channels.entrySet()) {
            LinkedHashMap<Integer, Member> members = entry.getValue();
            Integer uid = uidOf(members, member);
            if (uid == null) {
                continue;
            }
            members.remove(uid);
            Long since = joinedAt.remove(member);
            int duration = since == null ? 0 : (int) ((SystemClock.elapsedRealtime() - since) / 1000);
            int users = members.size() + 1;
            String channel = entry.getKey();
            List<Member> others = new ArrayList<>(members.values());
            // Callbacks run on the main looper here, whereas Agora's engine calls its event
            // handler on its own SDK thread.
            network.post(() -> {
                member.onLeft(channel, uid, duration, users);
                for (Member other : others) {
                    other.onPeerLeft(uid, REASON_QUIT);
                }
            });
            return 0;
        }
        return ERR_NOT_IN_CHANNEL;
    }

    public synchronized int mute(Member member, boolean video, boolean muted) {
        return toOthers(member, (uid, other) -> other.onPeerMuted(uid, video, muted));
    }

    public synchronized int sendStreamMessage(Member member, int streamId, byte[] data) {
        byte[] copy = data.clone();
        return toOthers(member, (uid, other) -> other.onStreamMessage(uid, streamId, copy));
    }

    public synchronized int sendVideoFrame(Member member, byte[] data, int width, int height, int rotation) {
        byte[] copy = data.clone();
        return toOthers(member, (uid, other) -> other.onVideoFrame(uid, copy, width, height, rotation));
    }

    /** Delivers an engine's own event later, as its network thread would. */
    public void post(Runnable event) {
        network.post(event);
    }

    public synchronized boolean isInChannel(Member member) {
        return joinedAt.containsKey(member);
    }

    private interface Delivery {
        void deliver(int fromUid, Member to);
    }

    private int toOthers(Member member, Delivery delivery) {
        for (LinkedHashMap<Integer, Member> members : channels.values()) {
            Integer uid = uidOf(members, member);
            if (uid == null) {
                continue;
            }
            for (Member other : members.values()) {
                if (other != member) {
                    network.post(() -> delivery.deliver(uid, other));
                }
            }
            return 0;
        }
        return ERR_NOT_IN_CHANNEL;
    }

    private static Integer uidOf(Map<Integer, Member> members, Member member) {
        for (Map.Entry<Integer, Member> entry : members.entrySet()) {
            if (entry.getValue() == member) {
                return entry.getKey();
            }
        }
        return null;
    }
}
