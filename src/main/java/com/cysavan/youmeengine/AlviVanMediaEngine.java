/*
 * Adapts the app's media-engine calls onto the voice engine SDK's api class. init sets up logging,
 * callbacks and an optional custom server before api.init. enterChannel applies the MediaConfig
 * video and audio settings and joins, and leaveChannel leaves every channel. SDK callbacks come
 * back through alviVanCallBackInterface, which tracks remote members and per-user statistics, and
 * through videoFrameCallback, which wraps decoded frames as FrameData. Per-user quality records
 * live in qualityMap, which is recreated on each enterChannel and dropped by destroy. The code
 * expects setMediaConfig and init before enterChannel.
 */
package com.cysavan.youmeengine;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.util.LongSparseArray;

import com.drasarex.sdk.vslam.SlamInfo;
import com.miriren.common.enginer.LeiaBoxEngine;
import com.miriren.common.entity.proto.EntityOuterClass;
import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.entity.FrameData;
import com.cysavan.mediaengine.entity.MediaConfig;
import com.cysavan.mediaengine.entity.MediaQualityData;
import com.cysavan.publiclib.entity.media.SurfaceContext;
import com.cysavan.publiclib.exception.MediaExceptionData;
import com.cysavan.publiclib.mediaEngine.interfaces.AbstractMediaEngine;
import com.cysavan.publiclib.mediaEngine.interfaces.IMediaEngine;
import com.cysavan.publiclib.storage.SettingShared;
import com.alvivan.mixers.GLESVideoMixer;
import com.alvivan.mixers.VideoMixerHelper;
import com.alvivan.voiceengine.MemberChange;
import com.alvivan.voiceengine.NativeEngine;
import com.alvivan.voiceengine.VideoMgr;
import com.alvivan.voiceengine.AlviVanCallBackInterface;
import com.alvivan.voiceengine.api;
import com.alvivan.voiceengine.mgr.AlviVanManager;
import com.alvivan.voiceengine.video.EglRenderer;
import com.alvivan.voiceengine.video.GlUtil;

import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Bridges the app's media-engine interface to the AlviVan SDK; user and channel ids are longs here
 * and decimal strings on the SDK side, converted through AlviVanModel.
 */
public class AlviVanMediaEngine
    extends AbstractMediaEngine implements IMediaEngine {
    private static final String TAG = "AlviVanMediaEngine";
    /**
     * Far-end voice level value sent to the SDK both in enterChannel and again on the first
     * join-OK event.
     */
    private static final int FAREND_LEVEL = 10;
    /**
     * Set by the first join-OK event and cleared by the leave-all event, so onJoinOK's setup runs
     * once per session.
     */
    private boolean isJoinedRoom = false;
    /**
     * SDK-side string ids of remote members, filled by onMemberChange and replaced with an empty
     * list on each enterChannel.
     */
    private List<String> users = new ArrayList<>();
    private Context mContext;
    private AlviVanModel model;

    private EntityOuterClass.Entity.ConfigInfo engineConfig;
    private MediaConfig mediaConfig;
    private ChannelStatusListener mChannelStatusListener;

    /**
     * Per-user quality records keyed by the numeric user id, with 0 for the mixed stream. It is
     * null before the first enterChannel and after destroy, which makes both quality handlers
     * return early.
     */
    private LongSparseArray<MediaQualityData> qualityMap;

    public AlviVanMediaEngine(Context context) {
        this.mContext = context;
        model = new AlviVanModel();
    }

    @Override
    public void setMediaConfig(MediaConfig mediaConfig) {
        XLog.d(TAG, "setMediaConfig");
        this.mediaConfig = mediaConfig;
    }

    @Override
    public void setChannelStatusListener(ChannelStatusListener listener) {
        this.mChannelStatusListener = listener;
    }

    @Override
    public String getVersion() {
        try {
            // Any exception from the SDK query yields the fixed "ALVIVAN_error" string instead of
            // propagating.
            return "ALVIVAN_" + api.getSdkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "getVersion : %s", e.getLocalizedMessage());
            return "ALVIVAN_error";
        }
    }

    @Override
    public boolean isInChannel(long channelId) {
        // -1 short-circuits to false without asking the SDK; any other id is sent as its decimal
        // string, e.g. 42 becomes "42".
        return channelId != -1 && api.isInChannel(model.transferChannelId(channelId));
    }

    @Override
    public void init(EntityOuterClass.Entity.ConfigInfo configInfo) {
        XLog.i(TAG, "init");
        // Stored even if SDK initialization fails below, in which case no callbacks or frame
        // handlers get registered.
        this.engineConfig = configInfo;

        if (!AlviVanManager.Init(mContext)) {
            XLog.e(TAG, "init 游密引擎初始化失败");
            return;
        }
        XLog.d(TAG, "AlviVanSdk version info:%s", api.getSdkInfo());
        api.setLogLevel(10, 40);
        String mediaLogPath;
        // Falls back to a file in the internal cache directory when there is no external cache
        // directory; otherwise the path comes from the setting manager.
        if (mContext.getExternalCacheDir() == null) {
            mediaLogPath = mContext.getCacheDir().getAbsolutePath() + File.separator + "alvivan.log";
        } else {
            mediaLogPath = LeiaBoxEngine.getInstance().settingManager().getAlviVanLogPath();
        }
        XLog.i(TAG, "init media log path : %s", mediaLogPath);
        api.setUserLogPath(mediaLogPath);
        // Registered before api.init so the init result events handled in handleEvent have a
        // receiver.
        api.SetCallback(alviVanCallBackInterface);
        api.setVideoFrameCallback(VideoRenderer.getInstance());
        // VideoRenderer is registered with the SDK for frames and is given videoFrameCallback as
        // its own frame callback.
        VideoRenderer.getInstance().setFrameCallback(videoFrameCallback);

        // A non-empty server address selects an explicit host and port, set before api.init; an
        // empty one leaves the server settings untouched.
        if (!engineConfig.getAlvivan().getServerAddress().isEmpty()) {
            NativeEngine.setServerMode(7);
            NativeEngine.setServerIpPort(engineConfig.getAlvivan().getServerAddress(),
                engineConfig.getAlvivan().getServerPort());
        }
        int errorCode = api.init(engineConfig.getAlvivan().getAppKey(),
            engineConfig.getAlvivan().getAppSecret(), 0, "");
        // init returns nothing, so a nonzero code is visible only in the log.
        if (errorCode != 0) {
            XLog.e(TAG, "init 游密引擎init失败");
            return;
        }
        XLog.i(TAG, "init final");
    }

    @Override
    public void enterChannel(long userId, long channelId) {
        XLog.i(TAG, "enterChannel userId=%s,channelId=%s", userId, channelId);
        // Entering a channel the SDK already reports as joined first leaves every channel, rather
        // than joining twice.
        if (api.isInChannel(String.valueOf(channelId))) {
            api.leaveChannelAll();
        }

        // Fresh containers per join, so members and statistics from a previous channel do not
        // carry over.
        qualityMap = new LongSparseArray<>();
        users = new ArrayList<>();

        // mediaConfig is read here without a null check, so setMediaConfig must have been called
        // first; destroy clears it again.
        int fps = this.mediaConfig.getFps();
        XLog.i(TAG, "doJoinChannel fps=%d", fps);
        api.setVideoFps(fps);
        api.setVideoLocalResolution(mediaConfig.getWidth(), mediaConfig.getHeight()); // local
                                                                                      // resolution
        api.setVideoNetResolution(mediaConfig.getWidth(), mediaConfig.getHeight()); // network
                                                                                    // resolution
        api.setVideoHardwareCodeEnable(false);
        // The second stream gets its own resolution and bitrate only when enabled;
        // switchVideoResolution depends on the same flag.
        if (mediaConfig.isEnableSecondStream()) {
            XLog.e(TAG, "userSecondVideo");
            api.setVideoNetResolutionForSecond(mediaConfig.getSecondWidth(),
                mediaConfig.getSecondHeight());
            api.setVideoCodeBitrateForSecond(mediaConfig.getSecondMaxBitRate(),
                mediaConfig.getSecondMinBitRate());
        }
        int maxRate = mediaConfig.getMaxBitRate();
        int minRate = mediaConfig.getMinBitRate();
        boolean hardEncode = mediaConfig.isHwEncode();
        XLog.i(TAG, "doJoinChannel maxRate %d,minRate %d,hardEncode=%s", maxRate,
            minRate, hardEncode);

        api.setAVStatisticInterval(mediaConfig.getReportInterval());

        api.setVideoCodeBitrate(maxRate, minRate);
        api.setFarendVoiceLevelCallback(FAREND_LEVEL);

        api.setVideoHardwareCodeEnable(false);
        api.setAudioQuality(0);
        api.setVBR(true);

        api.openBeautify(mediaConfig.isEnableBeauty());
        // TCP mode is only switched on here, when the shared setting asks for it, and is never
        // switched off in this code.
        if (SettingShared.getTCPTransferMode(mContext)) {
            api.setTCPMode(true);
        }

        // Both ids go out as decimal strings through AlviVanModel; the join result arrives later
        // as event 2 or 3 in handleEvent.
        api.joinChannelSingleModeWithAppKey(
            model.transferUserId(userId),
            model.transferChannelId(channelId),
            5,
            "");

        api.setMicrophoneMute(false);
        api.setSpeakerMute(false);
        VideoRenderer.getInstance().setLocalUserId(userId);
    }

    @Override
    public void leaveChannel() {
        XLog.i(TAG, "leaveChannel");
        // Frame input is stopped before the return code is checked, so it stops even when leaving
        // fails.
        int status = api.leaveChannelAll();
        api.stopInputVideoFrame();
        if (status != 0) {
            XLog.e(TAG, "leaveChannel leaveChannelAll 登出失败 " + status);
        }
    }

    /**
     * Runs on the leave-all event; clearing isJoinedRoom lets the next join-OK event repeat
     * onJoinOK's setup.
     */
    private void onLeavedAll() {
        XLog.i(TAG, "onLeavedAll: ");
        api.removeMixAllOverlayVideo();
        isJoinedRoom = false;
    }

    @Override
    public void destroy() {
        XLog.i(TAG, "destroy");
        // After this, enterChannel needs a new setMediaConfig, and quality updates that arrive
        // later are dropped.
        mediaConfig = null;

        if (qualityMap != null) {
            qualityMap.clear();
            qualityMap = null;
        }
    }

    @Override
    public boolean muteMic(boolean muteMic) {
        XLog.i(TAG, "muteMic");
        api.setMicrophoneMute(muteMic);
        // Returns true regardless of the SDK outcome; muteSpeaker and switchCamera follow the same
        // pattern.
        return true;
    }

    @Override
    public boolean muteSpeaker(boolean muteSpeaker) {
        XLog.i(TAG, "muteSpeaker");
        api.setSpeakerMute(muteSpeaker);
        return true;
    }

    @Override
    public boolean switchCamera() {
        api.switchCamera();
        return true;
    }

    @Override
    public boolean freeze(long longUserId) {
        // Reports success whether or not a listener was attached; that depends on the renderer
        // having a view for this user.
        freezePreviewWithId(longUserId);
        return true;
    }

    @Override
    public void resumeChannel() {
        api.resumeChannel();
    }

    @Override
    public void pauseChannel() {
        api.pauseChannel();
    }

    @Override
    public void pauseReceiveVideo(long userId) {
    }

    @Override
    public void resumeReceiveVideo(long userId) {
    }

    @Override
    public boolean inputVideoFrameGLES(SurfaceTexture oesTexture,
        int textureId, float[] matrix, int width, int height, int imgType,
        int mirrorMode) {
        // With a USB camera or smart device enabled, GL frames from this path are dropped but
        // still reported as accepted.
        if (!SettingShared.isEnableUSBCamera(mContext)
            && !SettingShared.isEnableSmartDevice(mContext))
        {
            // The timestamp is taken at submission. Format and mirror codes are translated by
            // AlviVanModel, e.g. imgType 0 becomes 7 and mirrorMode 0 becomes 1.
            return api.inputVideoFrameGLES(textureId, matrix, width, height,
                model.transferFmt(imgType), 0, model.transferMirrorMode(mirrorMode),
                System.currentTimeMillis());
        } else
            return true;
    }

    @Override
    public boolean inputVideoFrame(byte[] data, int length, int width, int height, int imgType,
        int mirrorMode, long timestamp, SlamInfo slamInfo) {
        // Unlike the GL path, this sends frames regardless of the USB camera or smart device
        // settings and keeps the caller's timestamp.
        return api.inputVideoFrame(data, data.length, width, height,
            model.transferFmt(imgType),
            0, model.transferMirrorMode(mirrorMode), timestamp);
    }

    @Override
    public void switchVideoResolution(long longUserId, boolean isFullScreen) {
        // Without the second stream this does nothing. Otherwise full screen sends 0 for this user
        // and any other state sends 1.
        if (mediaConfig.isEnableSecondStream()) {
            XLog.i(TAG, "updateSecondVideo id=%s,full %s", longUserId, isFullScreen);
            String[] userIdList = { model.transferUserId(longUserId) };
            api.setUsersVideoInfo(userIdList, new int[] { isFullScreen ? 0 : 1 });
        }
    }

    @Override
    public void takePicture(TakePicture takePicture) {
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean mute) {
        // Covers only members seen through onMemberChange since the last enterChannel; always
        // returns 0.
        for (String userId : users) {
            api.maskVideoByUserId(userId, mute);
        }
        return 0;
    }

    private void checkInChannel(CompletableEmitter emitter, long userId) {
        // Only the failure path touches the emitter; when isInChannel holds, the emitter is left
        // for the caller to complete.
        if (!isInChannel(userId)) {
            emitter.onError(new MediaExceptionData(-6));
        }
    }

    @Override
    public void startInputVideoFrame() {
    }

    @Override
    public void stopInputVideoFrame() {
    }

    @Override
    public Observable<FrameData> listenFrameData() {
        return a;
    }

    @Override
    public Observable<MediaQualityData> listenQualityData() {
        return b;
    }

    /**
     * SDK callback sink registered in init: events go to handleEvent, statistics go to
     * handleQuality, and membership changes update users.
     */
    private AlviVanCallBackInterface alviVanCallBackInterface = new AlviVanCallBackInterface() {
        @Override
        public void onEvent(int event, int iError, String channel, Object param) {
            handleEvent(event, iError, channel, param);
        }

        @Override
        public void onRequestRestAPI(int errorCode, int query_id, String error, String result) {
            XLog.i(TAG, "onRequestRestAPI %d,%d,%s,%s", errorCode, query_id, error,
                result);
        }

        @Override
        public void onBroadcast(int kind, String sender, String recver, String content, String attr) {
            XLog.i(TAG, "onBroadcast %d,%s,%s,%s,%s", kind, sender, recver, content,
                attr);
        }

        @Override
        public void onAVStatistic(int statstype, String userId, int value) {
            // Non-numeric user ids map to 0 through AlviVanModel, so their stats merge with the
            // mixed-stream entry at id 0.
            handleQuality(statstype, model.transferUserId(userId), value);
        }

        @Override
        public void onMemberChange(String channel, MemberChange[] memberChanges, boolean isUpdate) {
            // A join appends the id, even if it is already present, and a leave removes only the
            // first matching entry; leaves for unknown ids change nothing.
            for (MemberChange memberChange : memberChanges) {
                XLog.i(TAG, "onMemberChange: " + channel + ",id=" + memberChange.userID + ",is join=" + memberChange.isJoin);
                if (memberChange.isJoin) {
                    users.add(memberChange.userID);
                } else {
                    users.remove(memberChange.userID);
                }
            }
        }
    };

    private void handleEvent(int event, int iError, String channel, Object param) {
        // Event codes are the SDK's numeric constants named in the trailing comments; unlisted
        // codes fall to default and are ignored.
        switch (event) {
            case 0: // ALVIVAN_EVENT_INIT_OK
                XLog.i(TAG, "onEvent: ALVIVAN_EVENT_INIT_OK");
                break;
            case 1: // ALVIVAN_EVENT_INIT_FAILED
                XLog.e(TAG, "onEvent: ALVIVAN_EVENT_INIT_FAILED " + iError);
                break;
            case 2: // ALVIVAN_EVENT_JOIN_OK
                XLog.i(TAG, "ALVIVAN_EVENT_JOIN_OK");
                onJoinOK(channel);
                break;
            case 3: // ALVIVAN_EVENT_JOIN_FAILED
                XLog.e(TAG, "onEvent: ALVIVAN_EVENT_JOIN_FAILED : " + iError);
                break;
            case 5: // ALVIVAN_EVENT_LEAVED_ALL
                XLog.i(TAG, "handleEvent: ALVIVAN_EVENT_LEAVED_ALL");
                onLeavedAll();
                break;
            case 60: // ALVIVAN_EVENT_SEND_MESSAGE_RESULT
                if (iError != 0) {
                    XLog.e(TAG, "handleEvent: ALVIVAN_EVENT_SEND_MESSAGE_RESULT " + iError);
                }
                break;
            case 16: // ALVIVAN_EVENT_OTHERS_MIC_ON
                // These remote-user events treat param as the user's id, copied into channel only
                // for logging; a non-numeric id logs as 0.
                channel = String.valueOf(param);
                XLog.i(TAG, "ALVIVAN_EVENT_OTHERS_MIC_ON : %s", model.transferUserId(channel));
                break;
            case 17: // ALVIVAN_EVENT_OTHERS_MIC_OFF
                channel = String.valueOf(param);
                XLog.i(TAG, "ALVIVAN_EVENT_OTHERS_MIC_OFF : %s", model.transferUserId(channel));
                break;
            case 18: // ALVIVAN_EVENT_OTHERS_SPEAKER_ON
                channel = String.valueOf(param);
                XLog.i(TAG, "ALVIVAN_EVENT_OTHERS_SPEAKER_ON : %s", model.transferUserId(channel));
                break;
            case 19: // ALVIVAN_EVENT_OTHERS_SPEAKER_OFF
                channel = String.valueOf(param);
                XLog.i(TAG, "ALVIVAN_EVENT_OTHERS_SPEAKER_OFF : %s", model.transferUserId(channel));
                break;
            case 200: // ALVIVAN_EVENT_OTHERS_VIDEO_ON
                channel = String.valueOf(param);
                XLog.i(TAG, "ALVIVAN_EVENT_OTHERS_VIDEO_ON : %s", model.transferUserId(channel));
                break;
            case 208: // ALVIVAN_EVENT_OTHERS_VIDEO_SHUT_DOWN
                channel = String.valueOf(param);
                XLog.i(TAG, "ALVIVAN_EVENT_OTHERS_VIDEO_SHUT_DOWN : %s", model.transferUserId(channel));
                break;
            case 209: // ALVIVAN_EVENT_OTHERS_VIDEO_INPUT_START
                channel = String.valueOf(param);
                XLog.i(TAG, "ALVIVAN_EVENT_OTHERS_VIDEO_INPUT_START : %s", model.transferUserId(channel));
                break;
            case 210: // ALVIVAN_EVENT_OTHERS_VIDEO_INPUT_STOP
                channel = String.valueOf(param);
                XLog.i(TAG, "ALVIVAN_EVENT_OTHERS_VIDEO_INPUT_STOP : %s", model.transferUserId(channel));
                break;
            case 29: // ALVIVAN_EVENT_LOCAL_MIC_ON
                XLog.i(TAG, "ALVIVAN_EVENT_LOCAL_MIC_ON");
                break;
            case 30: // ALVIVAN_EVENT_LOCAL_MIC_OFF
                XLog.i(TAG, "ALVIVAN_EVENT_LOCAL_MIC_OFF");
                break;
            case 31: // ALVIVAN_EVENT_LOCAL_SPEAKER_ON
                XLog.i(TAG, "ALVIVAN_EVENT_LOCAL_SPEAKER_ON");
                break;
            case 32: // ALVIVAN_EVENT_LOCAL_SPEAKER_OFF
                XLog.i(TAG, "ALVIVAN_EVENT_LOCAL_SPEAKER_OFF");
                break;
            default:
                break;
        }
    }

    /**
     * Guarded by isJoinedRoom, so repeated join-OK events apply auto send status, the video
     * callback and the voice level only once until the leave-all event.
     */
    private void onJoinOK(String channel) {
        XLog.e(TAG, "onJoinOK: " + channel);
        if (!isJoinedRoom) {
            api.setAutoSendStatus(true);
            api.SetVideoCallback();
            api.setFarendVoiceLevelCallback(FAREND_LEVEL);
            isJoinedRoom = true;
        }

    }

    /**
     * Merges one statistic into the user's record, creating it on first sight, then stores it back
     * before it is passed on. Types other than 2, 3, 5 and 6 still store and pass on the record
     * unchanged.
     */
    private void handleQuality(int type, long userId, int value) {
        if (qualityMap == null) {
            return;
        }
        MediaQualityData data = qualityMap.get(userId);
        if (data == null) {
            data = new MediaQualityData(userId);
        }
        switch (type) {
            case 2: // video sender bitrate
                // Scales by 8/1000 with truncation, e.g. value 250000 gives 2000 and value 1999
                // gives 15.
                data.bitRate = (int) (value * 8.0 / 1000.0);
                break;
            case 3: // video frame rate
                data.fps = value;
                break;
            case 5: // video loss rate
                data.lossRate = value;
                break;
            case 6: // video block count
                data.block = value;
                break;
        }
        qualityMap.put(userId, data);
        b.accept(data);
    }

    /**
     * Records only the frame dimensions and does not pass the record on; the new size travels with
     * the next statistic handled by handleQuality.
     */
    private void updateMediaQuality(long userId, int width, int height) {
        if (qualityMap == null) {
            return;
        }

        MediaQualityData data = qualityMap.get(userId);
        if (data == null) {
            data = new MediaQualityData(userId);
            // Logged only when no record exists yet for this user.
            XLog.i(TAG, "updateMediaQuality userId=%s,width=%s,height=%s", userId, width, height);
        }
        data.width = width;
        data.height = height;
        qualityMap.put(userId, data);
    }

    /**
     * Per-user frames keep their numeric id converted from the SDK string, while mixed frames use
     * id 0.
     */
    private VideoMgr.VideoFrameCallback videoFrameCallback = new VideoMgr.VideoFrameCallback() {
        @Override
        public void onVideoFrameCallback(String userId, byte[] data, int format, int width, int height,
            int angle, long timestamp) {
            FrameData frameData = new FrameData(data, format, width, height,
                model.transferUserId(userId), timestamp);
            updateMediaQuality(model.transferUserId(userId), width, height);
            a.accept(frameData);
        }

        // The GL texture callbacks are empty and the filter hook returns 0, so only byte-array
        // frames are turned into FrameData.
        @Override
        public void onVideoFrameCallbackGLES(String userId, int textureId, int format, float[] matrix,
            int width, int height, long timestamp) {
        }

        @Override
        public void onVideoFrameMixed(byte[] data, int format, int width, int height, int angle, long timestamp) {
            FrameData frameData = new FrameData(data, format, width, height, 0L, timestamp);
            updateMediaQuality(0L, width, height);
            a.accept(frameData);
        }

        @Override
        public void onVideoFrameMixedGLES(int textureId, int format, float[] values, int width, int height,
            long timestamp) {

        }

        @Override
        public int onVideoRenderFilterCallback(int height, int userID, int texture, int format, int angle) {
            return 0;
        }
    };

    @Override
    public SurfaceContext getSurfaceContext() {
        // Reuses the mixer's camera surface when one exists; otherwise it creates a new external
        // OES texture and wraps it in a new SurfaceTexture.
        GLESVideoMixer.SurfaceContext surfaceContext = VideoMixerHelper.getCameraSurfaceContext();
        if (surfaceContext == null) {
            int textureId = GlUtil.generateTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
            return new SurfaceContext(surfaceTexture, textureId);
        } else
            return new SurfaceContext(surfaceContext.surfaceTexture, surfaceContext.textureId);
    }

    private void freezePreviewWithId(long userId) {
        XLog.i(TAG, "freezePreviewWithId " + userId);
        // Users without a render entry or view are skipped silently.
        VideoRenderer.RenderInfo vi = VideoRenderer.getInstance().getRenderInfo(userId);
        if (vi != null && vi.view != null) {
            vi.view.addFrameListener(frameListener, 1f);
        }
    }

    /**
     * Only logs when the frame arrives; the bitmap is not kept.
     */
    EglRenderer.FrameListener frameListener = bitmap -> {
        XLog.e(TAG, "YouMediaEngine Freeze Image");
    };

}
