/*
 * Declares a callback interface whose methods receive channel, user, video, audio, connection and
 * statistics events, together with the value classes those callbacks carry. The interface holds no
 * state of its own; implementers receive each AudioVolume array or stats object as a parameter.
 * Every type nested here is implicitly public and static because it sits inside an interface, and
 * nothing here fixes which thread calls a method or in what order.
 */
package com.cysavan.cctalk.cloudrtc;

public interface CloudRtcHandler {

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onFirstLocalVideoFrame(int width, int height, int elapsed);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onError(int err);

    void OnDebugCallback(int type, String msg, int large, int middle);

    void onWarning(int warn);

    /**
     * Each speakers entry pairs a uid with a volume; totalVolume and num arrive as separate ints,
     * and nothing here ties num to speakers.length.
     */
    void onAudioVolumeIndication(AudioVolume[] speakers, int totalVolume, int num);

    void onUserMuteVideo(int uid, boolean muted);//主播维度禁用和解禁视频

    void onApiCallExecuted(String api, int err);

    void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed);

    /**
     * Receives the same RtcStats type that onRtcStats gets, so both share one set of counters.
     */
    void onLeaveChannel(RtcStats stats);

    void onConnectionInterrupted();

    void onConnectionLost();

    void onRejoinChannelSuccess(String channel, int uid, int elapsed);

    void onLastMileQuality(int quality);

    void onStreamMessage(int uid, int streamId, byte[] data);

    void onRemoteVideoStats(RemoteVideoStats stats);

    void onLocalVideoStats(LocalVideoStats stats);

    void onRtcStats(RtcStats stats);


    /**
     * Immutable uid and volume pair: both fields are public final, so the getters only mirror
     * direct field reads.
     */
    class AudioVolume {
        public final int uid;
        public final int volume;

        public AudioVolume(int uid, int volume) {
            this.uid = uid;
            this.volume = volume;
        }

        public int getUid() {
            return uid;
        }

        public int getVolume() {
            return volume;
        }

        /**
         * For uid 7 and volume 30 this yields AudioVolume{uid=7,volume=30}, with no space after
         * the comma.
         */
        @Override
        public String toString() {
            return "AudioVolume{" + "uid=" + uid + ",volume=" + volume + "}";
        }

    }

/**
 * Mutable holder of session counters; the no-argument constructor leaves every int at 0 and both
 * CPU fields at 0.0.
 */
class RtcStats
{
    public RtcStats()
    {
    }

    /**
     * Copies each argument into the field of the same name, except duration, which is stored in
     * totalDuration.
     */
    public RtcStats(int duration, int txBytes, int rxBytes, int txKBitRate, int rxKBitRate, int txAudioKBitRate, int rxAudioKBitRate, int txVideoKBitRate, int rxVideoKBitRate, int users, double cpuTotalUsage, double cpuAppUsage) {
        this.totalDuration = duration;
        this.txBytes = txBytes;
        this.rxBytes = rxBytes;
        this.txKBitRate = txKBitRate;
        this.rxKBitRate = rxKBitRate;
        this.txAudioKBitRate = txAudioKBitRate;
        this.rxAudioKBitRate = rxAudioKBitRate;
        this.txVideoKBitRate = txVideoKBitRate;
        this.rxVideoKBitRate = rxVideoKBitRate;

        this.users = users;

        this.cpuTotalUsage = cpuTotalUsage;
        this.cpuAppUsage = cpuAppUsage;
    }

    public int totalDuration;


    public int txBytes;


    public int rxBytes;


    public int txKBitRate;


    public int rxKBitRate;


    public int txAudioKBitRate;


    public int rxAudioKBitRate;


    public int txVideoKBitRate;


    public int rxVideoKBitRate;


    public int users;


  public double cpuTotalUsage;


  public double cpuAppUsage;
}

    /**
     * Gives the int codes 0 and 1 the names high and low.
     */
    final class RemoteVideoStreamType
    {
        public static int REMOTE_VIDEO_STREAM_HIGH = 0;
        public static int REMOTE_VIDEO_STREAM_LOW = 1;
    }


    /**
     * The constructor's sentBitRate argument is stored in the differently cased field sentBitrate.
     */
    class LocalVideoStats
    {
        public LocalVideoStats(int sentBitRate, int sentFrameRate) {
            this.sentBitrate = sentBitRate;
            this.sentFrameRate = sentFrameRate;
        }

        public int sentBitrate;


        public int sentFrameRate;
    }

    /**
     * All seven fields are public and non-final, set by the only constructor but writable
     * afterwards.
     */
    class RemoteVideoStats
    {
        public RemoteVideoStats(int uid, int delay, int width, int height, int receivedBitrate, int receivedFrameRate, int rxStreamType) {
            this.uid = uid;
            this.delay = delay;
            this.width = width;
            this.height = height;
            this.receivedBitrate = receivedBitrate;
            this.receivedFrameRate = receivedFrameRate;
            this.rxStreamType = rxStreamType;
        }

        public int uid;


        public int delay;


        public int width;


        public int height;


        public int receivedBitrate;


        public int receivedFrameRate;


        public int rxStreamType;


    }
}
