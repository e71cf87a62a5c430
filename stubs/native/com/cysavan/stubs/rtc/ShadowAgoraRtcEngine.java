/*
 * Stand-in for the native engine of the Agora SDK (libagora-rtc-sdk behind io.agora.rtc.internal.RtcEngineImpl):
 * the SDK's own Java code runs, and its native entry points join the channels of RtcServer. Events go back the way
 * the native engine sends them, as marshalled messages through RtcEngineImpl.onEvent, so the SDK's dispatcher
 * calls the app's IRtcEngineEventHandler. The custom video source gets a consumer when it is set; a frame it pushes
 * as bytes reaches the other members.
 */
package com.cysavan.stubs.rtc;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;

import io.agora.rtc.RtcEngineConfig;
import io.agora.rtc.internal.RtcEngineImpl;
import io.agora.rtc.internal.RtcEngineMessage;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;

@Implements(RtcEngineImpl.class)
public class ShadowAgoraRtcEngine implements RtcServer.Member {
    private static final int EVT_ERROR = 101;
    private static final int EVT_JOIN_CHANNEL = 13001;
    private static final int EVT_LEAVE_CHANNEL = 13006;
    private static final int EVT_USER_OFFLINE = 13008;
    private static final int EVT_USER_JOINED = 13013;
    private static final int EVT_USER_MUTE_VIDEO = 13015;
    private static final int EVT_FIRST_LOCAL_VIDEO_FRAME = 14005;
    private static final int EVT_STREAM_MESSAGE = 14009;
    private static final int ERR_INVALID_APP_ID = 101;
    private static long nextHandle = 1;

    @RealObject
    private RtcEngineImpl realEngine;
    private final long createdAt = SystemClock.elapsedRealtime();
    private String appId;
    private IVideoSource videoSource;
    private boolean videoEnabled;
    private boolean firstLocalFrame;
    private int streams;

    @Implementation
    protected static int nativeClassInit() {
        return 0;
    }

    @Implementation
    protected static String nativeGetSdkVersion() {
        return "3.4.0";
    }

    @Implementation
    protected long nativeObjectInitWithConfig(Object config) {
        appId = ((RtcEngineConfig) config).mAppId;
        return nextHandle++;
    }

    @Implementation
    protected int nativeDestroy(long handle) {
        RtcServer.get().leave(this);
        setSource(null);
        return 0;
    }

    @Implementation
    protected int nativeJoinChannel(long handle, byte[] option, String token, String channel, String info, int uid,
                                    Object options) {
        // Only a null or empty App ID fails here, and the token is ignored; the Agora engine also
        // has its servers check the App ID and token.
        if (appId == null || appId.isEmpty()) {
            RtcEngineMessage.PError m = new RtcEngineMessage.PError();
            m.pushInt(ERR_INVALID_APP_ID);
            byte[] payload = m.marshall();
            RtcServer.get().post(() -> event(EVT_ERROR, payload));
            return -ERR_INVALID_APP_ID;
        }
        int joined = RtcServer.get().join(channel, uid, this);
        return joined < 0 ? joined : 0;
    }

    @Implementation
    protected int nativeLeaveChannel(long handle) {
        return RtcServer.get().leave(this);
    }

    @Implementation
    protected int nativeEnableVideo(long handle) {
        videoEnabled = true;
        return 0;
    }

    @Implementation
    protected int nativeDisableVideo(long handle) {
        videoEnabled = false;
        return 0;
    }

    @Implementation
    protected int nativeMuteLocalVideoStream(long handle, boolean muted) {
        RtcServer.get().mute(this, true, muted);
        return 0;
    }

    @Implementation
    protected int nativeSetParameters(long handle, String parameters) {
        try {
            // Of the parameters JSON, only rtc.audio.mute_me has an effect here; other keys are
            // accepted and ignored, unlike the Agora engine, which applies them.
            JSONObject json = new JSONObject(parameters);
            if (json.has("rtc.audio.mute_me")) {
                RtcServer.get().mute(this, false, json.getBoolean("rtc.audio.mute_me"));
            }
            return 0;
        } catch (JSONException e) {
            return RtcServer.ERR_INVALID_ARGUMENT;
        }
    }

    @Implementation
    protected int nativeCreateDataStream2(long handle, boolean reliable, boolean ordered) {
        return RtcServer.get().isInChannel(this) ? ++streams : RtcServer.ERR_NOT_IN_CHANNEL;
    }

    @Implementation
    protected int nativeSendStreamMessage(long handle, int streamId, byte[] data) {
        if (streamId <= 0 || streamId > streams || data == null) {
            return RtcServer.ERR_INVALID_ARGUMENT;
        }
        return RtcServer.get().sendStreamMessage(this, streamId, data);
    }

    @Implementation
    protected int nativeAddVideoCapturer(long handle, IVideoSource source, int type) {
        return setSource(source);
    }

    private int setSource(IVideoSource source) {
        if (videoSource != null) {
            videoSource.onStop();
            videoSource.onDispose();
        }
        videoSource = source;
        if (source == null) {
            return 0;
        }
        if (!source.onInitialize(consumer) || !source.onStart()) {
            videoSource = null;
            return -1;
        }
        return 0;
    }

    private final IVideoFrameConsumer consumer = new IVideoFrameConsumer() {
        @Override
        public void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation, long timestamp) {
            byte[] data = new byte[buffer.remaining()];
            buffer.duplicate().get(data);
            consumeByteArrayFrame(data, format, width, height, rotation, timestamp);
        }

        @Override
        public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp) {
            localFrame(width, height);
            if (videoEnabled) {
                RtcServer.get().sendVideoFrame(ShadowAgoraRtcEngine.this, data, width, height, rotation);
            }
        }

        @Override
        public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp,
                                        float[] matrix) {
            localFrame(width, height);
        }
    };

    private void localFrame(int width, int height) {
        if (videoEnabled && !firstLocalFrame) {
            firstLocalFrame = true;
            RtcEngineMessage.PFirstLocalVideoFrame m = new RtcEngineMessage.PFirstLocalVideoFrame();
            m.pushInt(width);
            m.pushInt(height);
            m.pushInt(elapsed());
            byte[] payload = m.marshall();
            RtcServer.get().post(() -> event(EVT_FIRST_LOCAL_VIDEO_FRAME, payload));
        }
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - createdAt);
    }

    private void event(int id, byte[] payload) {
        ReflectionHelpers.callInstanceMethod(RtcEngineImpl.class, realEngine, "onEvent",
                ClassParameter.from(int.class, id), ClassParameter.from(byte[].class, payload));
    }

    @Override
    public void onJoined(String channel, int uid, int elapsed) {
        RtcEngineMessage.PMediaResJoinMedia m = new RtcEngineMessage.PMediaResJoinMedia();
        m.pushString16(channel);
        m.pushInt(uid);
        m.pushInt(elapsed());
        m.pushBool(true);
        event(EVT_JOIN_CHANNEL, m.marshall());
    }

    @Override
    public void onLeft(String channel, int uid, int durationSeconds, int users) {
        // Every statistic but duration and user count is zero here, where the Agora engine reports
        // measured traffic and quality figures.
        RtcEngineMessage.PMediaResRtcStats m = new RtcEngineMessage.PMediaResRtcStats();
        m.pushInt(durationSeconds);
        for (int i = 0; i < 6; i++) {
            m.pushInt(0);
        }
        for (int i = 0; i < 9; i++) {
            m.pushShort((short) 0);
        }
        m.pushInt(0);
        m.pushInt(0);
        m.pushInt(users);
        for (int i = 0; i < 4; i++) {
            m.pushInt(0);
        }
        event(EVT_LEAVE_CHANNEL, m.marshall());
    }

    @Override
    public void onPeerJoined(int uid, int elapsed) {
        RtcEngineMessage.PMediaResUserJoinedEvent m = new RtcEngineMessage.PMediaResUserJoinedEvent();
        m.pushInt(uid);
        m.pushInt(elapsed());
        event(EVT_USER_JOINED, m.marshall());
    }

    @Override
    public void onPeerLeft(int uid, int reason) {
        RtcEngineMessage.PMediaResUserOfflineEvent m = new RtcEngineMessage.PMediaResUserOfflineEvent();
        m.pushInt(uid);
        m.pushInt(reason);
        event(EVT_USER_OFFLINE, m.marshall());
    }

    @Override
    public void onPeerMuted(int uid, boolean video, boolean muted) {
        if (video) {
            RtcEngineMessage.PMediaResUserState m = new RtcEngineMessage.PMediaResUserState();
            m.pushInt(uid);
            m.pushBool(muted);
            event(EVT_USER_MUTE_VIDEO, m.marshall());
        }
    }

    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
        RtcEngineMessage.PStreamMessage m = new RtcEngineMessage.PStreamMessage();
        m.pushInt(uid);
        m.pushInt(streamId);
        m.pushBytes(data);
        event(EVT_STREAM_MESSAGE, m.marshall());
    }

    /** Remote video goes to the SDK's render views, which draw nothing here. */
    @Override
    public void onVideoFrame(int uid, byte[] data, int width, int height, int rotation) {
    }
}
