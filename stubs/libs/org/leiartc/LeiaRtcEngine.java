/*
 * Stand-in for LeiaRtcEngine of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): the members
 * LeiaRtcMediaEngine and LeiaRtcViewManager call, one engine joined to channels of the RtcServer stand-in. Join,
 * leave, members coming and going and data-stream messages reach the IRtcEngineEventHandler; frames other members
 * send reach the IRtcVideoFrameObserver. The custom video source is started with the preview; its texture frames
 * carry no readable pixels here, so they count only as the first local frame.
 */
package org.leiartc;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.cysavan.stubs.rtc.RtcServer;

import java.util.HashSet;
import java.util.Set;

public class LeiaRtcEngine implements RtcServer.Member, IVideoFrameConsumer {
    private static LeiaRtcEngine instance;

    private final long createdAt = SystemClock.elapsedRealtime();
    private final Set<Integer> mutedRemotes = new HashSet<>();
    private final Set<Integer> decodedRemotes = new HashSet<>();
    private IRtcEngineEventHandler handler;
    private IRtcVideoFrameObserver observer;
    private IVideoSource videoSource;
    private boolean videoEnabled;
    private boolean previewing;
    private boolean localVideoMuted;
    private boolean allRemotesMuted;
    private boolean firstLocalFrame;
    private int streams;

    public static synchronized LeiaRtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (context == null || appId == null || appId.isEmpty() || handler == null) {
            throw new IllegalArgumentException("context, appId and handler are required");
        }
        if (instance == null) {
            instance = new LeiaRtcEngine();
        }
        instance.handler = handler;
        return instance;
    }

    /** The engine has no GL pipeline of its own here, so a source shares no context with it. */
    public static EGLContext getEGLContext() {
        return EGL14.EGL_NO_CONTEXT;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceViewRenderer(context);
    }

    public String getSdkVersion() {
        return "leiartc-stand-in 1.0";
    }

    public synchronized void destoryLeiaRtcEngine(boolean sync) {
        RtcServer.get().leave(this);
        setVideoSource(null);
        if (instance == this) {
            instance = null;
        }
    }

    public int setVideoSource(IVideoSource source) {
        if (videoSource != null) {
            if (previewing) {
                videoSource.onStop();
            }
            videoSource.onDispose();
        }
        videoSource = source;
        if (source != null && !source.onInitialize(this)) {
            videoSource = null;
            return -1;
        }
        return 0;
    }

    public int setChannelProfile(int profile) {
        return profile == 0 || profile == 1 ? 0 : RtcServer.ERR_INVALID_ARGUMENT;
    }

    public int setLogFile(String filePath) {
        return filePath == null || filePath.isEmpty() ? RtcServer.ERR_INVALID_ARGUMENT : 0;
    }

    public int registerVideoFrameObserver(IRtcVideoFrameObserver observer) {
        this.observer = observer;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return config.dimensions.width > 0 && config.dimensions.height > 0 ? 0 : RtcServer.ERR_INVALID_ARGUMENT;
    }

    public int setLoginServer(String servers) {
        return servers == null || servers.isEmpty() ? RtcServer.ERR_INVALID_ARGUMENT : 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        int uid = RtcServer.get().join(channelName, optionalUid, this);
        return uid < 0 ? uid : 0;
    }

    public int leaveChannel() {
        return RtcServer.get().leave(this);
    }

    public int createDataStream(boolean reliable, boolean ordered) {
        return RtcServer.get().isInChannel(this) ? ++streams : RtcServer.ERR_NOT_IN_CHANNEL;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        RtcServer.get().mute(this, true, muted);
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        RtcServer.get().mute(this, false, muted);
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        if (muted) {
            mutedRemotes.add(uid);
        } else {
            mutedRemotes.remove(uid);
        }
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        allRemotesMuted = muted;
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return volume < 0 || volume > 400 ? RtcServer.ERR_INVALID_ARGUMENT : 0;
    }

    public int pauseAudioMixing() {
        return 0;
    }

    public int resumeAudioMixing() {
        return 0;
    }

    public int startPreview() {
        if (!previewing && videoSource != null) {
            videoSource.onStart();
        }
        previewing = true;
        return 0;
    }

    public int stopPreview() {
        if (previewing && videoSource != null) {
            videoSource.onStop();
        }
        previewing = false;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return canvas.uid > 0 ? 0 : RtcServer.ERR_INVALID_ARGUMENT;
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - createdAt);
    }

    @Override
    public void consumeTextureVideoFrame(int textureId, int format, int width, int height, int rotation,
                                         float[] transformMatrix, boolean mirrored, long timestampNs) {
        if (videoEnabled && previewing && !firstLocalFrame) {
            firstLocalFrame = true;
            handler.onFirstLocalVideoFrame(width, height, elapsed());
        }
    }

    @Override
    public void onJoined(String channel, int uid, int elapsed) {
        handler.onJoinChannelSuccess(channel, uid, elapsed());
    }

    @Override
    public void onLeft(String channel, int uid, int durationSeconds, int users) {
        decodedRemotes.clear();
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = durationSeconds;
        stats.users = users;
        handler.onLeaveChannel(stats);
    }

    @Override
    public void onPeerJoined(int uid, int elapsed) {
        handler.onUserJoined(uid, elapsed());
    }

    @Override
    public void onPeerLeft(int uid, int reason) {
        decodedRemotes.remove(uid);
        handler.onUserOffline(uid, reason);
    }

    @Override
    public void onPeerMuted(int uid, boolean video, boolean muted) {
        if (video) {
            handler.onRemoteVideoStateChanged(uid, muted ? 0 : 2, muted ? 5 : 6, elapsed());
        } else {
            handler.onRemoteAudioStateChanged(uid, muted ? 0 : 2, muted ? 5 : 6, elapsed());
        }
    }

    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
        handler.onStreamMessage(uid, streamId, data);
    }

    @Override
    public void onVideoFrame(int uid, byte[] data, int width, int height, int rotation) {
        if (!videoEnabled || allRemotesMuted || mutedRemotes.contains(uid)) {
            return;
        }
        if (decodedRemotes.add(uid)) {
            handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed());
        }
        if (observer != null) {
            observer.onRenderVideoFrame(uid, data, width, height);
        }
    }
}
