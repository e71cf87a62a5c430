/*
 * Wraps a LeiaLiveService instance to push camera or externally supplied video to an RTMP address,
 * and publishes rendered frames on a relay. After construction, init creates and configures the
 * service, registers the frame observer and event handler, and creates the relays. setMediaConfig
 * must come before startPreview, and the base class RTMP data must be set before startPush. The
 * push flag is set only by the service's connect-success callback and is cleared by stopPush and
 * the failure callbacks; it gates the heartbeat. Frames given to inputVideoFrame are stored under
 * a lock and handed back on the service's next capture callback.
 */
package com.cysavan.hisrtcengine.leialive;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.view.View;

import com.miriren.common.enginer.LeiaBoxEngine;
import com.miriren.common.utils.XLog;
import com.cysavan.cctalk.live.LeiaLiveHandler;
import com.cysavan.cctalk.live.LeiaLiveService;
import com.cysavan.cctalk.video.VideoCanvas;
import com.cysavan.cctalk.video.VideoFrame;
import com.cysavan.cctalk.video.VideoFrameObserver;
import com.cysavan.hisrtcengine.HisrtcModel;
import com.cysavan.hisrtcengine.leialive.callback.LeiaPushInfoListener;
import com.cysavan.hisrtcengine.leialive.callback.LeiaPushNetWorkListener;
import com.cysavan.hisrtcengine.leialive.callback.LeiaPushOnChronometerTickListener;
import com.cysavan.hisrtcengine.leialive.callback.LeiaPushOperationListener;
import com.cysavan.hisrtcengine.leialive.callback.LeiaPushStateListener;
import com.cysavan.hisrtcengine.leialive.entity.EngineConfigInfo;
import com.cysavan.hisrtcengine.leialive.entity.LeiaLiveMediaConfig;
import com.cysavan.publiclib.GlobalConstant;
import com.cysavan.mediaengine.entity.FrameData;
import com.cysavan.mediaengine.entity.MediaQualityData;
import com.cysavan.publiclib.entity.media.SurfaceContext;
import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.ReentrantLock;

public class LivePushEngine extends AbstractLivePushEngine implements ILivePushEngine {

    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private EngineConfigInfo mEngineConfig;
    /**
     * Listeners are held weakly, so callers must keep their own strong reference; once a listener
     * is collected, calls that need the operation listener only log an error.
     */
    private WeakReference<LeiaPushOperationListener> mLeiaPushOperationListener;
    private WeakReference<LeiaPushStateListener> mLeiaPushStateListener;
    private WeakReference<LeiaPushInfoListener> mLeiaPushInfoListener;
    private WeakReference<LeiaPushOnChronometerTickListener> mLeiaPushOnChronometerTickListener;
    private WeakReference<LeiaPushNetWorkListener> mLeiaPushNetWorkListener;
    /**
     * Null when init was not called or threw; methods that check it then log and skip the service
     * call.
     */
    private LeiaLiveService mLeiaLiveEngine;
    /**
     * Set by CreateRendererView; setVideoConfig passes its negation to setVideoProfile, so the
     * renderer view should be created before startPreview.
     */
    boolean rendererFlag = false;
    private LeiaLiveMediaConfig mLeiaLiveMediaConfig;
    /**
     * True only between a connect-success callback and the next stopPush, or a failure, lost,
     * interrupted or stop-call callback; reportPushStreamingStatus sends a heartbeat only while it
     * is true.
     */
    private boolean isPushing = false;

    /**
     * Volatile so the capture callback can test it without taking the lock; inputVideoFrame writes
     * it true after filling the frame fields, and setVideoConfig writes it false.
     */
    private volatile boolean hasInputVideoFrame = false;
    private byte[] videoData;
    private int videoWidth;
    private int videoHeight;
    private int videoRotation;

    /**
     * Guards videoData and the three frame dimensions, so a capture never pairs the buffer from
     * one input with the size from another.
     */
    private ReentrantLock mReentrantLock = new ReentrantLock();
    private long mUserId;
    /**
     * Maps positive render uids to user ids in onRenderVideoFrame.
     */
    private HisrtcModel model = new HisrtcModel();
    /**
     * Both relays are created in init; listenFrameData returns null before then.
     */
    protected Relay<FrameData> frameDataRelay;
    protected Relay<MediaQualityData> mediaQualityRelay;


    public LivePushEngine(Context context) {
        mContext = context;
    }

    /**
     * All service setup shares one try block, so an exception at any step discards the partly
     * configured service by nulling the field, and later calls fall back to their error branches.
     */
    public void init(EngineConfigInfo info) {
        mEngineConfig = info;
        // Created before the try, so listenFrameData returns a relay even when service creation
        // fails.
        this.frameDataRelay = PublishRelay.create();
        this.mediaQualityRelay = PublishRelay.create();
        try {
            XLog.i(TAG, "init");
            mLeiaLiveEngine = LeiaLiveService.create(mContext,mEngineConfig.getAppSecret(), true, mLiveEventHandler);
            // Registers the observer whose callbacks publish rendered frames and supply externally
            // input frames; the second argument is a global constant flag.
            mLeiaLiveEngine.registerVideoFrameObserver(mVideoFrameObserver, GlobalConstant.Companion.getIS_G200());
            mLeiaLiveEngine.setParameters("{\"che.video.local.camera_index\":1024}");
            mLeiaLiveEngine.enableVideo();
            mLeiaLiveEngine.enableAudioVolumeIndication(1, 1);
            mLeiaLiveEngine.setLogFile(LeiaBoxEngine.getInstance().settingManager().getLeiapushLogPath());
        } catch (Exception e) {
            XLog.e(TAG, "init error:%s", e.getLocalizedMessage());
            mLeiaLiveEngine = null;
        }
    }

    @Override
    public void initPushStreamConfig(Context appContext, boolean enableLiveShow) {

    }

    /**
     * 若getRtmpUrlData()==null，则不会开始推流
     */
    @Override
    public int startPush() {
        // Returns 1 once startMedia succeeds and -1 in every other case; isPushing is not set here
        // but in onMediaConnectSuccess.
        if (mLeiaLiveEngine != null) {
            if (getRtmpUrlData() != null) {
                XLog.i(TAG, "addMedia  RtmpURL: %s", getRtmpUrlData().RtmpURL);
                // Slot 0 is deleted before it is added, so a repeated startPush registers slot 0
                // again with the current address.
                mLeiaLiveEngine.delMedia(0);
                // getBytes() with no argument encodes the address in the platform default charset.
                mLeiaLiveEngine.addMedia(0, getRtmpUrlData().RtmpURL.getBytes(), 0, 0, 0);
                int result = mLeiaLiveEngine.startMedia();
                if (result < 0) {
                    XLog.e(TAG, "startMedia error : %s", result);
                } else {
                    return 1;
                }
            } else {
                XLog.e(TAG, "startPush Error: getRtmpUrlData() == null!");
            }
        } else {
            XLog.e(TAG, "startPushStreaming Error: LeiaLiveEngine初始化失败!");
        }
        return -1;
    }

    /**
     * 通知停止推流并停止媒体；keepAudioMode为false时恢复正常音频模式
     */
    @Override
    public void stopPush(boolean keepAudioMode) {
        XLog.i(TAG, "stopPush ");
        if (mLeiaLiveEngine != null) {
            // The stop notification goes out before stopMedia and is skipped with a log when the
            // listener or the RTMP data is missing; stopMedia still runs in that case.
            if (mLeiaPushOperationListener != null && mLeiaPushOperationListener.get() != null) {
                if (getRtmpUrlData() != null) {
                    mLeiaPushOperationListener.get().stopPushStream(getRtmpUrlData().UserID, getRtmpUrlData().StreamID);
                } else {
                    XLog.e(TAG, "stopPushStreaming Error: getRtmpUrlData==null!");
                }
            } else {
                XLog.e(TAG, "stopPushStreaming Error: mLeiaPushOperationListener==null!");
            }
            int result = mLeiaLiveEngine.stopMedia();
            if (result < 0) {
                XLog.e(TAG, "stopMedia error : %s", result);
            }
        } else {
            XLog.e(TAG, "stopPushStreaming Error: Rtmp初始化失败!");
        }
        // The reset to MODE_NORMAL happens even if the service was never created.
        if (!keepAudioMode) {
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.setMode(AudioManager.MODE_NORMAL);
            }
        }
        // Cleared on every path, so isPushStreaming reports false after any stop.
        isPushing = false;
    }


    private VideoFrameObserver mVideoFrameObserver =
            new VideoFrameObserver() {

                // Publishes each rendered frame on frameDataRelay with a user id: a positive uid
                // goes through model.transferUserId, while 0 or a negative uid uses mUserId.
                @Override
                public boolean onRenderVideoFrame(int uid, byte[] data, int width, int height, int frameRate) {
                    long userId;
                    if (uid > 0) {
                        userId = model.transferUserId(uid).intValue();
                    } else {
                        userId = mUserId;
                    }
                    // The timestamp is the local wall-clock time when the callback runs.
                    FrameData frameData = new FrameData(data, data.length, width, height, userId, System.currentTimeMillis());
                    frameData.setFormat(1);
                    frameDataRelay.accept(frameData);
                    return true;
                }

                @Override
                public VideoFrame onCaptureVideoFrame(int frameType, int width, int height) {
                    // With no stored input frame the service gets null; this holds after every
                    // setVideoConfig until inputVideoFrame runs again.
                    if(!hasInputVideoFrame){
                        return null;
                    }
                    try {
                        // If the lock wait is interrupted, the finally block skips the unlock.
                        mReentrantLock.lockInterruptibly();
                        // The frame shares the videoData array; the next inputVideoFrame assigns a
                        // fresh clone to the field rather than writing into this array.
                        VideoFrame inputVideoFrame = new VideoFrame();
                        inputVideoFrame.data = videoData;
                        inputVideoFrame.width = videoWidth;
                        inputVideoFrame.height = videoHeight;
                        inputVideoFrame.rotation = videoRotation;
                        inputVideoFrame.format = 0;
                        return inputVideoFrame;
                    } catch (Exception e) {
                        e.printStackTrace();
                        XLog.e(TAG, e.toString());
                        return null;
                    }finally {
                        if (mReentrantLock.isHeldByCurrentThread()) {
                            mReentrantLock.unlock();
                        }
                    }
                }
            };


    /**
     * Stores a copy of the caller's pixels with their size and rotation for the next capture
     * callback; dataFormat, the reserved values and timeStamp are not stored.
     */
    public boolean inputVideoFrame(byte[] data, int dataFormat, int width, int height,
                                   int rotation, int reserved1, int reserved2,
                                   long timeStamp) {
        mReentrantLock.lock();
        // Cloned so the caller can reuse its buffer as soon as this returns.
        videoData = data.clone();
        videoWidth = width;
        videoHeight = height;
        videoRotation = rotation;
        // Set last, while the lock is still held, so a capture that sees true finds the fields
        // already filled.
        hasInputVideoFrame = true;
        mReentrantLock.unlock();
        return false;
    }

    public Observable<FrameData> listenFrameData() {
        return this.frameDataRelay;
    }

    public void stopInputVideoFrame() {
        XLog.i(TAG, "stopInputVideoFrame");
        stopPreview();
    }

    public SurfaceContext getSurfaceContext() {
        return new SurfaceContext(new SurfaceTexture(-1), -1);
    }

    public void setLeiaPushOperationListener(LeiaPushOperationListener listener) {
        mLeiaPushOperationListener = new WeakReference<>(listener);
    }

    public void setLeiaPushStateListener(LeiaPushStateListener listener) {
        mLeiaPushStateListener = new WeakReference<>(listener);
    }

    public void setLeiaPushInfoListener(LeiaPushInfoListener listener) {
        mLeiaPushInfoListener = new WeakReference<>(listener);
    }

    public void setLeiaPushOnChronometerTickListener(LeiaPushOnChronometerTickListener listener) {
        mLeiaPushOnChronometerTickListener = new WeakReference<>(listener);
    }

    /**
     * Attaches the view through a VideoCanvas built with the fixed arguments 1 and 0; a null view
     * or a missing service only logs.
     */
    public void setupLocalVideo(View view) {
        if (mLeiaLiveEngine != null && view != null) {
            mLeiaLiveEngine.setupLocalVideo(new VideoCanvas(view, 1, 0));
        } else {
            XLog.e(TAG, "setupLocalVideo err");
        }
    }

    /**
     * Detaches by passing a canvas with a null view and the same other arguments as
     * setupLocalVideo.
     */
    public void removeLocalVideo() {
        if (mLeiaLiveEngine != null) {
            mLeiaLiveEngine.setupLocalVideo(new VideoCanvas(null, 1, 0));
        } else {
            XLog.e(TAG, "removeLocalVideo err");
        }
    }

    public void stopPreview() {
        if (mLeiaLiveEngine != null) {
            XLog.i(TAG, "stopPreview");
            mLeiaLiveEngine.stopPreview();
        } else {
            XLog.e(TAG, "stopPreview err");
        }
    }

    @Override
    public void startPreview() {
        if (mLeiaLiveEngine != null) {
            XLog.i(TAG, "startPreview");
            // setVideoConfig runs first and needs a non-null media config from setMediaConfig; it
            // also clears the stored input frame.
            setVideoConfig();
            mLeiaLiveEngine.startPreview();
        } else {
            XLog.e(TAG, "startPreview err");
        }
    }

    /**
     * The flag is recorded even when the service is missing, and it later decides the second
     * argument to setVideoProfile.
     */
    public View CreateRendererView(Context context, boolean flag) {
        rendererFlag = flag;
        XLog.i(TAG, "CreateRendererView");
        if (mLeiaLiveEngine != null) {
            return LeiaLiveService.CreateRendererView(context, flag);
        } else {
            XLog.e(TAG, "CreateRendererView err");
            return null;
        }
    }

    //推流中时向服务器发送推流心跳
    public boolean reportPushStreamingStatus() {
        XLog.i(TAG, "reportPushStreamingStatus ");

        // Returns true only when the service, the RTMP data, the push flag and the operation
        // listener are all present and the heartbeat has been handed to the listener; any missing
        // piece logs and returns false.
        if (mLeiaLiveEngine != null && getRtmpUrlData() != null) {
            if (isPushing) {
                XLog.e(TAG, "isPushing");
                if (mLeiaPushOperationListener != null && mLeiaPushOperationListener.get() != null) {
                    XLog.e(TAG, "UserID:" + getRtmpUrlData().UserID + ",StreamID:" + getRtmpUrlData().StreamID);
                    mLeiaPushOperationListener.get().sendPushStreamBeatHeart(getRtmpUrlData().UserID, getRtmpUrlData().StreamID);
                    return true;
                } else {
                    XLog.e(TAG, "mLeiaPushOperationListener is null!");
                }
            } else {
                XLog.e(TAG, "not isPushing");
            }
        } else {
            XLog.e(TAG, "reportPushStreamingStatus Error: Rtmp初始化失败!");
        }
        return false;
    }

    public boolean switchCamera() {
        // Succeeds when the service returns a non-negative code.
        return mLeiaLiveEngine.switchCamera() >= 0;
    }

    @Override
    public boolean isPushStreaming() {
        XLog.i(TAG, "isPushing:" + isPushing);
        return isPushing;
    }

    /**
     * Most events only log; the connect, failure, lost, interrupted and stop-call events drive
     * isPushing, and connect success and failure also clear the manager's start-pushing flag.
     */
    private LeiaLiveHandler mLiveEventHandler = new LeiaLiveHandler() {
        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            XLog.i(TAG, "onFirstLocalVideoFrame");
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            XLog.i(TAG, "onFirstRemoteVideoFrame");
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            XLog.i(TAG, "onFirstRemoteVideoDecoded");
        }

        @Override
        public void onMediaConnectSuccess(int errorCode, int status, int bufferTime) {
            XLog.i(TAG, "onMediaConnectSuccess");
            // The push state turns true here rather than in startPush, and the listener's start
            // notification then carries the current RTMP user and stream ids.
            isPushing = true;
            LivePushManager.getInstance().setStartPushing(false);
            if (mLeiaPushOperationListener != null && mLeiaPushOperationListener.get() != null) {
                mLeiaPushOperationListener.get().startPushStream(getRtmpUrlData().UserID, getRtmpUrlData().StreamID);
            } else {
                XLog.e(TAG, "mLeiaPushOperationListener == null!");
            }
        }

        @Override
        public void onMediaConnectFailed(int errorCode, int status) {
            LivePushManager.getInstance().setStartPushing(false);
            isPushing = false;
            XLog.i(TAG, "onMediaConnectFailed");
        }

        @Override
        public void onMediaStats(int framerate, MediaStats mediaStats) {
            XLog.i(TAG, "onMediaStats");
        }

        @Override
        public void onWarning(int channelId, int warn, String msg) {
            XLog.i(TAG, "onWarning");
        }

        @Override
        public void onError(int channelId, int err, String msg) {
            XLog.i(TAG, "onError: %d,%s", err, msg);
        }

        @Override
        public void onApiCallExecuted(String api, int error) {
            XLog.i(TAG, "onApiCallExecuted: %s %d", api, error);
        }

        @Override
        public void onConnectionLost() {
            XLog.i(TAG, "onConnectionLost");
            isPushing = false;
        }

        @Override
        public void onConnectionInterrupted() {
            XLog.i(TAG, "onConnectionInterrupted");
            isPushing = false;
        }

        @Override
        public void onAudioVolumeIndication(AudioVolume[] speakers, int totalVolume, int audioMixVolume) {
        }

        @Override
        public void onStreamMessage(int streamId, int uid, byte[] data, int length) {
            // Decodes the whole array as UTF-8, for logging only.
            String message = new String(data, StandardCharsets.UTF_8);
            XLog.i(TAG, "onStreamMessage mid:%d, streamId: %d, message: %s", streamId, uid, message);
        }

        @Override
        public void onMediaEngineStartCall(int channelId) {
            XLog.i(TAG, "onMediaEngineStartCall");

        }

        @Override
        public void onMediaEngineStopCall(int channelId) {
            XLog.i(TAG, "onMediaEngineStopCall");
            isPushing = false;
        }
    };


    /**
     * Must be called with a non-null config before startPreview; destroy clears it again.
     */
    public void setMediaConfig(LeiaLiveMediaConfig config) {
        XLog.i(TAG, "setMediaConfig");
        mLeiaLiveMediaConfig = config;
    }

    /**
     * Maps the configured height to a profile code: 1080 gives 60, 720 gives 50, 480 gives 40 and
     * 360 gives 30, while any other height, such as 540, keeps the default 30.
     */
    private void setVideoConfig() {
        int videoHeight = mLeiaLiveMediaConfig.getHeight();
        int videoProfile = 30;
        switch (videoHeight) {
            case 1080:
                videoProfile = 60;
                break;
            case 720:
                videoProfile = 50;
                break;
            case 480:
                videoProfile = 40;
                break;
            case 360:
                videoProfile = 30;
                break;
        }
        // Applies the camera parameter and the video enable from init again on every preview
        // start.
        mLeiaLiveEngine.setParameters("{\"che.video.local.camera_index\":1024}");
        mLeiaLiveEngine.enableVideo();
        XLog.i(TAG, "setVideoProfile: " + videoProfile);
        // The second argument is true when CreateRendererView was last called with false, or was
        // never called.
        mLeiaLiveEngine.setVideoProfile(videoProfile, !rendererFlag);
        hasInputVideoFrame = false;
    }


    /**
     * Order matters: stop the push, detach the view, disable video, stop preview, then release the
     * shared service. disableVideo is skipped when init failed.
     */
    @Override
    public void destroy(boolean keepAudioMode) {
        XLog.i(TAG, "destroy");
        // stopPush runs even when no push is active, so the listener still gets a stop
        // notification whenever RTMP data is set.
        stopPush(keepAudioMode);
        removeLocalVideo();
        if (mLeiaLiveEngine != null) {
            mLeiaLiveEngine.disableVideo();
        }
        stopPreview();
        // Cleared here, so a later startPreview needs a new setMediaConfig.
        mLeiaLiveMediaConfig = null;
        // Releases the service through a static call, after all the calls on the instance.
        LeiaLiveService.destroy();
    }

}
