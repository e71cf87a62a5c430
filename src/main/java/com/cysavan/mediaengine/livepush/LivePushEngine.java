/*
 * Wraps a LeiaLiveService so the app can preview the camera, push to an RTMP address and exchange
 * raw video frames with the service. init must run first: it creates the service and the frame
 * relays, and if creation fails the service reference stays null, so most later calls only log an
 * error. setMediaConfig must come before startPreview, because setVideoConfig reads the stored
 * height. Connection callbacks in mLiveEventHandler set the isPushing flag and tell the weakly
 * held operation listener when a stream starts. inputVideoFrame stores a copy of each frame under
 * a lock, and the observer reads it back when the service asks for a capture frame.
 */
package com.cysavan.mediaengine.livepush;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.view.View;

import com.miriren.common.utils.XLog;
import com.cysavan.cctalk.live.LeiaLiveHandler;
import com.cysavan.cctalk.live.LeiaLiveService;
import com.cysavan.cctalk.video.VideoCanvas;
import com.cysavan.cctalk.video.VideoFrame;
import com.cysavan.cctalk.video.VideoFrameObserver;
import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.api.AbstractLivePushEngine;
import com.cysavan.mediaengine.api.ILivePushEngine;
import com.cysavan.mediaengine.entity.EngineConfigInfo;
import com.cysavan.mediaengine.entity.FrameData;
import com.cysavan.mediaengine.entity.LivePushMediaConfig;
import com.cysavan.mediaengine.entity.MediaQualityData;
import com.cysavan.mediaengine.entity.SurfaceContext;
import com.cysavan.mediaengine.livepush.callback.LeiaPushInfoListener;
import com.cysavan.mediaengine.livepush.callback.LeiaPushNetWorkListener;
import com.cysavan.mediaengine.livepush.callback.LeiaPushOnChronometerTickListener;
import com.cysavan.mediaengine.livepush.callback.LeiaPushOperationListener;
import com.cysavan.mediaengine.livepush.callback.LeiaPushStateListener;
import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Most public operations return early or log when mLeiaLiveEngine is null, which is the state
 * after a failed init.
 */
public class LivePushEngine extends AbstractLivePushEngine implements ILivePushEngine {

    private final String TAG = getClass().getSimpleName();
    private final Context mContext;
    private LeiaLiveService mLeiaLiveEngine;
    private LivePushMediaConfig mLeiaLiveMediaConfig;
    private EngineConfigInfo mEngineConfig;
    /**
     * Listeners are held weakly, so every use checks both the reference and get() for null, since
     * the listener may already have been collected.
     */
    private WeakReference<LeiaPushInfoListener> mLeiaPushInfoListener;
    private WeakReference<LeiaPushNetWorkListener> mLeiaPushNetWorkListener;
    private WeakReference<LeiaPushOnChronometerTickListener> mLeiaPushOnChronometerTickListener;
    private WeakReference<LeiaPushOperationListener> mLeiaPushOperationListener;
    private WeakReference<LeiaPushStateListener> mLeiaPushStateListener;
    /**
     * Both relays are created in init and stay null until then, so listenFrameData and
     * onRenderVideoFrame depend on init having run.
     */
    public Relay<FrameData> frameDataRelay;
    public Relay<MediaQualityData> mediaQualityRelay;
    /**
     * Set by CreateRendererView, and passed inverted to setVideoProfile in setVideoConfig.
     */
    public boolean mirrorLocalView = false;
    /**
     * Becomes true only in onMediaConnectSuccess; stopPush, connection loss, interruption, connect
     * failure and media stop all reset it.
     */
    private boolean isPushing = false;
    /**
     * Volatile because onCaptureVideoFrame reads it before taking the lock, from whatever thread
     * the service calls back on.
     */
    private volatile boolean hasInputVideoFrame = false;

    /**
     * These four fields form one frame; they are written and read only while mReentrantLock is
     * held, so a reader never mixes the size of one frame with the bytes of another.
     */
    private byte[] videoData;
    private int videoWidth;
    private int videoHeight;
    private int videoRotation;
    private final ReentrantLock mReentrantLock = new ReentrantLock();

    private final VideoFrameObserver mVideoFrameObserver = new VideoFrameObserver() {
        @Override
        public VideoFrame onCaptureVideoFrame(int type, int width, int height) {
            // Returns null until the first inputVideoFrame call, and again after setVideoConfig
            // clears the flag, so the service never gets an empty or stale frame.
            if(!hasInputVideoFrame){
                return null;
            }

            VideoFrame videoFrame = null;
            try {
                // If the thread is interrupted while waiting, the exception is caught below and
                // the method returns null instead of a frame.
                mReentrantLock.lockInterruptibly();
                videoFrame = new VideoFrame();
                // The array is shared, not copied, which is fine here because inputVideoFrame
                // always assigns a fresh clone rather than writing into the old one.
                videoFrame.data = videoData;
                videoFrame.width = videoWidth;
                videoFrame.height = videoHeight;
                videoFrame.rotation = videoRotation;
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(TAG, e.toString());
                return null;
            } finally {
                // When lockInterruptibly threw, the lock was never taken, and calling unlock would
                // throw IllegalMonitorStateException; this check avoids that.
                if (mReentrantLock.isHeldByCurrentThread()) {
                    mReentrantLock.unlock();
                }
            }
            return videoFrame;
        }

        @Override
        public boolean onRenderVideoFrame(int i, byte[] bytes, int i1, int i2, int i3) {
            // Each rendered frame is wrapped with bytes, i1, i2, the decimal string of i and the
            // NV21 format, then published to subscribers of listenFrameData.
            FrameData data = new FrameData(bytes, i1, i2, String.valueOf(i), FrameData.PixelFormat.NV21);
            frameDataRelay.accept(data);
            return true;
        }
    };

    /**
     * Only the connection and stop callbacks change state; the rest just log.
     */
    private final LeiaLiveHandler mLiveEventHandler = new LeiaLiveHandler() {
        @Override
        public void onWarning(int warn, int code, String msg) {
            XLog.i(TAG, "onWarning");
        }

        @Override
        public void onError(int err, int code, String msg) {
            XLog.i(TAG, "onError: %d,%s", code, msg);
        }

        @Override
        public void onApiCallExecuted(String api, int result) {
            XLog.i(TAG, "onApiCallExecuted: %s %d", api, result);
        }

        @Override
        public void onMediaEngineStartCall(int state) {
            XLog.i(TAG, "onMediaEngineStartCall");
        }

        @Override
        public void onMediaStats(int state, MediaStats data) {
            XLog.i(TAG, "onMediaStats");
        }

        @Override
        public void onMediaEngineStopCall(int state) {
            XLog.i(TAG, "onMediaEngineStopCall");
            isPushing = false;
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
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            XLog.i(TAG, "onFirstLocalVideoFrame");
        }

        @Override
        public void onAudioVolumeIndication(AudioVolume[] speakers, int totalVolume, int userId) {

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
        public void onMediaConnectFailed(int uid, int error) {
            // The manager's start flag is cleared on both failure and success, so either outcome
            // ends the pending start.
            LivePushManager.getInstance().setStartPushing(false);
            isPushing = false;
            XLog.i(TAG, "onMediaConnectFailed");
        }

        @Override
        public void onMediaConnectSuccess(int uid, int state, int reason) {
            XLog.i(TAG, "onMediaConnectSuccess");
            isPushing = true;
            LivePushManager.getInstance().setStartPushing(false);
            // The listener is told only when it is still alive and RTMP data exists, because
            // startPushStream needs that data's UserID and StreamID.
            if(mLeiaPushOperationListener!=null&&mLeiaPushOperationListener.get()!=null&&getRtmpUrlData()!=null) {
                mLeiaPushOperationListener.get().startPushStream(getRtmpUrlData().UserID, getRtmpUrlData().StreamID);
            }else {
                XLog.e(TAG,"mLeiaPushOperationListener == null!");
            }
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data, int length) {
            // The whole array is decoded as UTF-8; the length argument is only available here and
            // is not used for decoding.
            String text = new String(data, StandardCharsets.UTF_8);
            XLog.i(TAG, "onStreamMessage mid:%d, streamId: %d, message: %s", uid, streamId, text);

        }

    };

    public LivePushEngine(Context context) {
        mContext = context;
    }


    @Override
    public void setLeiaPushOperationListener(LeiaPushOperationListener leiaPushOperationListener) {
        mLeiaPushOperationListener = new WeakReference<>(leiaPushOperationListener);
    }

    public void setLeiaPushInfoListener(LeiaPushInfoListener leiaPushInfoListener) {
        mLeiaPushInfoListener = new WeakReference<>(leiaPushInfoListener);
    }

    public void setLeiaPushStateListener(LeiaPushStateListener leiaPushStateListener) {
        mLeiaPushStateListener = new WeakReference<>(leiaPushStateListener);

    }

    public void setLeiaPushOnChronometerTickListener(LeiaPushOnChronometerTickListener leiaPushOnChronometerTickListener) {
        mLeiaPushOnChronometerTickListener = new WeakReference<>(leiaPushOnChronometerTickListener);
    }

    /**
     * Calling init again replaces both relays, so subscribers of the earlier relays stop getting
     * frames.
     */
    public void init(EngineConfigInfo engineConfigInfo) {
        mEngineConfig = engineConfigInfo;
        frameDataRelay = PublishRelay.create();
        mediaQualityRelay = PublishRelay.create();
        try {
            XLog.i(TAG, "init");
            // Any exception while creating or setting up the service sets the reference back to
            // null, and dependent methods then log instead of acting.
            mLeiaLiveEngine = LeiaLiveService.create(mContext, mEngineConfig.getAppSecret(), true, mLiveEventHandler);
            mLeiaLiveEngine.registerVideoFrameObserver(mVideoFrameObserver, MediaEngineConstant.IS_G200);
            // setVideoConfig sends the same parameter string and enableVideo again before each
            // preview.
            mLeiaLiveEngine.setParameters("{\"che.video.local.camera_index\":1024}");
            mLeiaLiveEngine.enableVideo();
            mLeiaLiveEngine.enableAudioVolumeIndication(1, 1);
            mLeiaLiveEngine.setLogFile(mEngineConfig.getLogPath());
        } catch (Exception e) {
            XLog.e(TAG, "init error:%s", e.getLocalizedMessage());
            mLeiaLiveEngine = null;
        }
    }

    /**
     * Maps a frame height to a profile code for setVideoProfile; any unlisted height, such as 720,
     * falls back to 50, the same code as 1280.
     */
    private int videoProfile(int height) {
        switch (height) {
            case 480:
                return 30;
            case 640:
                return 40;
            case 1280:
                return 50;
            case 1920:
                return 60;
            default:
                break;
        }
        return 50;
    }

    /**
     * mLeiaLiveMediaConfig must have been set through setMediaConfig, otherwise getHeight is
     * called on null.
     */
    private void setVideoConfig() {
        int profile = videoProfile(mLeiaLiveMediaConfig.getHeight());
        mLeiaLiveEngine.setParameters("{\"che.video.local.camera_index\":1024}");
        mLeiaLiveEngine.enableVideo();
        XLog.i(TAG,"setVideoProfile: " + profile);
        mLeiaLiveEngine.setVideoProfile(profile, !mirrorLocalView);
        // Clearing the flag makes the capture callback return null until fresh frames arrive after
        // this preview starts.
        hasInputVideoFrame = false;
    }

    /**
     * The mirror choice is recorded even when the service is missing, so a later setVideoConfig
     * still uses it.
     */
    public View CreateRendererView(Context context, boolean mirror) {
        mirrorLocalView = mirror;
        XLog.i(TAG, "CreateRendererView");
        if (mLeiaLiveEngine != null) {
            return LeiaLiveService.CreateRendererView(context, mirror);
        } else {
            XLog.e(TAG, "CreateRendererView err");
            return null;
        }
    }

    public void removeLocalVideo() {
        if (mLeiaLiveEngine != null) {
            // A canvas with a null view detaches local video, using the same two numeric arguments
            // as setupLocalVideo.
            mLeiaLiveEngine.setupLocalVideo(new VideoCanvas(null, 1, 0));
        } else {
            XLog.e(TAG, "removeLocalVideo err");
        }
    }

    public void setupLocalVideo(View view){
        if (mLeiaLiveEngine != null && view != null) {
            mLeiaLiveEngine.setupLocalVideo(new VideoCanvas(view, 1, 0));
        } else {
            XLog.e(TAG, "setupLocalVideo err");
        }
    }

    public void setMediaConfig(LivePushMediaConfig mediaConfig) {
        XLog.i(TAG, "setMediaConfig");
        mLeiaLiveMediaConfig = mediaConfig;
    }

    /**
     * Each call builds a new SurfaceTexture that is not linked to the service.
     */
    public SurfaceContext getSurfaceContext() {
        return new SurfaceContext(new SurfaceTexture(-1), -1);
    }

    @Override
    public void startPreview() {
        if (mLeiaLiveEngine != null) {
            XLog.i(TAG, "startPreview");
            setVideoConfig();
            mLeiaLiveEngine.startPreview();
        } else {
            XLog.e(TAG, "startPreview err");
        }
    }

    /**
     * Returns 1 when startMedia reports a code of zero or more, and -1 otherwise; isPushing stays
     * false until the handler later reports a successful connection.
     */
    @Override
    public int startPush() {
        int ret = -1;
        if (mLeiaLiveEngine != null) {
            if (getRtmpUrlData() != null) {
                XLog.i(TAG, "addMedia  RtmpURL: %s", getRtmpUrlData().RtmpURL);
                // Index 0 is cleared before the RTMP address is registered there again as bytes in
                // the platform default charset.
                mLeiaLiveEngine.delMedia(0);
                mLeiaLiveEngine.addMedia(0, getRtmpUrlData().RtmpURL.getBytes(), 0, 0, 0);
                int code = mLeiaLiveEngine.startMedia();
                if (code >= 0) {
                    ret = 1;
                } else {
                    XLog.e(TAG, "startMedia error : %s", code);
                }
            } else {
                XLog.e(TAG, "startPush Error: getRtmpUrlData() == null!");
            }
        } else {
            XLog.e(TAG, "startPushStreaming Error: LeiaLiveEngine初始化失败!");
        }

        return ret;
    }

    @Override
    public boolean switchCamera() {
        // The service returns a negative value on failure, so any non-negative id counts as
        // success.
        int id = mLeiaLiveEngine.switchCamera();
        return id >= 0;
    }

    /**
     * Only the data, width, height and rotation are stored; format, pixelFormat, size and
     * timestamp are ignored, and the method always returns false.
     */
    public boolean inputVideoFrame(byte[] data, int format, int frameWidth,int frameHeight,int rotation,int pixelFormat, int size, long timestamp) {
        mReentrantLock.lock();
        // Cloning lets the caller reuse its buffer right after the call without changing the frame
        // that the capture callback hands out.
        videoData = data.clone();
        videoWidth = frameWidth;
        videoHeight = frameHeight;
        videoRotation = rotation;
        hasInputVideoFrame = true;
        mReentrantLock.unlock();
        return false;
    }


    /**
     * Sends a heartbeat and returns true only when the service, the RTMP data, a live push and a
     * live listener are all present; every other path logs and returns false.
     */
    @Override
    public boolean reportPushStreamingStatus() {
        XLog.i(TAG, "reportPushStreamingStatus ");
        if (mLeiaLiveEngine != null && getRtmpUrlData() != null) {
            if(isPushing) {
                XLog.e(TAG, "isPushing");
                if(mLeiaPushOperationListener!=null&&mLeiaPushOperationListener.get()!=null) {
                    XLog.e(TAG, "UserID:" + getRtmpUrlData().UserID + ",StreamID:" + getRtmpUrlData().StreamID);
                    mLeiaPushOperationListener.get().sendPushStreamBeatHeart(getRtmpUrlData().UserID, getRtmpUrlData().StreamID);
                    return true;
                }else {
                    XLog.e(TAG, "mLeiaPushOperationListener is null!");
                }
            }else {
                XLog.e(TAG, "not isPushing");
            }
            return false;
        } else {
            XLog.e(TAG, "reportPushStreamingStatus Error: Rtmp初始化失败!");
            return false;
        }

    }

    /**
     * The listener is told to stop the stream before stopMedia runs, and isPushing is cleared at
     * the end even if either step failed.
     */
    @Override
    public void stopPush(boolean keepAudioMode) {
        XLog.i(TAG, "stopPush ");
        if (mLeiaLiveEngine != null) {
            if(mLeiaPushOperationListener!=null&&mLeiaPushOperationListener.get()!=null) {
                if(getRtmpUrlData()!=null) {
                    mLeiaPushOperationListener.get().stopPushStream(getRtmpUrlData().UserID, getRtmpUrlData().StreamID);
                }else {
                    XLog.e(TAG,"stopPushStreaming Error: getRtmpUrlData==null!");
                }
            }else {
                XLog.e(TAG,"stopPushStreaming Error: mLeiaPushOperationListener==null!");
            }

            int code = mLeiaLiveEngine.stopMedia();
            if (code < 0) {
                XLog.e(TAG, "stopMedia error : %s", code);
            }
        } else {
            XLog.e(TAG, "stopPushStreaming Error: Rtmp初始化失败!");
        }
        // Unless the caller asks to keep it, the audio mode is reset to MODE_NORMAL.
        if(!keepAudioMode) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
        isPushing = false;
    }

    /**
     * Only stops the preview; the stored frame and hasInputVideoFrame are left alone until the
     * next setVideoConfig.
     */
    public void stopInputVideoFrame() {
        XLog.i(TAG, "stopInputVideoFrame");
        stopPreview();
    }

    public void stopPreview() {
        if (mLeiaLiveEngine != null) {
            XLog.i(TAG, "stopPreview");
            mLeiaLiveEngine.stopPreview();
        } else {
            XLog.e(TAG, "stopPreview err");
        }
    }

    /**
     * Stops the push first, which also tells the listener, then detaches local video and stops the
     * preview before the service is torn down.
     */
    @Override
    public void destroy(boolean keepAudioMode) {
        XLog.i(TAG, "destroy");
        stopPush(keepAudioMode);
        removeLocalVideo();
        // Skipped when init failed, so the shared service below is still destroyed.
        if (mLeiaLiveEngine != null) {
            mLeiaLiveEngine.disableVideo();
        }
        stopPreview();

        mLeiaLiveMediaConfig = null;
        // This static destroy runs even when the instance reference is null; mLeiaLiveEngine
        // itself is not cleared, so a later init is needed to get a new service.
        LeiaLiveService.destroy();
    }

    @Override
    public boolean isPushStreaming() {
        XLog.i(TAG,"isPushing:"+isPushing);
        return isPushing;
    }

    /**
     * The relay is returned directly as an Observable, so this returns null if init has not run
     * yet.
     */
    public Observable<FrameData> listenFrameData() {
        return frameDataRelay;
    }
}
