/*
 * Adapts the media-engine interface to an RtcEngine, publishing frames from a custom texture
 * source and relaying channel events to the listeners held by the base class. init must run first:
 * it builds the texture source and engine and registers both, plus the frame relay, with the
 * AgoraHelper singleton. enterChannel configures encoding and audio and then joins. The join
 * completes asynchronously in onJoinChannelSuccess, which sets inChannel. Until then, enterChannel
 * and leaveChannel both read the flag as not joined, and leaveChannel later clears it. The event
 * handler turns SDK callbacks into listener calls, and destroy releases the engine and drops the
 * configuration.
 */
package com.cysavan.mediaengine.agoraimpl;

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
import com.cysavan.mediaengine.entity.NetworkQuality;
import com.cysavan.mediaengine.vslam.SlamInfo;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.RtcEngineConfig;
import io.agora.rtc.models.DataStreamConfig;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtc.video.VideoEncoderConfiguration.FRAME_RATE;
import io.agora.rtc.video.VideoEncoderConfiguration.ORIENTATION_MODE;
import io.agora.rtc.video.VideoEncoderConfiguration.VideoDimensions;

/**
 * Agora实现类
 */
public class AgoraMediaEngine extends AbstractMediaEngine {
    private static final String TAG = "AgoraMediaEngine";
    /**
     * Engine handle, set only by init and nulled there if creation fails; every channel, mute and
     * stream method calls it directly, so they all require a successful init.
     */
    private RtcEngine mRtcEngine;
    /**
     * Video source fed by the inputVideoFrame methods and attached to the engine in enterChannel.
     * Its thread runs from enterChannel until the onLeaveChannel callback; getSurfaceTexture and
     * both input methods check it for null.
     */
    private AgoraTextureSource agoraTextureSource;
    /**
     * One instance reused by every onNetworkQuality callback. A listener that keeps the reference
     * will see it overwritten by the next report.
     */
    private final NetworkQuality mNetworkQuality;
    public AgoraMediaEngine(Context context) {
        super.context = context;
        mNetworkQuality = new NetworkQuality("",0,0);

    }

    @Override
    public void init(EngineConfigInfo engineConfigInfo) {
        XLog.i(TAG,"init");
        try{
            // The texture source is built before the engine and shared through AgoraHelper, so it
            // exists even if RtcEngine.create then fails.
            agoraTextureSource = new AgoraTextureSource(context,engineConfigInfo.getRootPath());
            AgoraHelper.getInstance().setAgoraTextureSource(agoraTextureSource);
            RtcEngineConfig.LogConfig logConfig = new RtcEngineConfig.LogConfig();
            // Log verbosity is fixed at info; the path comes from the caller's config and the size
            // is 2*1024 = 2048.
            logConfig.level = Constants.LogLevel.getValue(Constants.LogLevel.LOG_LEVEL_INFO);
            logConfig.filePath = engineConfigInfo.getLogPath();
            logConfig.fileSize = 2*1024;
            RtcEngineConfig rtcEngineConfig = new RtcEngineConfig();
            rtcEngineConfig.mAppId = engineConfigInfo.getAppKey();
            rtcEngineConfig.mContext = context;
            // mRtcEventHandler is a field initializer, so it is already assigned when init runs
            // after the constructor.
            rtcEngineConfig.mEventHandler = mRtcEventHandler;
            rtcEngineConfig.mLogConfig = logConfig;
            rtcEngineConfig.mAreaCode = -1;
            // If create or any earlier step throws, mRtcEngine is left null and the failure is
            // rethrown, since every later method dereferences it without a check.
            mRtcEngine = RtcEngine.create(rtcEngineConfig);
            AgoraHelper.getInstance().setRtcEngine(mRtcEngine);
            // Registers the same frameDataRelay that inputVideoFrame feeds, so frames reach the
            // relay on both paths.
            AgoraHelper.getInstance().setFrameListener(frameDataRelay);
            mRtcEngine.enableVideo();
            mRtcEngine.enableAudio();
        }catch (Exception e){
            // Any failure is logged and rethrown as an unchecked IllegalStateException that keeps
            // the original cause, so callers cannot mistake a failed init for success.
            XLog.e(TAG,"init error:%s",e.getLocalizedMessage());
            mRtcEngine = null;
            throw new IllegalStateException("init error", e);
        }
    }

    private IRtcEngineEventHandler mRtcEventHandler  = new IRtcEngineEventHandler() {
        @Override
        public void onActiveSpeaker(int uid) {
            super.onActiveSpeaker(uid);
            XLog.i(TAG,"onActiveSpeaker id=%s",uid);
        }

        @Override
        public void onApiCallExecuted(int err, String api, String result) {
            super.onApiCallExecuted(err, api, result);
        }

        @Override
        public void onAudioEffectFinished(int soundId) {
            super.onAudioEffectFinished(soundId);
            XLog.d(TAG,"onAudioEffectFinished "+soundId);

        }

        @Override
        public void onAudioRouteChanged(int routing) {
            super.onAudioRouteChanged(routing);
            XLog.i(TAG,"onAudioRouteChanged %s",routing);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            // volumeInfos is one shared list cleared on every report. Listeners get the same list
            // object each time, so they should copy entries they keep.
            volumeInfos.clear();
            // When the report has no speakers, the list is left empty and the listener is not
            // called at all.
            if (speakers != null && speakers.length >0){
                for (AudioVolumeInfo speaker : speakers) {
                    MediaAudioVolumeInfo volumeInfo = new MediaAudioVolumeInfo();
                    // Each SDK entry is copied field by field into a MediaAudioVolumeInfo, keeping
                    // only uid, vad and volume.
                    volumeInfo.uid = speaker.uid;
                    volumeInfo.vad = speaker.vad;
                    volumeInfo.volume = speaker.volume;
                    volumeInfos.add(volumeInfo);
                }

                // The listener also receives the SDK's totalVolume unchanged. Reports arrive at
                // the interval set by enableAudioVolumeIndication in enterChannel.
                if (channelVolumeListener != null){
                    channelVolumeListener.onAudioVolumeIndication(volumeInfos,totalVolume);
                }
            }
        }

        @Override
        public void onCameraFocusAreaChanged(Rect rect) {
            super.onCameraFocusAreaChanged(rect);
            XLog.i(TAG,"onCameraFocusAreaChanged");
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            super.onClientRoleChanged(oldRole, newRole);
            XLog.i(TAG,"onClientRoleChanged o=%s,n=%s",oldRole,newRole);
        }

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            XLog.i(TAG,"onConnectionLost");
        }

        @Override
        public void onError(int err) {
            // This handler and the local audio and video stats handlers skip the super call and
            // only log.
            XLog.e(TAG,"onError : %s",err);
        }

        @Override
        public void onFirstLocalAudioFramePublished(int elapsed) {
            super.onFirstLocalAudioFramePublished(elapsed);
            XLog.d(TAG,"onFirstLocalAudioFramePublished");
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height,int elapsed) {
            super.onFirstLocalVideoFrame(width, height, elapsed);
            XLog.i(TAG,"onFirstLocalVideoFrame w=%s,h=%s,el=%s",width,height,elapsed);

        }

        @Override
        public void onFirstLocalVideoFramePublished(int elapsed) {
            super.onFirstLocalVideoFramePublished(elapsed);
            XLog.i(TAG,"onFirstLocalVideoFramePublished");
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
            XLog.d(TAG,"onFirstRemoteVideoFrame id=%d, width=%d, height=%d,elapsed=%d",uid,width,height,elapsed);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            XLog.i(TAG,"onJoinChannelSuccess channel=%s,uid=%s,elapsed=%s",channel,uid,elapsed);
            // The only path that marks the engine as joined; enterChannel's early return depends
            // on it.
            onJoinOk();
        }

        @Override
        public void onLastmileQuality(int quality) {
            super.onLastmileQuality(quality);
            XLog.i(TAG,"onLastmileQuality : %s",quality);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            XLog.i(TAG,"onLeaveChannel");
            // Ends the texture source thread that enterChannel started. This runs on the SDK's
            // leave callback, after leaveChannel has already cleared inChannel.
            agoraTextureSource.stopThread();
        }

        @Override
        public void onLocalAudioStats(LocalAudioStats stats) {
            XLog.d(TAG,"onLocalAudioStats sentSampleRate=%d, sentBitrate=%d",stats.sentSampleRate,stats.sentBitrate);
        }

        @Override
        public void onLocalPublishFallbackToAudioOnly(boolean isFallbackOrRecover) {
            super.onLocalPublishFallbackToAudioOnly(isFallbackOrRecover);
            XLog.d(TAG,"onLocalPublishFallbackToAudioOnly %s",isFallbackOrRecover);
        }

        @Override
        public void onLocalVideoStateChanged(int localVideoState, int error) {
            super.onLocalVideoStateChanged(localVideoState, error);
            XLog.d(TAG,"onLocalVideoStateChanged localVideoState=%s, error=%s",localVideoState,error);
        }

        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {
            XLog.d(TAG,"onLocalVideoStats encoderOutputFrameRate=%d, rendererOutputFrameRate=%d",stats.encoderOutputFrameRate,stats.rendererOutputFrameRate);
        }

        @Override
        public void onMediaEngineLoadSuccess() {
            super.onMediaEngineLoadSuccess();
            XLog.d(TAG,"onMediaEngineLoadSuccess");
        }

        @Override
        public void onMediaEngineStartCallSuccess() {
            super.onMediaEngineStartCallSuccess();
            XLog.d(TAG,"onMediaEngineStartCallSuccess");
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            // The uid, uplink and downlink values are written only when a listener exists; without
            // one the report is dropped.
            if (channelStatusListener!=null){
                mNetworkQuality.setUserId(String.valueOf(uid));
                mNetworkQuality.setUpLinkQuality(txQuality);
                mNetworkQuality.setDownLinkQuality(rxQuality);
                channelStatusListener.onNetworkQuality(mNetworkQuality);
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            XLog.i(TAG,"onRejoinChannelSuccess channel=%s,uid=%s,elapsed=%s",channel,uid,elapsed);
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
            XLog.d(TAG,"onRemoteAudioStateChanged id=%d, state=%d,reason=%d,elapsed=%d",uid,state,reason,elapsed);
        }

        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {
            XLog.d(TAG,"onRemoteAudioStats uid=%d, receivedSampleRate=%d, receivedBitrate=%d",stats.uid,stats.receivedSampleRate,stats.receivedBitrate);
        }

        @Override
        public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
            super.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover);
            XLog.d(TAG,"onRemoteSubscribeFallbackToAudioOnly %s,%s",uid,isFallbackOrRecover);
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            XLog.d(TAG,"onRemoteVideoStateChanged id=%d, state=%d, reason=%d,elapsed=%d",uid,state,reason,elapsed);
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            XLog.d(TAG,"onRemoteVideoStats uid=%d, decoderOutputFrameRate=%d, rendererOutputFrameRate=%d",stats.uid,stats.decoderOutputFrameRate,stats.rendererOutputFrameRate);
        }

        @Override
        public void onRequestToken() {
            super.onRequestToken();
            XLog.d(TAG,"onRequestToken");
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            super.onRtcStats(stats);
        }

        @Override
        public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
            super.onRtmpStreamingStateChanged(url, state, errCode);
            XLog.d(TAG,"onRtmpStreamingStateChanged url=%s,state=%d,error=%d",url,state,errCode);
        }

        @Override
        public void onStreamInjectedStatus(String url, int uid, int status) {
            super.onStreamInjectedStatus(url, uid, status);
            XLog.d(TAG,"onStreamInjectedStatus url=%s,uid=%s,status=%s ",url,uid,status);
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            super.onStreamMessage(uid, streamId, data);
        }

        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
            super.onStreamMessageError(uid, streamId, error, missed, cached);
            XLog.e(TAG,"onStreamMessageError uid=%s, streamId=%s, error=%s, missed=%s, cached=%s",uid,streamId,error,missed,cached);

        }

        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            super.onTokenPrivilegeWillExpire(token);
            XLog.d(TAG,"onTokenPrivilegeWillExpire %s",token);
        }

        @Override
        public void onTranscodingUpdated() {
            super.onTranscodingUpdated();
            XLog.d(TAG,"onTranscodingUpdated");
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            if (channelStatusListener != null){
                // SDK uids are ints, while listeners take string ids. The methods that accept a
                // uid parse it back with Integer.parseInt.
                channelStatusListener.onUserJoined(String.valueOf(uid));
            }
            XLog.i(TAG,"onUserJoined id=%s,elapsed=%s",uid,elapsed);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            if (channelStatusListener != null){
                channelStatusListener.onUserOffline(String.valueOf(uid));
            }
            XLog.i(TAG,"onUserOffline id=%s,reason=%s",uid,reason);
        }

        @Override
        public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
            super.onVideoSizeChanged(uid, width, height, rotation);
            XLog.i(TAG,"onVideoSizeChanged uid=%s, width=%s, height=%s, rotation=%s",uid,width,height,rotation);
        }

        @Override
        public void onWarning(int warn) {
            super.onWarning(warn);
            XLog.e(TAG,"onWarning : "+warn);
        }
    };

    private void onJoinOk() {
        // Opens a data stream with default settings and discards the returned id; no method here
        // sends on it.
        mRtcEngine.createDataStream(new DataStreamConfig());
        // Set before the listener is notified, so a listener calling leaveChannel from inside the
        // callback sees the channel as joined.
        inChannel = true;
        if (channelStatusListener!=null){
            channelStatusListener.onJoinChannelSuccess();
        }
    }



    private void setVideoConfig(boolean autoBitrate) {

        // Defaults: 15 fps and fixed landscape orientation. An fps value with no case keeps 15;
        // for example 12 or 0 both fall to default.
        FRAME_RATE frame_rate = FRAME_RATE.FRAME_RATE_FPS_15;
        ORIENTATION_MODE mode = ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE;
        // Dimensions come straight from the inherited mediaConfig, which must be non-null when
        // enterChannel calls this.
        VideoDimensions videoDimensions = new VideoDimensions(mediaConfig.getWidth(),mediaConfig.getHeight());
        switch (mediaConfig.getFps()){
            case 1:
            case 2:
            case 3:
            case 4:
                frame_rate = FRAME_RATE.FRAME_RATE_FPS_1;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                frame_rate = FRAME_RATE.FRAME_RATE_FPS_7;
                break;
            case 9:
            case 10:
                frame_rate = FRAME_RATE.FRAME_RATE_FPS_10;
                break;
            case 15:
            case 16:
                frame_rate = FRAME_RATE.FRAME_RATE_FPS_15;
                break;
            case 24:
            case 25:
                frame_rate = FRAME_RATE.FRAME_RATE_FPS_24;
                break;
            case 30:
                frame_rate = FRAME_RATE.FRAME_RATE_FPS_30;
                break;
            // 20 fps is rounded up to the 24 fps setting; for example fps 20 → FRAME_RATE_FPS_24.
            case 20:
                frame_rate = FRAME_RATE.FRAME_RATE_FPS_24;
                break;
            default:
                break;
        }
        int bitrate = 0;
        // A non-zero configured maximum becomes the bitrate; zero leaves bitrate at 0.
        if (mediaConfig.getMaxBitRate()!=0){
            bitrate = mediaConfig.getMaxBitRate();
        }
        // Auto mode overrides the configured maximum only for heights 360, 720 and 1080. For
        // example height 720 gives 2260 even with maxBitRate 1500, while height 480 keeps 1500.
        if (autoBitrate){
            switch (mediaConfig.getHeight()){
                case 360:
                    bitrate = 800;
                    break;
                case 1080:
                    bitrate = 4160;
                    break;
                case 720:
                    bitrate = 2260;
                    break;
            }
        }
        VideoEncoderConfiguration encoderConfiguration = new VideoEncoderConfiguration(videoDimensions,
                frame_rate, bitrate, mode);
        XLog.i(TAG, "startInputVideoFrame w =%s,h=%s,frame=%s,bitrate=%s,orientation=%s",videoDimensions.width,videoDimensions.height,frame_rate,bitrate,mode);

        // Sets the 1080p parameter before the encoder configuration is applied, so it is in place
        // when that configuration is read.
        mRtcEngine.setParameters("{\"che.video.mobile_1080p\":true}");
        mRtcEngine.setVideoEncoderConfiguration(encoderConfiguration);

    }

    @Override
    public void destroy() {
        // Detaches the custom source before the static destroy releases the engine.
        mRtcEngine.setVideoSource(null);
        RtcEngine.destroy();
        // Drops the config and texture source, so getSurfaceTexture returns null afterwards. A
        // later enterChannel needs both again.
        mediaConfig = null;
        agoraTextureSource = null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void enterChannel(String user,String channelId,int distance,boolean autoBitrate) {
        // An empty channelId is logged as a fixed literal. A null channelId would throw on
        // isEmpty.
        XLog.i(TAG, "enterChannel userId: %s,channelId: %s inChannel: %s",user,channelId.isEmpty() ? "oxoxoxoxoxox" : channelId,inChannel);
        // Returns only after onJoinChannelSuccess has run. A second call made before that callback
        // passes this check and configures and joins again.
        if (inChannel)
            return;
        // The channelId field receives the user id, not the channelId argument. inputVideoFrame
        // tags each FrameData with this field.
        this.channelId = user;
        // The texture source thread is started before the engine is configured; distance is passed
        // only to the texture source.
        agoraTextureSource.startThread(distance);
        inChannel = false;
        int ret;
        mRtcEngine.setChannelProfile(1);
        // Encoder settings are applied before video is enabled and the source attached, and before
        // joinChannel is called.
        setVideoConfig(autoBitrate);
        // Video is re-enabled on each entry because leaveChannel disables it.
        mRtcEngine.enableVideo();
        mRtcEngine.setClientRole(1);
        mRtcEngine.setVideoSource(agoraTextureSource);
        mRtcEngine.enableDeepLearningDenoise(true);
        mRtcEngine.setParameters("{\"che.audio.force.bluetooth.a2dp\":0}");
        mRtcEngine.setAudioProfile(0, 8);
        // Sets the low stream to 320x180 at 5 fps with bitrate 140. enableDualStreamMode then
        // turns on that second stream, which setRemoteVideoStreamType lets receivers pick.
        mRtcEngine.setParameters("{\"che.video.lowBitRateStreamParameter\":{\"width\":320,\"height\":180,\"frameRate\":5,\"bitRate\":140}}");
        mRtcEngine.enableDualStreamMode(true);
        // Volume reports every 100 ms with smoothing 2 and no local voice detection; these drive
        // onAudioVolumeIndication.
        mRtcEngine.enableAudioVolumeIndication(100,2,false);
        // user must be a decimal integer, or parseInt throws NumberFormatException before joining.
        // A negative return is only logged, and inChannel stays false.
        if ((ret = mRtcEngine.joinChannel(null, channelId, "", Integer.parseInt(user)))<0 ){
            XLog.e(TAG, "enterChannel error : %s",ret);
        }
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        // Returns null before init or after destroy.
        if (agoraTextureSource != null){
            return agoraTextureSource.getSurfaceTexture();
        }
        return null;
    }

    @Override
    public String getVersion() {
        // The SDK version string is returned with the prefix "AGORA_".
        String version = "AGORA_" + RtcEngine.getSdkVersion();
        return version;
    }

    @Override
    public void leaveChannel() {
        XLog.i(TAG, "leaveChannel");
        // A no-op unless onJoinChannelSuccess has run. A leave called while a join is still
        // pending is ignored.
        if (!inChannel)
            return;
        mRtcEngine.leaveChannel();
        mRtcEngine.disableVideo();
        // The flag is cleared at once; the texture source thread is stopped later, in the
        // onLeaveChannel callback.
        inChannel = false;
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {

        // Returns the SDK result code unchanged, unlike muteMic and muteSpeaker, which turn it
        // into a boolean.
        return mRtcEngine.muteAllRemoteVideoStreams(muted);
    }

    @Override
    public boolean muteMic(boolean muted) {
        int ret = mRtcEngine.muteLocalAudioStream(muted);
        // Any non-negative SDK result counts as success.
        return ret >= 0;
    }

    @Override
    public int muteRemoteVideoStreams(String uid, boolean muted) {
        // The string uid is parsed as an int, matching the String.valueOf conversion in the user
        // join and offline callbacks.
        return mRtcEngine.muteRemoteVideoStream(Integer.parseInt(uid),muted);
    }

    @Override
    public boolean muteSpeaker(boolean muted) {
        int ret;
        // Muting sets playback volume to 0 and unmuting sets it to 100; no earlier level is kept,
        // so any prior adjustment is lost.
        if (muted){
            ret = mRtcEngine.adjustPlaybackSignalVolume(0);
        }else {
            ret = mRtcEngine.adjustPlaybackSignalVolume(100);
        }
        return ret >= 0;
    }

    @Override
    public void pauseChannel() {
        // Only pauses audio mixing; the channel, capture and publishing continue.
        mRtcEngine.pauseAudioMixing();
    }

    @Override
    public void resumeChannel() {
        // Resumes only the audio mixing paused by pauseChannel.
        mRtcEngine.resumeAudioMixing();
    }

    @Override
    public int setRemoteVideoStreamType(String uid, int streamType) {
        // Has effect with the dual stream mode that enterChannel enables; the result code is
        // passed through.
        return mRtcEngine.setRemoteVideoStreamType(Integer.parseInt(uid),streamType);
    }

    @Override
    public void startInputVideoFrame() {
        XLog.d(TAG, "startInputVideoFrame");
        // Publishing is toggled by unmuting the local video stream. Frames fed to the texture
        // source are processed whether or not the stream is muted.
        mRtcEngine.muteLocalVideoStream(false);

    }

    @Override
    public void stopInputVideoFrame() {
        mRtcEngine.muteLocalVideoStream(true);
    }

    @Override
    public void takePicture(IMediaEngine.TakePicture takePicture) {
        // Delegates the capture to the texture source, which init must have created.
        agoraTextureSource.takePicture(takePicture);
    }


    @Override
    public boolean inputVideoFrame(
            byte[] data, int format, int width, int height, int rotation, int stride,
            long timestamp, SlamInfo slamInfo) {
        if (agoraTextureSource != null){
            // Every argument is forwarded unchanged to the texture source before the frame is
            // relayed.
            agoraTextureSource.inputVideoFrame(data, format,  width,  height,  rotation,  stride,
                    timestamp,  slamInfo);

            // The bytes are wrapped as NV21 whatever the format argument says and tagged with the
            // channelId field, which holds the user id.
            FrameData frameData = new FrameData(data,width,height,channelId, FrameData.PixelFormat.NV21);
            frameDataRelay.accept(frameData);
        }
        // Returns false on every path, including when the frame was accepted.
        return false;
    }

    @Override
    public boolean inputVideoFrameGLES(SurfaceTexture surfaceTexture, int textureId, float[] floats, int width, int height, int rotation, int stride, long timestamp) {
        if (agoraTextureSource!= null){
            // The GLES path feeds only the texture source and sends nothing to frameDataRelay; it
            // returns false on every path.
            agoraTextureSource.inputVideoFrameGLES(surfaceTexture,textureId,floats,width,height,rotation,stride,timestamp);

        }
        return false;
    }

}
