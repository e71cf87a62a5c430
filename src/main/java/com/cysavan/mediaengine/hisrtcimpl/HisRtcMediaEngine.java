/*
 * Adapts a CloudRtcService to AbstractMediaEngine. init creates and configures the service,
 * installs a HisRtcTextureSource as its external capture and publishes both through HisRtcHelper;
 * most later calls dereference mRtcEngine or mVideoClient, so init has to succeed first.
 * enterChannel starts the texture source's render thread and requests the join, but inChannel only
 * becomes true once the join-success callback reaches onJoinOk. mRtcEventHandler turns volume and
 * user events into listener calls. mVideoFrameObserver and inputVideoFrame wrap NV21 bytes in
 * FrameData for frameDataRelay. leaveChannel undoes the join, and destroy tears down the service
 * and the render thread.
 */
package com.cysavan.mediaengine.hisrtcimpl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;

import com.miriren.common.utils.XLog;
import com.cysavan.cctalk.cloudrtc.CloudRtcHandler;
import com.cysavan.cctalk.cloudrtc.CloudRtcService;
import com.cysavan.cctalk.video.VideoFrame;
import com.cysavan.cctalk.video.VideoFrameObserver;
import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.api.AbstractMediaEngine;
import com.cysavan.mediaengine.api.IMediaEngine;
import com.cysavan.mediaengine.entity.EngineConfigInfo;
import com.cysavan.mediaengine.entity.FrameData;
import com.cysavan.mediaengine.entity.MediaAudioVolumeInfo;
import com.cysavan.mediaengine.utils.FileHelper;
import com.cysavan.mediaengine.vslam.SlamInfo;

public class HisRtcMediaEngine extends AbstractMediaEngine {

    private static final String TAG = "HisRtcMediaEngine";

    private CloudRtcService mRtcEngine;

    private HisRtcTextureSource mVideoClient;

    /**
     * Engine callbacks. Most only log or do nothing; join success drives onJoinOk, and volume and
     * user events go to channelVolumeListener and channelStatusListener when those are set.
     */
    private CloudRtcHandler mRtcEventHandler = new CloudRtcHandler() {

        @Override
        public void onApiCallExecuted(String s, int i) {
            XLog.i(TAG, "onApiCallExecuted: %s %d", s,i);
        }

        @Override
        public void onAudioVolumeIndication(CloudRtcHandler.AudioVolume[] audioVolumes, int i, int totalVolume) {
            // volumeInfos is reused: it is emptied on every indication, then refilled with one
            // entry per reported speaker, with vad fixed at 0. The listener is called only when at
            // least one volume arrived, so an empty report just leaves the list cleared.
            volumeInfos.clear();
            if (audioVolumes != null && audioVolumes.length > 0) {
                for (CloudRtcHandler.AudioVolume audioVolume : audioVolumes) {
                    MediaAudioVolumeInfo audioVolumeInfo = new MediaAudioVolumeInfo();
                    audioVolumeInfo.uid = audioVolume.getUid();
                    audioVolumeInfo.vad = 0;
                    audioVolumeInfo.volume = audioVolume.getVolume();
                    volumeInfos.add(audioVolumeInfo);
                }
                if (channelVolumeListener != null) {
                    channelVolumeListener.onAudioVolumeIndication(volumeInfos, totalVolume);
                }
            }
        }

        @Override
        public void onConnectionInterrupted() {
            XLog.i(TAG, "onConnectionInterrupted");
        }

        @Override
        public void onConnectionLost() {
            XLog.i(TAG, "onConnectionLost");
        }

        @Override
        public void onError(int i) {
            XLog.i(TAG, "onError: %d", i);
        }

        @Override
        public void onFirstLocalVideoFrame(int i, int i1, int i2) {
            XLog.i(TAG, "onFirstLocalVideoFrame");
        }

        @Override
        public void onFirstRemoteVideoDecoded(int i, int i1, int i2, int i3) {
            XLog.i(TAG, "onFirstRemoteVideoDecoded");
        }

        @Override
        public void onFirstRemoteVideoFrame(int i, int i1, int i2, int i3) {
            XLog.i(TAG, "onFirstRemoteVideoFrame");
        }

        @Override
        public void onJoinChannelSuccess(String s, int i, int i1) {
            XLog.i(TAG, "onJoinChannelSuccess");
            onJoinOk();
        }

        @Override
        public void onLeaveChannel(CloudRtcHandler.RtcStats rtcStats) {
            XLog.i(TAG, "onLeaveChannel");
        }

        @Override
        public void onRejoinChannelSuccess(String s, int i, int i1) {
            XLog.i(TAG, "onRejoinChannelSuccess");
        }

        @Override
        public void onUserJoined(int i, int i1) {
            XLog.i(TAG, "onUserJoined: " + i);
            // The numeric uid reaches the listener as a string, e.g. 1234 becomes "1234";
            // onUserOffline converts it the same way.
            if (channelStatusListener != null) {
                channelStatusListener.onUserJoined(String.valueOf(i));
            }
        }

        @Override
        public void onUserOffline(int i, int i1) {
            XLog.i(TAG, "onUserOffline: " + i);
            if (channelStatusListener != null) {
                channelStatusListener.onUserOffline(String.valueOf(i));
            }
        }



        @Override
        public void OnDebugCallback(int i, String s, int i1, int i2) {

        }

        @Override
        public void onLastMileQuality(int i) {

        }

        @Override
        public void onLocalVideoStats(CloudRtcHandler.LocalVideoStats localVideoStats) {

        }

        @Override
        public void onStreamMessage(int i, int i1, byte[] bytes) {

        }

        @Override
        public void onUserMuteVideo(int i, boolean b) {

        }

        @Override
        public void onRtcStats(CloudRtcHandler.RtcStats rtcStats) {

        }

        @Override
        public void onRemoteVideoStats(CloudRtcHandler.RemoteVideoStats remoteVideoStats) {

        }

        @Override
        public void onWarning(int i) {

        }
    };

    /**
     * A single VideoFrame object is returned for every capture request, with useFrame set to false
     * each time.
     */
    public VideoFrame videoFrame = new VideoFrame();

    private VideoFrameObserver mVideoFrameObserver = new VideoFrameObserver() {
        @Override
        public VideoFrame onCaptureVideoFrame(int i, int i1, int i2) {
            videoFrame.useFrame = false;
            return videoFrame;
        }

        @Override
        public boolean onRenderVideoFrame(int i, byte[] bytes, int i1, int i2, int i3) {
            // A positive uid becomes the frame's tag; 0 or a negative uid falls back to channelId,
            // which enterChannel fills from the local user id. The callback returns true after
            // relaying each frame.
            String uid = i > 0 ? String.valueOf(i) : channelId;
            FrameData data = new FrameData(bytes, i1, i2, uid, FrameData.PixelFormat.NV21);
            frameDataRelay.accept(data);
            return true;
        }
    };

    public HisRtcMediaEngine(Context context) {
        this.context = context;
    }

    /**
     * Runs from the join-success callback. It opens a data stream with both flags false, then sets
     * inChannel, which makes a repeated enterChannel return early and lets leaveChannel proceed.
     */
    private void onJoinOk() {
        mRtcEngine.createDataStream(false, false);
        inChannel = true;
        if (channelStatusListener != null) {
            channelStatusListener.onJoinChannelSuccess();
        }
    }

    /**
     * Chooses the profile from mediaConfig's height: 360→30, 480→40, 720→50, 1080→60, and any
     * other height (e.g. 540) falls back to 30. mediaConfig must be set, and destroy clears it.
     * Client role 1 is applied after the profile.
     */
    private void setVideoConfig() {
        int height = mediaConfig.getHeight();
        int profile = 30;
        switch (height) {
            case 360:
                profile = 30;
                break;
            case 480:
                profile = 40;
                break;
            case 720:
                profile = 50;
                break;
            case 1080:
                profile = 60;
                break;
            default:
                profile = 30;
        }
        XLog.i(TAG, "setVideoProfile: " + profile);
        mRtcEngine.setVideoProfile(profile, false);
        mRtcEngine.setClientRole(1, "");
    }

    @Override
    public void init(EngineConfigInfo configInfo) {
        XLog.i(TAG, "init");
        engineConfigInfo = configInfo;

        try {
            // Copies the server list into an array sized by the reported count. With three
            // addresses the array holds three names and count - 1 = 2 goes to create. A list
            // longer than the count throws here and ends in the catch below.
            int serverAddressCount = configInfo.getServerAddressCount();
            String[] nameList = new String[serverAddressCount];
            int index = 0;
            for (String str : configInfo.getServerAddressList()) {
                nameList[index] = str;
                index++;
            }
            //init engine
            mRtcEngine = CloudRtcService.create(context, configInfo.getAppSecret(), true,
                    mRtcEventHandler, 2, nameList, serverAddressCount - 1);
            // All steps up to setXmlFileAddress run in one try block. Any exception logs the error,
            // nulls mRtcEngine and is rethrown, since later calls such as enterChannel dereference
            // it without a check.
            mRtcEngine.setChannelProfile(1);

            // From here on, render callbacks go to mVideoFrameObserver; the IS_G200 flag is passed
            // along with it.
            mRtcEngine.registerVideoFrameObserver(mVideoFrameObserver, MediaEngineConstant.IS_G200);

            mRtcEngine.enableAudioVolumeIndication(300, 3);

            FileHelper.logInit(configInfo.getLogPath());

            mRtcEngine.setLogFile(configInfo.getLogPath());

            // Both objects are published before setExternalCapture, so HisRtcLocalRenderView and
            // other HisRtcHelper users see the same instances the engine uses.
            HisRtcHelper.getInstance().setRtcEngine(mRtcEngine);

            mVideoClient = new HisRtcTextureSource(context, configInfo.getRootPath());
            HisRtcHelper.getInstance().setHisRtcTextureSource(mVideoClient);

            mRtcEngine.setExternalCapture(mVideoClient);

            // Only G200 builds pass this extra JSON parameter to the engine.
            if (MediaEngineConstant.IS_G200) {
                mRtcEngine.setParameters("{\"che.audio.enable.aec\":1}");
            }
            String relPath = "/hisrtc_config/hisrtc_video.xml";
            String rtcXmlFilePath = configInfo.getRootPath() + relPath;
            mRtcEngine.setXmlFileAddress(rtcXmlFilePath);

        } catch (Exception e) {
            XLog.e(TAG, "init error:%s", e.getLocalizedMessage());
            mRtcEngine = null;
            throw new IllegalStateException("init error", e);
        }
    }

    /**
     * Returns early while inChannel is true. userId must parse as an int, otherwise
     * Integer.parseInt throws after the render thread has started and video is enabled. A negative
     * join result is only logged, and setVideoConfig runs either way.
     */
    @Override
    public void enterChannel(String userId, String channelId, int mode, boolean needNotify) {
        XLog.i(TAG, "enterChannel userId: %s,channelId: %s inChannel: %s", userId , channelId.isEmpty() ? "oxoxoxoxoxox" : channelId, inChannel);

        if (inChannel) {
            return;
        }

        // The channelId field is set from userId; the channelId argument only goes to the join
        // call below.
        this.channelId = userId;

        // mode becomes the preview width of the new render thread.
        mVideoClient.startThread(mode);

        mRtcEngine.enableVideo();
        XLog.i(TAG, "enableVideo");
        // inChannel stays false here; only onJoinOk sets it to true.
        inChannel = false;

        int enterChannelRet = mRtcEngine.enterChannel(engineConfigInfo.getAppKey(), channelId, "" , Integer.parseInt(userId));
        if (enterChannelRet < 0) {
            XLog.e(TAG, "enterChannel error : %s", enterChannelRet);
        }

        setVideoConfig();

    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        if (mVideoClient != null) {
            return mVideoClient.getSurfaceTexture();
        }
        return null;
    }

    /**
     * Each byte frame goes both to the render thread and, as NV21 tagged with channelId, to
     * frameDataRelay. Nothing happens before init creates mVideoClient, and the result is always
     * false.
     */
    @Override
    public boolean inputVideoFrame(byte[] bytes, int i, int i1, int i2, int i3, int i4, long l, SlamInfo slamInfo) {
        if (mVideoClient != null) {
            mVideoClient.inputVideoFrame(bytes, i, i1, i2, i3, i4, l, slamInfo);
            FrameData data = new FrameData(bytes, i1, i2, channelId, FrameData.PixelFormat.NV21);
            frameDataRelay.accept(data);
        }
        return false;
    }

    @Override
    public boolean inputVideoFrameGLES(SurfaceTexture surfaceTexture, int i, float[] floats, int i1, int i2, int i3, int i4, long l) {
        if (mVideoClient != null) {
            mVideoClient.inputVideoFrameGLES(surfaceTexture, i, floats, i1, i2, i3, i4, l);
        }
        return false;
    }

    @Override
    public int setRemoteVideoStreamType(String userId, int type) {
        return 0;
    }

    /**
     * Does nothing unless a join has succeeded. After leaving and disabling video, the audio mode
     * is set back to normal.
     */
    @Override
    public void leaveChannel() {
        if (!inChannel) {
            return;
        }
        mRtcEngine.leaveChannel();
        mRtcEngine.disableVideo();
        inChannel = false;

        AudioManager audioManager = (AudioManager) context.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Requires a successful init, since mVideoClient is dereferenced. The static service is
     * destroyed before the render thread stops. mediaConfig is cleared, so it must be set again
     * before another enterChannel reaches setVideoConfig.
     */
    @Override
    public void destroy() {
        XLog.i(TAG, "destroy");
        CloudRtcService.destroy();
        mVideoClient.stopThread();
        mediaConfig = null;
    }

    /**
     * userId must parse as an int; the engine's result is returned unchanged.
     */
    @Override
    public int muteRemoteVideoStreams(String userId, boolean isMute) {
        return mRtcEngine.muteRemoteVideoStream(Integer.parseInt(userId), isMute);
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean isMute) {
        return mRtcEngine.muteAllRemoteVideoStreams(isMute);
    }

    @Override
    public void takePicture(IMediaEngine.TakePicture takePicture) {
        mVideoClient.takePicture(takePicture);
    }

    @Override
    public String getVersion() {
        return CloudRtcService.getVersion();
    }

    /**
     * A non-negative engine result counts as success.
     */
    @Override
    public boolean muteMic(boolean mute) {
        return mRtcEngine.muteLocalAudioStream(mute) >= 0;
    }

    /**
     * Muting sets the playback signal volume to 0 and unmuting sets it to 100; a non-negative
     * result counts as success.
     */
    @Override
    public boolean muteSpeaker(boolean mute) {
        XLog.i(TAG, "muteSpeaker");
        if (mute) {
            return mRtcEngine.adjustPlaybackSignalVolume(0) >= 0;
        } else {
            return mRtcEngine.adjustPlaybackSignalVolume(100) >= 0;
        }
    }

    /**
     * Unmutes the local video stream and starts the preview; stopInputVideoFrame reverses both.
     */
    @Override
    public void startInputVideoFrame() {
        XLog.i(TAG, "startInputVideoFrame");
        mRtcEngine.muteLocalVideoStream(false);
        mRtcEngine.startPreview();
    }

    @Override
    public void stopInputVideoFrame() {
        XLog.i(TAG, "stopInputVideoFrame");
        mRtcEngine.muteLocalVideoStream(true);
        mRtcEngine.stopPreview();
    }

    @Override
    public void pauseChannel() {

    }

    @Override
    public void resumeChannel() {

    }
}
