/*
 * Stand-in for the native cloud RTC engine (libcloud_rtc-jni over libijkffmpeg) behind CloudRtcService: one engine
 * per handle, joined to channels of RtcServer. Join, leave, members coming and going, mute states and data-stream
 * messages reach the CloudRtcHandler given to nativeInit; frames pushed by the external capture reach the
 * registered VideoFrameObserver (uid 0 for the local preview) and the other members.
 */
package com.cysavan.stubs.rtc;

import android.os.SystemClock;

import com.cysavan.cctalk.cloudrtc.CloudRtcHandler;
import com.cysavan.cctalk.cloudrtc.CloudRtcService;
import com.cysavan.cctalk.video.VideoCaptureExternal;
import com.cysavan.cctalk.video.VideoFrameConsumer;
import com.cysavan.cctalk.video.VideoFrameObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Implements(CloudRtcService.class)
public class ShadowCloudRtcService {
    static final Map<Long, Engine> ENGINES = new HashMap<>();
    private static long nextHandle = 1;

    private Engine engine;

    @Implementation
    protected long nativeInit(android.content.Context context, String appid, boolean isTestEnvironment,
                              CloudRtcHandler callback, int channelProfile, String[] channelServerIps, int channelServerPort) {
        if (appid == null || appid.isEmpty() || callback == null) {
            return 0L;
        }
        long handle = nextHandle++;
        engine = new Engine(handle, callback);
        ENGINES.put(handle, engine);
        return handle;
    }

    @Implementation
    protected void nativeRelease(long nativeService) {
        Engine e = ENGINES.remove(nativeService);
        if (e != null) {
            RtcServer.get().leave(e);
            if (e.capture != null) {
                e.capture.onStop();
                e.capture.onDispose();
            }
        }
    }

    @Implementation
    protected static String nativeGetVersion() {
        return "cloud-rtc-stand-in 1.0";
    }

    @Implementation
    protected int nativeEnterChannel(long nativeService, String key, String cname, String optionalInfo, int optionalUid) {
        int uid = RtcServer.get().join(cname, optionalUid, engine);
        return uid < 0 ? uid : 0;
    }

    @Implementation
    protected int nativeLeaveChannel(long nativeService) {
        return RtcServer.get().leave(engine);
    }

    @Implementation
    protected int nativeEnableVideo(long nativeService, boolean enabled) {
        engine.videoEnabled = enabled;
        return 0;
    }

    @Implementation
    protected int nativeStartPreview(long nativeService) {
        engine.previewing = true;
        if (engine.capture != null) {
            engine.capture.onStart();
        }
        return 0;
    }

    @Implementation
    protected int nativeStopPreview(long nativeService) {
        engine.previewing = false;
        if (engine.capture != null) {
            engine.capture.onStop();
        }
        return 0;
    }

    @Implementation
    protected int nativeSetExternalCapture(long nativeService, VideoCaptureExternal capture) {
        if (engine.capture != null) {
            engine.capture.onDispose();
        }
        engine.capture = capture;
        if (capture == null) {
            return 0;
        }
        VideoFrameConsumer consumer = new VideoFrameConsumer();
        consumer.setPtr(nativeService);
        return capture.onInitialize(consumer) ? 0 : -1;
    }

    @Implementation
    protected int nativeRegisterVideoFrameObserver(long nativeService, VideoFrameObserver observer, boolean isExternalRender) {
        engine.observer = observer;
        return 0;
    }

    @Implementation
    protected int nativeMuteLocalVideoStream(long nativeService, boolean mute) {
        engine.localVideoMuted = mute;
        RtcServer.get().mute(engine, true, mute);
        return 0;
    }

    @Implementation
    protected int nativeMuteLocalAudioStream(long nativeService, boolean mute) {
        RtcServer.get().mute(engine, false, mute);
        return 0;
    }

    @Implementation
    protected int nativeMuteRemoteVideoStream(long nativeService, int uid, boolean mute) {
        if (mute) {
            engine.mutedRemotes.add(uid);
        } else {
            engine.mutedRemotes.remove(uid);
        }
        return 0;
    }

    @Implementation
    protected int nativeMuteAllRemoteVideoStreams(long nativeService, boolean mute) {
        engine.allRemotesMuted = mute;
        return 0;
    }

    @Implementation
    protected int nativeCreateDataStream(long nativeService, boolean reliable, boolean ordered) {
        return RtcServer.get().isInChannel(engine) ? ++engine.streams : RtcServer.ERR_NOT_IN_CHANNEL;
    }

    @Implementation
    protected int nativeSendStreamMessage(long nativeService, int streamId, byte[] data) {
        if (streamId <= 0 || streamId > engine.streams || data == null) {
            return RtcServer.ERR_INVALID_ARGUMENT;
        }
        return RtcServer.get().sendStreamMessage(engine, streamId, data);
    }

    @Resetter
    public static void reset() {
        ENGINES.clear();
        RtcServer.reset();
    }

    /** The native engine's state, and its connection to the channel server. */
    static final class Engine implements RtcServer.Member {
        final long handle;
        final CloudRtcHandler callback;
        final long createdAt = SystemClock.elapsedRealtime();
        final Set<Integer> mutedRemotes = new HashSet<>();
        final Set<Integer> decodedRemotes = new HashSet<>();
        VideoCaptureExternal capture;
        VideoFrameObserver observer;
        boolean videoEnabled;
        boolean previewing;
        boolean localVideoMuted;
        boolean allRemotesMuted;
        boolean firstLocalFrame;
        int streams;

        Engine(long handle, CloudRtcHandler callback) {
            this.handle = handle;
            this.callback = callback;
        }

        private int elapsed() {
            return (int) (SystemClock.elapsedRealtime() - createdAt);
        }

        /** A frame from the external capture: local preview, then the channel. */
        void localFrame(byte[] data, int width, int height) {
            if (!videoEnabled || !previewing) {
                return;
            }
            if (!firstLocalFrame) {
                firstLocalFrame = true;
                callback.onFirstLocalVideoFrame(width, height, elapsed());
            }
            if (data == null) {
                return;
            }
            if (observer != null) {
                observer.onRenderVideoFrame(0, data, width, height, 0);
            }
            if (!localVideoMuted) {
                RtcServer.get().sendVideoFrame(this, data, width, height, 0);
            }
        }

        @Override
        public void onJoined(String channel, int uid, int elapsed) {
            callback.onJoinChannelSuccess(channel, uid, elapsed());
        }

        @Override
        public void onLeft(String channel, int uid, int durationSeconds, int users) {
            decodedRemotes.clear();
            // Every statistic but duration and user count is zero here, where a native engine
            // reports measured traffic figures.
            callback.onLeaveChannel(new CloudRtcHandler.RtcStats(durationSeconds, 0, 0, 0, 0, 0, 0, 0, 0, users, 0, 0));
        }

        @Override
        public void onPeerJoined(int uid, int elapsed) {
            callback.onUserJoined(uid, elapsed());
        }

        @Override
        public void onPeerLeft(int uid, int reason) {
            decodedRemotes.remove(uid);
            callback.onUserOffline(uid, reason);
        }

        @Override
        public void onPeerMuted(int uid, boolean video, boolean muted) {
            if (video) {
                callback.onUserMuteVideo(uid, muted);
            }
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            callback.onStreamMessage(uid, streamId, data);
        }

        @Override
        public void onVideoFrame(int uid, byte[] data, int width, int height, int rotation) {
            if (!videoEnabled || allRemotesMuted || mutedRemotes.contains(uid)) {
                return;
            }
            if (decodedRemotes.add(uid)) {
                callback.onFirstRemoteVideoDecoded(uid, width, height, elapsed());
            }
            if (observer != null) {
                observer.onRenderVideoFrame(uid, data, width, height, rotation);
            }
        }
    }
}
