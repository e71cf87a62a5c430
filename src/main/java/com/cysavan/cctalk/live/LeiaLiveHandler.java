/*
 * Declares the callbacks through which the live media engine reports its events (API results,
 * volume levels, connection loss or interruption, errors, warnings, first video frames, connect
 * results, engine start and stop timing, statistics and data-stream messages), plus small value
 * types carried by some of them. LeiaLiveService hands the engine its own implementation and
 * relays each call to the app's handler.
 */
package com.cysavan.cctalk.live;

public interface LeiaLiveHandler {
    void onApiCallExecuted(String api, int errCode);

    void onAudioVolumeIndication(LeiaLiveHandler.AudioVolume[] volumes, int totalVolume, int vad);

    void onConnectionInterrupted();

    void onConnectionLost();

    void onError(int errCode, int elapsed, String message);

    void onFirstLocalVideoFrame(int width, int height, int ms);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onFirstRemoteVideoFrame(int uid, int width, int height, int ms);

    void onMediaConnectFailed(int errCode, int uid);

    void onMediaConnectSuccess(int channelId, int uid, int elapsed);

    void onMediaEngineStartCall(int costTimeMs);

    void onMediaEngineStopCall(int costTimeMs);

    void onMediaStats(int elapsed, LeiaLiveHandler.MediaStats stats);

    void onStreamMessage(int uid, int streamId, byte[] data, int length);

    void onWarning(int warnCode, int elapsed, String message);

    /**
     * Holds the two stream-type codes, high as 0 and low as 1, in public static fields that are
     * not final, so any code can reassign them at runtime.
     */
    public static final class RemoteVideoStreamType {
        public static int lowStreamType = 1;
        public static int highStreamType = 0;
    }

    /**
     * Immutable pair delivered as an array element in onAudioVolumeIndication; the public fields
     * and the getters return the same values.
     */
    public static class AudioVolume {
        public final int uid;
        public final int volume;

        public AudioVolume(int uid, int volume) {
            this.uid = uid;
            this.volume = volume;
        }

        public int getUid() {
            return this.uid;
        }

        public int getVolume() {
            return this.volume;
        }

        /**
         * For uid 5 and volume 30 this yields AudioVolume{uid=5,volume=30}.
         */
        public String toString() {
            return "AudioVolume{uid=" + this.uid + ",volume=" + this.volume + "}";
        }
    }

    /**
     * Mutable record passed with onMediaStats; the empty constructor leaves every field at zero so
     * fields can be set one at a time.
     */
    public static class MediaStats {

        public int durationMs;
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


        public MediaStats() {
        }

        /**
         * Ten int arguments share one type, so passing them out of order still compiles and
         * silently swaps values.
         */
        public MediaStats(int durationMs, int txBytes, int rxBytes, int txKBitRate, int rxKBitRate, int txAudioKBitRate,
                          int rxAudioKBitRate, int txVideoKBitRate, int rxVideoKBitRate, int users, double cpuTotalUsage,
                          double cpuAppUsage) {
            this.durationMs = durationMs;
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

    }
}
