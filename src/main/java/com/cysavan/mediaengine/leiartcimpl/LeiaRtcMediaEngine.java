/*
 * Adapts a LeiaRtcEngine to the AbstractMediaEngine interface, with a custom texture source as the
 * local video input. init creates the engine with the event handler below, attaches the texture
 * source as its video source, registers the remote frame observer, and publishes the engine and
 * source through LeiaRtcHelper. enterChannel starts the source's thread, sets the encoder and
 * login servers, and calls join. The join result arrives later through onJoinChannelSuccess, which
 * calls onJoinOk to set inChannel. Local frames pushed through inputVideoFrame and remote frames
 * from the observer both go out through the inherited frameDataRelay, tagged with a user id.
 * onLeaveChannel stops the source thread that enterChannel started.
 */
package com.cysavan.mediaengine.leiartcimpl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.api.AbstractMediaEngine;
import com.cysavan.mediaengine.api.IMediaEngine;
import com.cysavan.mediaengine.entity.EngineConfigInfo;
import com.cysavan.mediaengine.entity.FrameData;
import com.cysavan.mediaengine.entity.MediaAudioVolumeInfo;
import com.cysavan.mediaengine.vslam.SlamInfo;

import org.leiartc.IRtcEngineEventHandler;
import org.leiartc.IRtcVideoFrameObserver;
import org.leiartc.LeiaRtcEngine;
import org.leiartc.VideoEncoderConfiguration;

public class LeiaRtcMediaEngine extends AbstractMediaEngine {

    private static final String TAG = "LeiaRtcMediaEngine";
    private LeiaRtcEngine mRtcEngine;

    /**
     * 本地推流
     */
    private LeiaRtcTextureSource leiaRtcTextureSource;

    public LeiaRtcMediaEngine(Context context) {
        this.context = context;
    }

    /**
     * 他端是视频
     */
    private IRtcVideoFrameObserver mRtcVideoFrameObserver = new IRtcVideoFrameObserver() {

        @Override
        public boolean onRenderVideoFrame(int uid, byte[] data, int width, int height) {
            // Frames with a positive uid are tagged with that uid as a string, for example 1234
            // becomes "1234". Any uid of 0 or below falls back to channelId, which enterChannel
            // sets to the local uid.
            String remoteId ;
            if (uid > 0) {
                remoteId = String.valueOf(uid);
            } else {
                remoteId = channelId;
            }
            // Remote frame bytes are wrapped as NV21 as they are, with no conversion or copy here.
            FrameData frameData = new FrameData(data, width, height, remoteId, FrameData.PixelFormat.NV21);
            frameDataRelay.accept(frameData);
            return true;
        }
    };


    private IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {


        @Override
        public void onActiveSpeaker(int uid) {
            super.onActiveSpeaker(uid);
            XLog.d(TAG, "onActiveSpeaker id=%s", uid);
        }

        @Override
        public void onApiCallExecuted(int error, String api, String result) {
            super.onApiCallExecuted(error, api, result);
        }

        @Override
        public void onAudioEffectFinished(int soundId) {
            super.onAudioEffectFinished(soundId);
            XLog.d(TAG, "onAudioEffectFinished " + soundId);
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            super.onAudioRouteChanged(routing);
            XLog.d(TAG, "onAudioRouteChanged %s", routing);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            // The same inherited list is cleared and refilled on every callback and then handed to
            // the listener, so a listener that keeps it sees it change on the next indication.
            // When speakers is null or empty, the list is emptied but the listener is not called.
            volumeInfos.clear();
            if (speakers != null && speakers.length > 0) {
                for (AudioVolumeInfo volumeInfo : speakers) {
                    MediaAudioVolumeInfo audioVolumeInfo = new MediaAudioVolumeInfo();
                    audioVolumeInfo.uid = volumeInfo.uid;
                    audioVolumeInfo.vad = volumeInfo.vad;
                    audioVolumeInfo.volume = volumeInfo.volume;
                    volumeInfos.add(audioVolumeInfo);
                }
                if (channelVolumeListener != null) {
                    channelVolumeListener.onAudioVolumeIndication(volumeInfos, totalVolume);
                }
            }
        }

        @Override
        public void onCameraFocusAreaChanged(Rect rect) {
            super.onCameraFocusAreaChanged(rect);
            XLog.d(TAG, "onCameraFocusAreaChanged");
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            super.onClientRoleChanged(oldRole, newRole);
            XLog.i(TAG, "onClientRoleChanged o=%s,n=%s", oldRole, newRole);
        }

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            XLog.i(TAG, "onConnectionLost");
        }

        @Override
        public void onError(int err) {
            XLog.e(TAG, "onError : %s", err);
        }

        @Override
        public void onFirstLocalAudioFrame(int elapsed) {
            super.onFirstLocalAudioFrame(elapsed);
            XLog.d(TAG, "onFirstLocalAudioFrame : %s", elapsed);
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            super.onFirstLocalVideoFrame(width, height, elapsed);
            XLog.i(TAG, "onFirstLocalVideoFrame w=%s,h=%s,el=%s", width, height, elapsed);
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            XLog.i(TAG, "onFirstRemoteVideoDecoded : " + uid);
        }


        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            XLog.i(TAG, "onJoinChannelSuccess channel=%s,uid=%s,elapsed=%s", channel, uid, elapsed);
            onJoinOk();
        }

        @Override
        public void onLastmileQuality(int quality) {
            super.onLastmileQuality(quality);
            XLog.i(TAG, "onLastmileQuality : %s", quality);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            XLog.i(TAG, "onLeaveChannel");
            // Pairs with startThread in enterChannel; the thread stops only when the engine
            // confirms the leave, not when leaveChannel is called.
            leiaRtcTextureSource.stopThread();
        }

        @Override
        public void onLocalPublishFallbackToAudioOnly(boolean isFallbackOrRecover) {
            super.onLocalPublishFallbackToAudioOnly(isFallbackOrRecover);
            XLog.d(TAG, "onLocalPublishFallbackToAudioOnly %s", isFallbackOrRecover);
        }

        @Override
        public void onLocalVideoStateChanged(int localVideoState, int error) {
            super.onLocalVideoStateChanged(localVideoState, error);
            XLog.d(TAG, "onLocalVideoStateChanged localVideoState=%s, error=%s", localVideoState, error);
        }

        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {
            super.onLocalVideoStats(stats);
        }

        @Override
        public void onMediaEngineLoadSuccess() {
            super.onMediaEngineLoadSuccess();
            XLog.d(TAG, "onMediaEngineLoadSuccess");
        }

        @Override
        public void onMediaEngineStartCallSuccess() {
            super.onMediaEngineStartCallSuccess();
            XLog.d(TAG, "onMediaEngineStartCallSuccess");
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            XLog.i(TAG, "onRejoinChannelSuccess channel=%s,uid=%s,elapsed=%s", channel, uid, elapsed);
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
            XLog.d(TAG, "onRemoteAudioStateChanged id=%d, state=%d,reason=%d,elapsed=%d",
                    uid, state, reason, elapsed);
        }

        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {
            super.onRemoteAudioStats(stats);
        }

        @Override
        public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
            super.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover);
            XLog.d(TAG, "onRemoteSubscribeFallbackToAudioOnly %s,%s", uid, isFallbackOrRecover);
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            XLog.d(TAG, "onRemoteVideoStateChanged id=%d, state=%d, reason=%d,elapsed=%d",
                    uid, state, reason, elapsed);
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            super.onRemoteVideoStats(stats);
        }

        @Override
        public void onRequestToken() {
            super.onRequestToken();
            XLog.d(TAG, "onRequestToken");
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            super.onRtcStats(stats);
        }

        @Override
        public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
            super.onRtmpStreamingStateChanged(url, state, errCode);
            XLog.d(TAG, "onRtmpStreamingStateChanged url=%s,state=%d,error=%d",
                    url, state, errCode);
        }

        @Override
        public void onStreamInjectedStatus(String url, int uid, int status) {
            super.onStreamInjectedStatus(url, uid, status);
            XLog.d(TAG, "onStreamInjectedStatus url=%s,uid=%s,status=%s ", url, uid, status);
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            super.onStreamMessage(uid, streamId, data);
        }

        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
            super.onStreamMessageError(uid, streamId, error, missed, cached);
            XLog.e(TAG, "onStreamMessageError uid=%s, streamId=%s, error=%s, missed=%s, cached=%s",
                    uid, streamId, error, missed, cached);
        }

        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            super.onTokenPrivilegeWillExpire(token);
            XLog.d(TAG, "onTokenPrivilegeWillExpire %s", token);
        }

        @Override
        public void onTranscodingUpdated() {
            super.onTranscodingUpdated();
            XLog.d(TAG, "onTranscodingUpdated");
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            if (channelStatusListener != null) {
                channelStatusListener.onUserJoined(String.valueOf(uid));
            }
            XLog.i(TAG, "onUserJoined id=%s,elapsed=%s", uid, elapsed);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            if (channelStatusListener != null) {
                channelStatusListener.onUserOffline(String.valueOf(uid));
            }
            XLog.i(TAG, "onUserOffline id=%s,reason=%s", uid, reason);
        }

        @Override
        public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
            super.onVideoSizeChanged(uid, width, height, rotation);
            XLog.i(TAG, "onVideoSizeChanged uid=%s, width=%s, height=%s, rotation=%s", uid, width, height, rotation);
        }

        @Override
        public void onWarning(int err) {
            super.onWarning(err);
            XLog.e(TAG, "onWarning : " + err);
        }
    };

    /**
     * Runs only from onJoinChannelSuccess. It is the only place inChannel becomes true, so
     * inChannel is true from a confirmed join until leaveChannel. The return value of
     * createDataStream is not checked.
     */
    private void onJoinOk() {
        mRtcEngine.createDataStream(false, false);
        inChannel = true;
        if (channelStatusListener != null) {
            channelStatusListener.onJoinChannelSuccess();
        }
    }

    /**
     * 按配置设置编码分辨率、帧率和比特率；presetBitRate 为 true 时按高度使用预设比特率
     */
    @SuppressLint("SwitchIntDef")
    private void setVideoConfig(boolean presetBitRate) {
        //强制横屏、强制竖屏或自适应屏幕方向
        VideoEncoderConfiguration.ORIENTATION_MODE mode = VideoEncoderConfiguration.ORIENTATION_MODE.
                ORIENTATION_MODE_FIXED_LANDSCAPE;
        /*设置视频编码分辨率 */
        VideoEncoderConfiguration.VideoDimensions dimensions = new VideoEncoderConfiguration.VideoDimensions(
                mediaConfig.getWidth(), mediaConfig.getHeight());
        // FPS_15 is the default and stays in place for any fps value the switch does not list. The
        // table maps 1 to 4 to FPS_1, 5 to 8 to FPS_7, 9 and 10 to FPS_10, 15 and 16 to FPS_15,
        // 20, 24 and 25 to FPS_24, and 30 to FPS_30. So an fps of 8 gives FPS_7, while 0, 12 or 60
        // give FPS_15.
        VideoEncoderConfiguration.FRAME_RATE frame_rate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
        /*设置视频编码帧率 */
        switch (mediaConfig.getFps()) {
            case 1:
            case 2:
            case 3:
            case 4:
                frame_rate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_1;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                frame_rate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_7;
                break;
            case 9:
            case 10:
                frame_rate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10;
                break;
            case 15:
            case 16:
                frame_rate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
                break;
            case 20:
            case 24:
            case 25:
                frame_rate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24;
                break;
            case 30:
                frame_rate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30;
                break;
        }
        // The bitrate starts as the configured maximum, or 0 when none is set.
        int bitrate = 0;
        if (mediaConfig.getMaxBitRate() != 0) {
            bitrate = mediaConfig.getMaxBitRate();
        }
        // With presetBitRate, a height of 1080, 720 or 360 replaces the configured value with
        // 4160, 2260 or 800. Any other height keeps it, so a height of 480 with a maximum of 1000
        // still encodes at 1000.
        if (presetBitRate) {
            switch (mediaConfig.getHeight()) {
                case 1080:
                    bitrate = 4160;
                    break;
                case 720:
                    bitrate = 2260;
                    break;
                case 360:
                    bitrate = 800;
                    break;
            }
        }
        VideoEncoderConfiguration config = new VideoEncoderConfiguration(
                dimensions, frame_rate, bitrate,
                mode);
        XLog.i(TAG, "setVideoConfig w =%s,h=%s,frame=%s,bitrate=%s,orientation=%s",
                dimensions.width, dimensions.height, frame_rate, bitrate, mode);
        // Called from enterChannel before joinChannel, with floatView as presetBitRate. The
        // orientation is always fixed landscape, whatever the configured width and height.
        mRtcEngine.setVideoEncoderConfiguration(config);
    }

    @Override
    public void destroy() {
        // Detaches the texture source before the engine is destroyed. After destroy,
        // getSurfaceTexture returns null and both frame-input methods do nothing. mRtcEngine
        // itself is not cleared, and LeiaRtcHelper still holds the engine and the source.
        mRtcEngine.setVideoSource(null);
        mRtcEngine.destoryLeiaRtcEngine(true);
        mediaConfig = null;
        leiaRtcTextureSource = null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void enterChannel(String localUid, String channelName, int fps, boolean floatView) {
        XLog.i(TAG, "enterChannel: %s", channelName);
        // channelId holds the local uid, not channelName; local frames and remote frames with a
        // uid of 0 or below are tagged with it.
        channelId = localUid;
        // The source thread starts before the join is attempted, and it is stopped only in
        // onLeaveChannel.
        leiaRtcTextureSource.startThread(fps);
        // Reset here so inChannel stays false until onJoinOk confirms this join.
        inChannel = false;
        setVideoConfig(floatView);
        //加入频道之前，设置私有化服务器信息
        StringBuilder stringBuilder = new StringBuilder();
        // Joins the addresses with ';' and then drops the trailing separator: ["a", "b"] builds
        // "a;b;" and sends "a;b". An empty list skips setLoginServer entirely.
        for (String key : engineConfigInfo.getServerAddressList()) {
            stringBuilder.append(key).append(";");
        }
        if (stringBuilder.length() > 0) {
            StringBuilder newBuilder = new StringBuilder(stringBuilder.toString().
                    substring(0, stringBuilder.length() - 1));
            mRtcEngine.setLoginServer(newBuilder.toString());
        }
        mRtcEngine.enableVideo();
        mRtcEngine.enableAudioVolumeIndication(100, 2, false);
        // localUid must parse as a decimal int, or Integer.parseInt throws NumberFormatException
        // here, after the thread is started and the encoder is set. A negative return is only
        // logged; success is reported through onJoinChannelSuccess.
        int ret = mRtcEngine.joinChannel(engineConfigInfo.getAppKey(), channelName, "", Integer.parseInt(localUid));
        if (ret < 0) {
            XLog.e(TAG, "enterChannel error : %s", ret);
        }
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        // Null before init and after destroy.
        if (leiaRtcTextureSource != null) {
            return leiaRtcTextureSource.getSurfaceTexture();
        }
        return null;
    }

    @Override
    public String getVersion() {
        return mRtcEngine.getSdkVersion();
    }

    @Override
    public void init(EngineConfigInfo configInfo) {
        XLog.i(TAG, "init");
        // Stored before the try block, so the config is kept even when engine creation fails.
        this.engineConfigInfo = configInfo;
        // Any failure leaves mRtcEngine null and is rethrown. The source and the helper entries may
        // be partly set, depending on which step threw.
        try {
            //设置自定义视频源
            mRtcEngine = LeiaRtcEngine.create(context, configInfo.getAppSecret(), mRtcEventHandler);
            // The source is built on the EGL context that LeiaRtcEngine exposes statically, and it
            // needs the engine to exist before it can be attached as its video source.
            leiaRtcTextureSource = new LeiaRtcTextureSource(context, LeiaRtcEngine.getEGLContext(), configInfo.getRootPath());
            mRtcEngine.setVideoSource(leiaRtcTextureSource);
            //设置频道场景
            mRtcEngine.setChannelProfile(1);
            // Publishing the source here is what lets LeiaRtcLocalRenderView register it as its
            // surface callback, so views must be created after this line runs.
            LeiaRtcHelper.getInstance().setTextureSource(leiaRtcTextureSource);
            mRtcEngine.setLogFile(this.engineConfigInfo.getLogPath());
            mRtcEngine.registerVideoFrameObserver(mRtcVideoFrameObserver);
            LeiaRtcHelper.getInstance().setRtcEngine(mRtcEngine);
        } catch (Exception e) {
            XLog.e(TAG, "init error:%s", e.getLocalizedMessage());
            mRtcEngine = null;
            throw new IllegalStateException("init error", e);
        }

    }

    @Override
    public boolean inputVideoFrame(byte[] buffer, int timestamp, int width, int height, int cameraMatrixIndex,
                                   int vsync, long deviceTimestampNs, SlamInfo slamInfo) {
        // The same buffer goes to the encoder through the source and is relayed as an NV21 frame
        // tagged with the local uid, so local preview goes through the same relay as remote video.
        // The method returns false whether or not a frame was handled.
        if (leiaRtcTextureSource != null) {
            leiaRtcTextureSource.inputVideoFrame(buffer, timestamp, width, height, cameraMatrixIndex, vsync,
                    deviceTimestampNs, slamInfo);
            FrameData frameData = new FrameData(buffer, width, height, channelId, FrameData.PixelFormat.NV21);
            frameDataRelay.accept(frameData);
        }
        return false;
    }

    @Override
    public boolean inputVideoFrameGLES(SurfaceTexture surfaceTexture, int bufferID, float[] matrix, int timestamp,
                                       int width, int height, int cameraMatrixIndex, long deviceTimestampNs) {
        // Unlike inputVideoFrame, GL frames are only forwarded to the source and nothing goes
        // through frameDataRelay. The method returns false in every case.
        if (leiaRtcTextureSource != null) {
            leiaRtcTextureSource.inputVideoFrameGLES(surfaceTexture, bufferID, matrix, timestamp, width,
                    height, cameraMatrixIndex, deviceTimestampNs);
        }
        return false;
    }

    @Override
    public void leaveChannel() {
        XLog.i(TAG, "leaveChannel");
        // inChannel turns false at once, while the texture source thread keeps running until the
        // engine calls onLeaveChannel.
        mRtcEngine.leaveChannel();
        mRtcEngine.disableVideo();
        inChannel = false;
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {
        return mRtcEngine.muteAllRemoteVideoStreams(muted);
    }

    @Override
    public boolean muteMic(boolean muted) {
        // True when the engine returns zero or a positive value.
        boolean result = mRtcEngine.muteLocalAudioStream(muted) >= 0;
        return result;
    }

    @Override
    public int muteRemoteVideoStreams(String userId, boolean muted) {
        // userId must be a decimal int string, or parseInt throws NumberFormatException.
        return mRtcEngine.muteRemoteVideoStream(Integer.parseInt(userId), muted);
    }

    @Override
    public boolean muteSpeaker(boolean muted) {
        int ret;
        if (muted) {
            // Muting sets the playback signal volume to 0 rather than setting a mute flag, and
            // unmuting always sets it back to 100. So a volume set to 50 elsewhere becomes 100
            // after muting and then unmuting.
            ret = mRtcEngine.adjustPlaybackSignalVolume(0);
        } else {
            ret = mRtcEngine.adjustPlaybackSignalVolume(100);
        }
        boolean result = ret >= 0;
        return result;
    }

    @Override
    public void pauseChannel() {
        // Only audio mixing is paused; the channel connection and the video streams are left as
        // they are.
        mRtcEngine.pauseAudioMixing();
    }

    @Override
    public int setRemoteVideoStreamType(String userId, int type) {
        return 0;
    }

    @Override
    public void resumeChannel() {
        mRtcEngine.resumeAudioMixing();
    }

    @Override
    public void startInputVideoFrame() {
        XLog.d(TAG, "startInputVideoFrame");
        // Unmutes the local video stream before starting the preview; stopInputVideoFrame does
        // both steps in reverse.
        mRtcEngine.muteLocalVideoStream(false);
        mRtcEngine.startPreview();
    }

    @Override
    public void stopInputVideoFrame() {
        mRtcEngine.muteLocalVideoStream(true);
        mRtcEngine.stopPreview();
    }

    @Override
    public void takePicture(IMediaEngine.TakePicture takePicture) {
        // The capture is done entirely by the texture source created in init.
        leiaRtcTextureSource.takePicture(takePicture);
    }
}
