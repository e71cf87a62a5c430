/*
 * Wraps a native media engine behind one process-wide instance. create loads the native libraries
 * once, and on its first successful call builds the instance, whose constructor calls nativeInit
 * and stores the returned handle in a static field. Each public operation checks that handle and
 * returns 7 when it is zero instead of calling native code. The engine receives a fixed forwarding
 * callback rather than the app's handler, so a later create only swaps the handler while the
 * engine keeps running. destroy releases the handle and drops the instance, and a new create is
 * needed before native calls run again.
 */
package com.cysavan.cctalk.live;

import android.content.Context;
import android.view.View;

import com.cysavan.cctalk.video.VideoCanvas;
import com.cysavan.cctalk.video.VideoFrameObserver;

import java.util.Locale;

import org.zendavia.videoengine.ViEAndroidGLES20;

public class LeiaLiveService {
    private static final String TAG = "LeiaLiveService";
    /**
     * Current app handler; replaced by reInitialize and possibly null, which is why every
     * forwarder checks it.
     */
    private LeiaLiveHandler mHandler;
    /**
     * Stays the same for the engine's whole life because it is what nativeInit registers; each
     * method reads mHandler at call time, so events follow the latest handler and are dropped
     * while none is set.
     */
    private LeiaLiveHandler callback = new LeiaLiveHandler() {
        public void onWarning(int warnCode, int elapsed, String message) {
            if (mHandler != null) {
                mHandler.onWarning(warnCode, elapsed, message);
            }
        }

        public void onError(int errCode, int elapsed, String message) {
            if (mHandler != null) {
                mHandler.onError(errCode, elapsed, message);
            }
        }

        public void onMediaEngineStartCall(int costTimeMs) {
            if (mHandler != null) {
                mHandler.onMediaEngineStartCall(costTimeMs);
            }
        }

        public void onMediaEngineStopCall(int costTimeMs) {
            if (mHandler != null) {
                mHandler.onMediaEngineStopCall(costTimeMs);
            }
        }

        public void onMediaConnectSuccess(int channelId, int uid, int elapsed) {
            if (mHandler != null) {
                mHandler.onMediaConnectSuccess(channelId, uid, elapsed);
            }
        }

        public void onMediaConnectFailed(int errCode, int uid) {
            if (mHandler != null) {
                mHandler.onMediaConnectFailed(errCode, uid);
            }
        }

        public void onStreamMessage(int uid, int streamId, byte[] data, int length) {
            if (mHandler != null) {
                mHandler.onStreamMessage(uid, streamId, data, length);
            }
        }

        public void onFirstLocalVideoFrame(int width, int height, int ms) {
            if (mHandler != null) {
                mHandler.onFirstLocalVideoFrame(width, height, ms);
            }

        }

        public void onFirstRemoteVideoFrame(int uid, int width, int height, int ms) {
            if (mHandler != null) {
                mHandler.onFirstRemoteVideoFrame(uid, width, height, ms);
            }
        }

        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            if (mHandler != null) {
                mHandler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        public void onMediaStats(int elapsed, LeiaLiveHandler.MediaStats stats) {
            if (mHandler != null) {
                mHandler.onMediaStats(elapsed, stats);
            }
        }

        public void onConnectionLost() {
            if (mHandler != null) {
                mHandler.onConnectionLost();
            }
        }

        public void onConnectionInterrupted() {
            if (mHandler != null) {
                mHandler.onConnectionInterrupted();
            }
        }

        public void onApiCallExecuted(String api, int errCode) {
            if (mHandler != null) {
                mHandler.onApiCallExecuted(api, errCode);
            }
        }

        public void onAudioVolumeIndication(LeiaLiveHandler.AudioVolume[] volumes, int totalVolume, int vad) {
            if (mHandler != null) {
                mHandler.onAudioVolumeIndication(volumes, totalVolume, vad);
            }
        }
    };

    /**
     * Returns a new GL renderer view on each call; it neither uses nor needs the service instance,
     * so it can be called before create.
     */
    public static View CreateRendererView(Context context, boolean zOrderMediaOverlay) {
        ViEAndroidGLES20 view = new ViEAndroidGLES20(context);
        return view;
    }

    /**
     * Its result becomes nativeService, and every wrapper below treats zero as "no engine".
     */
    private native long nativeInit(Context context, String name, boolean enableVideoPreview, LeiaLiveHandler handler);

    private native void nativeRelease(long service);

    private native int nativeEnableVideo(long service, boolean enabled);

    private native int nativeStartPreview(long service);

    private native int nativeStopPreview(long service);

    private native int nativeStartMedia(long service);

    private native int nativeStopMedia(long service);

    private native int nativeEnableLocalVideo(long service, boolean enabled);

    private native int nativeEnableMedia(long service, int uid);

    private native int nativeDisableMedia(long service, int uid);

    private native int nativeDelMedia(long service, int uid);

    private native int nativeMuteLocalVideoStream(long service, boolean muted);

    private native int nativeMuteLocalAudioStream(long service, boolean muted);

    private native int nativeMuteRemoteVideoStream(long service, int uid, boolean muted);

    private native int nativeMuteRemoteAudioStream(long service, int uid, boolean muted);

    private native int nativeMuteAllRemoteVideoStreams(long service, boolean muted);

    private native int nativeMuteAllRemoteAudioStreams(long service, boolean muted);

    private native int nativeSwitchCamera(long service);

    private native int nativeSetVideoProfile(long service, int profile, boolean swappedWidthAndHeight);

    private native int nativeSetupVideoLocal(long service, View view, int renderMode);

    private native int nativeSetupVideoRemote(long service, View view, int renderMode, int uid, int mid);

    private native int nativeSetRemoteRenderMode(long service, int uid, int renderMode);

    private native int nativeSetParameters(long service, String parameters);

    private native int nativeCreateDataStream(long service, boolean reliable, boolean ordered);

    private native int nativeSendStreamMessage(long service, int streamId, byte[] data);

    /**
     * Unlike the other native calls this one returns a long, which addMedia passes straight
     * through.
     */
    private native long nativeAddMedia(long service, int uid, byte[] bytes, int flag, Object obj, int extraFlag);

    private native int nativeEnableAudioVolumeIndication(long service, int interval, int smooth);

    private native int nativeRegisterVideoFrameObserver(long service, VideoFrameObserver observer, boolean render);

    private static native String nativeGetVersion();

    /**
     * Synchronized so concurrent first calls load the libraries only once. ijkffmpeg is loaded
     * before the JNI library because the latter depends on it. On UnsatisfiedLinkError the trace
     * is printed and the flag stays false, so the next call tries again; once set, the flag is
     * never cleared.
     */
    private static synchronized boolean initializeNativeLibs() {
        if (!isLibLoaded) {
            try {
                //加载依赖的库
                System.loadLibrary("ijkffmpeg");
                //加载实时通信的库
                System.loadLibrary("miriren_media-jni");
                isLibLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
        return isLibLoaded;
    }

    /**
     * mHandler is set before nativeInit so that any callback the engine fires during
     * initialization already has a target. The handle is written to a static field even though
     * this is a constructor.
     */
    private LeiaLiveService(Context context, String name, boolean enableVideoPreview, LeiaLiveHandler handler) {
        mHandler = handler;
        nativeService = nativeInit(context, name, enableVideoPreview, callback);
    }

    /**
     * Only swaps the handler; the engine, context, name and preview flag from the first create
     * stay in effect.
     */
    private void reInitialize(LeiaLiveHandler handler) {
        mHandler = handler;
    }

    /**
     * Returns "0" rather than throwing when the libraries cannot be loaded.
     */
    public static String getVersion() {
        return initializeNativeLibs() ? nativeGetVersion() : "0";
    }

    /**
     * Returns null if the libraries fail to load and no instance exists yet. When an instance
     * already exists, the new context, name and enableVideoPreview are ignored and only the
     * handler is replaced.
     */
    public static synchronized LeiaLiveService create(Context context, String name, boolean enableVideoPreview, LeiaLiveHandler handler) {
        if (initializeNativeLibs()) {
            if (mInstance == null) {
                mInstance = new LeiaLiveService(context, name, enableVideoPreview, handler);
            } else {
                mInstance.reInitialize(handler);
            }
        }
        return mInstance;
    }

    /**
     * The zero check makes a second release a no-op. Resetting to zero makes every wrapper return
     * 7 afterwards.
     */
    private void doDestroy() {
        if (LeiaLiveService.nativeService != 0) {
            nativeRelease(nativeService);
            nativeService = 0;
        }
    }

    /**
     * Clearing mInstance makes the next create build a fresh engine with a new handle. System.gc
     * only requests a collection.
     */
    public static synchronized void destroy() {
        if (mInstance != null) {
            mInstance.doDestroy();
            mInstance = null;
            System.gc();
        }
    }

    /**
     * 7 is the shared result for "no native engine" in this and the wrappers below; the (int)
     * casts do not change int results.
     */
    public int enableVideo() {
        return (int) (nativeService != 0 ? nativeEnableVideo(nativeService, true) : 7);
    }

    public int disableVideo() {
        return (int) (nativeService != 0 ? nativeEnableVideo(nativeService, false) : 7);
    }

    public int startPreview() {
        return (int) (nativeService != 0 ? nativeStartPreview(nativeService) : 7);
    }

    public int stopPreview() {
        return (int) (nativeService != 0 ? nativeStopPreview(nativeService) : 7);
    }

    public int startMedia() {
        return (int) (nativeService != 0 ? nativeStartMedia(nativeService) : 7);
    }

    public int stopMedia() {
        return (int) (nativeService != 0 ? nativeStopMedia(nativeService) : 7);
    }

    /**
     * Wraps one pair as a JSON object; key "hm.log_file" with value "/sdcard/a.log" becomes
     * {"hm.log_file":"/sdcard/a.log"}.
     */
    public int setParameter(String key, String value) {
        return (int) (nativeService != 0 ? nativeSetParameters(nativeService, formatString("{\"%s\":\"%s\"}", key, value)) : 7);
    }

    /**
     * Passes the string unchanged, so the caller must supply the whole parameter text.
     */
    public int setParameters(String parameters) {
        return (int) (nativeService != 0 ? nativeSetParameters(nativeService, parameters) : 7);
    }

    /**
     * Goes through setParameter, so it gets the same 7 result when no engine exists.
     */
    public int setLogFile(String filePath) {
        return (int) setParameter("hm.log_file", filePath);
    }

    public int enableLocalVideo(boolean enabled) {
        return (int) (nativeService != 0 ? nativeEnableLocalVideo(nativeService, enabled) : 7);
    }

    /**
     * Enables media for the given uid.
     */
    public int enableMeida(int uid) {
        return (int) (nativeService != 0 ? nativeEnableMedia(nativeService, uid) : 7);
    }

    public int disableMedia(int uid) {
        return (int) (nativeService != 0 ? nativeDisableMedia(nativeService, uid) : 7);
    }

    public int delMedia(int uid) {
        return (int) (nativeService != 0 ? nativeDelMedia(nativeService, uid) : 7);
    }

    public int muteLocalVideoStream(boolean muted) {
        return (int) (nativeService != 0 ? nativeMuteLocalVideoStream(nativeService, muted) : 7);
    }

    public int muteLocalAudioStream(boolean muted) {
        return (int) (nativeService != 0 ? nativeMuteLocalAudioStream(nativeService, muted) : 7);
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        return nativeService != 0 ? nativeMuteRemoteVideoStream(nativeService, uid, muted) : 7;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return nativeService != 0 ? nativeMuteRemoteAudioStream(nativeService, uid, muted) : 7;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return (int) (nativeService != 0 ? nativeMuteAllRemoteVideoStreams(nativeService, muted) : 7);
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return (int) (nativeService != 0 ? nativeMuteAllRemoteAudioStreams(nativeService, muted) : 7);
    }

    public int createDataStream(boolean reliable, boolean ordered) {
        return (int) (nativeService != 0 ? this.nativeCreateDataStream(nativeService, reliable, ordered) : 7);
    }

    public int sendStreamMessage(int streamId, byte[] data) {
        return (int) (nativeService != 0 ? this.nativeSendStreamMessage(nativeService, streamId, data) : 7);
    }

    /**
     * The 7 returned when no engine exists is widened to a long.
     */
    public long addMedia(int uid, byte[] bytes, int flag, Object obj, int extraFlag) {
        return nativeService != 0 ? this.nativeAddMedia(nativeService, uid, bytes, flag, obj, extraFlag) : 7;
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return (int) (nativeService != 0 ? this.nativeEnableAudioVolumeIndication(nativeService, interval, smooth) : 7);
    }

    public int registerVideoFrameObserver(VideoFrameObserver observer, boolean render) {
        return (int) (nativeService != 0 ? this.nativeRegisterVideoFrameObserver(nativeService, observer, render) : 7);
    }

    public int switchCamera() {
        return (int) (nativeService != 0 ? nativeSwitchCamera(nativeService) : 7);
    }

    /**
     * The profile is sent as a string value; profile 1 becomes {"hm.api.set_channel_profile":"1"}.
     */
    public int setChannelProfile(int profile) {
        return setParameter("hm.api.set_channel_profile", Integer.toString(profile));
    }

    /**
     * The local view is addressed as uid 0 through the remote render-mode call.
     */
    public int setLocalRenderMode(int renderMode) {
        return setRemoteRenderMode(0, renderMode);
    }

    public int setVideoProfile(int profile, boolean swappedWidthAndHeight) {
        return (int) (nativeService != 0 ? nativeSetVideoProfile(nativeService, profile, swappedWidthAndHeight) : 7);
    }

    /**
     * A null canvas is accepted: it passes a null view with render mode 1, so the engine is still
     * called.
     */
    public int setupLocalVideo(VideoCanvas local) {
        int ret = 0;
        if (nativeService != 0) {
            if (local == null) {
                ret = nativeSetupVideoLocal(nativeService, null, 1);
            } else {
                ret = nativeSetupVideoLocal(nativeService, local.view, local.renderMode);
            }
        } else {
            ret = 7;
        }
        return ret;
    }

    /**
     * A null canvas returns 7, the same result as having no engine.
     */
    public int setupRemoteVideo(VideoCanvas remote) {
        return (int) (nativeService != 0 && remote != null ? nativeSetupVideoRemote(nativeService, remote.view, remote.renderMode, remote.uid, remote.mid) : 7);
    }

    public int setRemoteRenderMode(int uid, int renderMode) {
        return (int) (nativeService != 0 ? nativeSetRemoteRenderMode(nativeService, uid, renderMode) : 7);
    }

    /**
     * Locale.US keeps the formatted text independent of the device locale.
     */
    private static String formatString(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /**
     * Static, so it is shared across instances and outlives a single object; it is written by the
     * constructor and doDestroy and read by every wrapper.
     */
    private static long nativeService = 0;

    /**
     * Read and written only inside the synchronized create and destroy.
     */
    private static LeiaLiveService mInstance = null;
    /**
     * Set only after both libraries load; nothing resets it.
     */
    private static boolean isLibLoaded = false;

}
