/*
 * Wraps a native real-time audio and video engine behind one shared Java object. create loads two
 * native libraries, builds a single instance, and stores the native handle in a static field.
 * Nearly every instance method passes that handle to a matching native method and returns its int
 * result. When the handle is 0, before creation or after destroy, these methods return 7 without
 * calling native code. Engine events come back through an internal forwarding handler that relays
 * each one to the caller's CloudRtcHandler. Audio volume reports are instead posted to an event
 * thread that exists only between enterChannel and leaveChannel.
 */
package com.cysavan.cctalk.cloudrtc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;
import android.view.View;

import com.cysavan.cctalk.video.AudioFrameObserver;
import com.cysavan.cctalk.video.HisNetStat;
import com.cysavan.cctalk.video.ILocalFrameDataHandler;
import com.cysavan.cctalk.video.IRemoteFrameDataHandler;
import com.cysavan.cctalk.video.VideoCanvas;
import com.cysavan.cctalk.video.VideoCaptureExternal;
import com.cysavan.cctalk.video.VideoFrameObserver;

import java.util.Locale;

import org.zendavia.videoengine.ViEAndroidGLES20;

/**
 * Callers obtain the instance only through create, since the constructor is private, and release
 * it through destroy.
 */
public class CloudRtcService {

    private static final String TAG = "CloudRtcService";
    /**
     * The caller's handler, which every forwarded event goes to; it may be null, so each relay
     * checks it before calling.
     */
    private CloudRtcHandler mCloudRtcHandler;
    /**
     * The single shared instance; it is non-null only after create has loaded the libraries and
     * before destroy.
     */
    private static CloudRtcService mInstance;

    /**
     * Handler on mHandlerThread used to post audio volume callbacks; it is null outside an
     * enterChannel/leaveChannel span, and volume reports are dropped while it is null.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    /**
     * Set once both libraries load; it stays false after a failed load so that the next call tries
     * again.
     */
    private static boolean isLibLoaded = false;
    /**
     * Native engine handle shared by all instance methods; 0 means no engine exists, and methods
     * then return 7.
     */
    private static long nativeService = 0L;

    /**
     * Native code receives this.callback, the forwarding handler, not the caller's handler. Field
     * initializers run before this body, so that field is already set here.
     */
    private  CloudRtcService(Context context, String appid, boolean isTestEnvironment, CloudRtcHandler callback, int channelProfile, String[] channelServerIps, int channelServerPort) {
        mCloudRtcHandler = callback;
        nativeService = nativeInit(context, appid, isTestEnvironment, this.callback, channelProfile, channelServerIps, channelServerPort);
    }

    /**
     * Picks a TextureView when asked, otherwise a ViEAndroidGLES20 view; either is a View, the
     * type the setup methods hand to native code.
     */
    public static View CreateRendererView(Context context, boolean isUseTextureView) {
        if (isUseTextureView) {
            return new TextureView(context);
        }

	    return new ViEAndroidGLES20(context);
    }

    /**
     * When the libraries load, the first call builds the engine and later calls keep the existing
     * engine and only swap the handler. When loading fails, nothing is built and the current
     * instance, possibly null, is returned.
     */
    public static synchronized CloudRtcService create(Context context, String appid, boolean isTestEnvironment, CloudRtcHandler callback, int channelProfile, String[] channelServerIps, int channelServerPort) {
	    if (initializeNativeLibs()) {
	        if (mInstance == null) {
	            mInstance = new CloudRtcService(context, appid, isTestEnvironment, callback, channelProfile, channelServerIps, channelServerPort);
	        } else {
				// An existing native engine is kept, so the server IPs and port from this call do
				// not reach native code.
				mInstance.reInitialize(appid, isTestEnvironment, callback, channelProfile);
			}
	    }

	    // Null if the libraries never loaded and no instance was created before.
	    return mInstance;
    }

    private static String formatString(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    public static String getVersion() {
        // Reports "0" as the native version when the libraries cannot be loaded, so this never
        // calls a native method that has no library behind it.
        return  formatString("jniVersion:%s, nativeSdkVersion:%s", "2.1.2", !initializeNativeLibs() ? "0" : nativeGetVersion());
    }

    /**
     * Static and handle-free, but it does not load the libraries itself, so create or getVersion
     * must have loaded them first or the native call fails with UnsatisfiedLinkError.
     */
    public static int setUseMusicMode(boolean useMusicMode) {
        return nativeSetUseMusicMode(useMusicMode);
    }

    /**
     * Synchronized with create, so an instance cannot be built and torn down at the same time.
     */
    public static synchronized void destroy() {
        if (mInstance != null) {
            // Releases the native engine and zeroes the static handle, so later calls on a kept
            // reference return 7.
            mInstance.doDestroy();
            mInstance = null;
            System.gc();
        }
    }

    public int setParameter(String key, int value) {
        // Builds a one-key JSON object, for example key "a" and value 5 give {"a":5}, and returns
        // whatever setParameters returns.
        return setParameters(formatString("{\"%s\":%d}", key, value));
    }

    public int setParameter(String key, String value) {
        // Same as the int form but quotes the value, for example key "a" and value "b" give
        // {"a":"b"}.
        return setParameters(formatString("{\"%s\":\"%s\"}", key, value));
    }

    public int setLocalRenderMode(int mode) {
        // Local rendering is treated as the remote render mode for uid 0.
        return setRemoteRenderMode(0, mode);
    }

    /**
     * Also used by every setParameter overload and the volume and profile helpers, so they all
     * return 7 when there is no handle.
     */
    public int setParameters(String parameters) {
        if (nativeService != 0) {
            return nativeSetParameters(nativeService, parameters);
        }

        return 7;
    }

    public int enableLocalVideo(boolean enabled) {
        if (nativeService != 0) {
            return nativeEnableLocalVideo(nativeService, enabled);
        }

        return 7;
    }

    public int setRemoteRenderMode(int uid, int renderMode) {
        if (nativeService != 0) {
            return nativeSetRemoteRenderMode(nativeService, uid, renderMode);
        }

        return 7;
    }

    public int setPlaybackDeviceVolume(int volume) {
        if (nativeService != 0) {
            return nativeSetPlaybackDeviceVolume(nativeService, volume);
        }

        return 7;
    }

    public int muteLocalVideoStream(boolean mute) {
        if (nativeService != 0) {
            return nativeMuteLocalVideoStream(nativeService, mute);
        }

        return 7;
    }

    public int switchCamera() {
        if (nativeService != 0) {
            return nativeSwitchCamera(nativeService);
        }

        return 7;
    }

    public int enableVideo() {
        if (nativeService != 0) {
            return nativeEnableVideo(nativeService, true);
        }

        return 7;
    }

    public int disableVideo() {
        if (nativeService != 0) {
            return nativeEnableVideo(nativeService, false);
        }

        return 7;
    }

    /**
     * interval and smooth go to native code unchanged; the resulting reports reach the caller only
     * while the event handler exists, that is, after enterChannel.
     */
    public int enableAudioVolumeIndication(int interval, int smooth) {
        if (nativeService != 0) {
            return nativeEnableAudioVolumeIndication(nativeService, interval, smooth);
        }

        return 7;
    }

    public int muteLocalAudioStream(boolean mute) {
        if (nativeService != 0) {
            return nativeMuteLocalAudioStream(nativeService, mute);
        }

        return 7;
    }

    public int muteAllRemoteAudioStreams(boolean mute) {
        if (nativeService != 0) {
            return nativeMuteAllRemoteAudioStreams(nativeService, mute);
        }

        return 7;
    }

    public int sendDataAppendVideo(byte[] buffer) {
        if (nativeService != 0) {
            return nativeSendDataAppendVideo(nativeService, buffer);
        }

        return 7;
    }

    public int createDataStream(boolean reliable, boolean ordered) {
        if (nativeService != 0) {
            return nativeCreateDataStream(nativeService, reliable, ordered);
        }

        return 7;
    }

    public int sendStreamMessage(int streamId, byte[] data) {
        if (nativeService != 0) {
            return nativeSendStreamMessage(nativeService, streamId, data);
        }

        return 7;
    }

    public int setExternalCapture(VideoCaptureExternal capture) {
        if (nativeService != 0) {
            return nativeSetExternalCapture(nativeService, capture);
        }

        return 7;
    }

    public int stopPreview() {
        if (nativeService != 0) {
            return nativeStopPreview(nativeService);
        }

        return 7;
    }

    public int startPreview() {
        if (nativeService != 0) {
            return nativeStartPreview(nativeService);
        }

        return 7;
    }

    public int registerAudioFrameObserver(AudioFrameObserver observer) {
        if (nativeService != 0) {
            return nativeRegisterAudioFrameObserver(nativeService, observer);
        }

        return 7;
    }

    public int registerVideoFrameObserver(VideoFrameObserver observer, boolean isExternalRender) {
        if (nativeService != 0) {
            return nativeRegisterVideoFrameObserver(nativeService, observer, isExternalRender);
        }

        return 7;
    }

    public int setClientRole(int role, String permissionKey) {
        if (nativeService != 0) {
            return nativeSetClientRole(nativeService, role, permissionKey);
        }

        return 7;
    }

    public int muteAllRemoteVideoStreams(boolean mute) {
        if (nativeService != 0) {
            return nativeMuteAllRemoteVideoStreams(nativeService, mute);
        }

        return 7;
    }

    public int muteRemoteVideoStream(int uid, boolean mute) {
        if (nativeService != 0) {
            return nativeMuteRemoteVideoStream(nativeService, uid, mute);
        }

        return 7;
    }

    public int setDefaultMuteAllRemoteAudioStreams(boolean mute) {
        if (nativeService != 0) {
            return nativeSetDefaultMuteAllRemoteAudioStreams(nativeService, mute);
        }

        return 7;
    }

    public int adjustPlaybackSignalVolume(int level) {
        // Clamps to 0..400 before sending, for example -5 becomes 0 and 500 becomes 400.
        if (level < 0) {
            level = 0;
        }

        if (level > 400) {
            level = 400;
        }

        // Sent through setParameter, so it needs a live handle like the direct native calls.
        return setParameter("che.audio.playout.signal.volume", level);
    }

    public int adjustRecordingSignalVolume(int level) {
        if (level < 0) {
            level = 0;
        }

        if (level > 400) {
            level = 400;
        }

        // Same 0..400 clamp as playback, sent under the recording key.
        return setParameter("che.audio.record.signal.volume", level);
    }

    public int setChannelProfile(int profile) {
        return setParameter("rtc.api.set_channel_profile", profile);
    }

    public int muteRemoteAudioStream(int uid, boolean mute) {
        if (nativeService != 0) {
            return nativeMuteRemoteAudioStream(nativeService, uid, mute);
        }

        return 7;
    }

    public int getUplinkNetStatus(HisNetStat netStat) {
        if (nativeService != 0) {
            return nativeGetUplinkNetStatus(nativeService, netStat);
        }

        return 7;
    }

    public int setLoginServerIp(String[] loginServerIps, int loginServerPort) {
        if (nativeService != 0) {
            return nativeSetLoginServerIp(nativeService, loginServerIps, loginServerPort);
        }

        return 7;
    }

    public int setXmlFileAddress(String xmlFile) {
        if (nativeService != 0) {
            return nativeSetXmlFileAddress(nativeService, xmlFile);
        }

        return 7;
    }

    public int enterChannel(String key, String cname, String optionalInfo, int optionalUid) {
        // Event thread used to deliver audio volume callbacks
        if (this.mHandler == null) {
            this.mHandlerThread = new HandlerThread("rtc event");
            this.mHandlerThread.start();
            this.mHandler = new Handler(this.mHandlerThread.getLooper());
        }
        // The event thread is started even when the handle is 0, and it stays up until
        // leaveChannel.
        if (nativeService != 0) {
            return nativeEnterChannel(nativeService, key, cname, optionalInfo, optionalUid);
        }

        return 7;
    }

    public int setLogFile(String filePath) {
        return setParameter("rtc.log_file", filePath);
    }

    public int leaveChannel() {
        if (this.mHandler != null) {
            // Pending volume reports are discarded, and the field is cleared before quitting.
            // After this, onAudioVolumeIndication sees null and stops posting to a thread that is
            // shutting down.
            this.mHandler.removeCallbacksAndMessages(null);
            this.mHandler = null;
            this.mHandlerThread.quit();
        }

        if (nativeService != 0) {
            return nativeLeaveChannel(nativeService);
        }

        return 7;
    }

    public int setupLocalVideo(VideoCanvas local) {
        if (nativeService != 0) {

            if (local == null) {
                // A null canvas still reaches native code, with a null view and render mode 1.
                return nativeSetupVideoLocal(nativeService, null, 1);
            }

            return nativeSetupVideoLocal(nativeService, local.view, local.renderMode);
        }

        return 7;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        // Unlike setupLocalVideo, a null canvas here returns 7 without calling native code.
        if ((nativeService != 0) && (remote != null)) {
            return nativeSetupVideoRemote(nativeService, remote.view, remote.renderMode, remote.uid);
        }

        return 7;
    }

    public int setLocalFrameDataHandler(ILocalFrameDataHandler handler) {
        if (nativeService != 0) {
            return nativeSetLocalFrameDataHandler(nativeService, handler);
        }

        return 7;
    }

    public int setRemoteFrameDataHandler(IRemoteFrameDataHandler handler) {
        if (nativeService != 0) {
            return nativeSetRemoteFrameDataHandler(nativeService, handler);
        }

        return 7;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        if (nativeService != 0) {
            return nativeSetVideoProfile(nativeService, profile, swapWidthAndHeight);
        }

        return 7;
    }

    /**
     * Zeroing the handle after release means a second call skips nativeRelease.
     */
    private void doDestroy() {
        if (nativeService != 0) {
            nativeRelease(nativeService);
            nativeService = 0L;
        }
    }

    /**
     * Synchronized so concurrent callers cannot load the libraries twice. ijkffmpeg is loaded
     * before cloud_rtc-jni. A link error is only printed and reported as false.
     */
    private static synchronized boolean initializeNativeLibs() {
        if (!isLibLoaded) {
            try {
                System.loadLibrary("ijkffmpeg");
                System.loadLibrary("cloud_rtc-jni");
                isLibLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }

        return isLibLoaded;
    }

    /**
     * Handler given to native code at construction. It reads mCloudRtcHandler on every event, so a
     * handler swapped in by reInitialize takes effect without touching native code.
     */
    private CloudRtcHandler callback = new CloudRtcHandler() {

        @Override
        public void OnDebugCallback(int type, String component, int index, int data) {
            // Each relay drops the event when no caller handler is set.
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.OnDebugCallback(type, component, index, data);
            }
        }

        @Override
        public void onApiCallExecuted(String api, int error) {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onApiCallExecuted(api, error);
            }
        }

        @Override
        public void onAudioVolumeIndication(final AudioVolume[] speakers, final int speakerNumber, final int totalVolume) {
            // Reads the field once into a local, so the null check and the post use the same
            // Handler even if leaveChannel clears the field in between.
            final Handler handler = mHandler;
            if ((mCloudRtcHandler != null) && (handler != null)) {
                // Delivered later on the event thread rather than on the thread that raised it.
                // mCloudRtcHandler is read when the Runnable runs, so it is whichever handler is
                // current at that time.
                handler.post(new Runnable() {
                    public void run() {
                        mCloudRtcHandler.onAudioVolumeIndication(speakers, speakerNumber, totalVolume);
                    }
                });
            }

        }

        @Override
        public void onConnectionInterrupted() {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onConnectionInterrupted();
            }
        }

        @Override
        public void onConnectionLost() {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onConnectionLost();
            }
        }

        @Override
        public void onError(int error) {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onError(error);
            }
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onFirstLocalVideoFrame(width, height, elapsed);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onFirstRemoteVideoFrame(uid, width, height, elapsed);
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onLastMileQuality(int quality) {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onLastMileQuality(quality);
            }
        }

        @Override
        public void onLeaveChannel(RtcStats state) {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onLeaveChannel(state);
            }
        }

        @Override
        public void onLocalVideoStats(LocalVideoStats localState) {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onLocalVideoStats(localState);
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onRejoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats remoteState) {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onRemoteVideoStats(remoteState);
            }
        }

        @Override
        public void onRtcStats(RtcStats state) {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onRtcStats(state);
            }
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onStreamMessage(uid, streamId, data);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onUserMuteVideo(uid, muted);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onWarning(int warn) {
            if (mCloudRtcHandler != null) {
                mCloudRtcHandler.onWarning(warn);
            }
        }
    };

    /**
     * Only swaps the handler that the forwarding callback relays to; the native engine is left as
     * it is.
     */
    private void reInitialize(String appid, boolean isTestEnvironment, CloudRtcHandler callback, int channelProfile) {
    	mCloudRtcHandler = callback;
	}

	/**
	 * Instance natives take the handle as their first argument; the Java wrappers above supply the
	 * static nativeService.
	 */
	private native long nativeInit(Context context, String appid, boolean isTestEnvironment, CloudRtcHandler callback, int channelProfile, String[] channelServerIps, int channelServerPort);
    private native void nativeRelease(long nativeService);
    private native int nativeEnableLocalVideo(long nativeService, boolean enabled);
    private native int nativeSetupVideoLocal(long nativeService, View local, int renderMode);
    private native int nativeSetupVideoRemote(long nativeService, View remote, int renderMode, int uid);
    private native int nativeStartPreview(long nativeService);
    private native int nativeStopPreview(long nativeService);
    private native int nativeEnterChannel(long nativeService, String key, String cname, String optionalInfo, int optionalUid);
    private native int nativeLeaveChannel(long nativeService);
    private native int nativeSetPlaybackDeviceVolume(long nativeService, int volume);
    /**
     * These two natives are static and take no handle, so they work without an engine but still
     * need the libraries loaded.
     */
    private static native int nativeSetUseMusicMode(boolean useMusicMode);
    private static native String nativeGetVersion();
    private native int nativeSetParameters(long nativeService, String params);
    private native int nativeSetRemoteRenderMode(long nativeService, int uid, int renderMode);
    private native int nativeMuteLocalVideoStream(long nativeService, boolean mute);
    private native int nativeSwitchCamera(long nativeService);
    private native int nativeEnableVideo(long nativeService, boolean enabled);
    private native int nativeEnableAudioVolumeIndication(long nativeService, int interval, int smooth);
    private native int nativeSetLocalFrameDataHandler(long mServiceNativeHandle, ILocalFrameDataHandler handler);
    private native int nativeMuteLocalAudioStream(long nativeService, boolean mute);
    private native int nativeMuteAllRemoteAudioStreams(long nativeService, boolean mute);
    private native int nativeSendDataAppendVideo(long nativeService, byte[] data);
    private native int nativeCreateDataStream(long nativeService, boolean reliable, boolean ordered);
    private native int nativeSendStreamMessage(long nativeService, int streamId, byte[] data);
    private native int nativeSetExternalCapture(long nativeService, VideoCaptureExternal capture);
    private native int nativeRegisterAudioFrameObserver(long nativeService, AudioFrameObserver observer);
    private native int nativeRegisterVideoFrameObserver(long nativeService, VideoFrameObserver observer, boolean isExternalRender);
    private native int nativeSetClientRole(long nativeService, int role, String permissionKey);
    private native int nativeMuteAllRemoteVideoStreams(long nativeService, boolean mute);
    private native int nativeMuteRemoteVideoStream(long nativeService, int uid, boolean mute);
    private native int nativeSetDefaultMuteAllRemoteAudioStreams(long nativeService, boolean mute);
    private native int nativeMuteRemoteAudioStream(long nativeService, int uid, boolean mute);
    private native int nativeGetUplinkNetStatus(long nativeService, HisNetStat netStat);
    private native int nativeSetLoginServerIp(long nativeService, String[] loginServerIps, int loginServerPort);
    private native int nativeSetXmlFileAddress(long nativeService, String xmlFile);
    private native int nativeSetRemoteFrameDataHandler(long mServiceNativeHandle, IRemoteFrameDataHandler handler);
    private native int nativeSetVideoProfile(long mServiceNativeHandle, int profile, boolean swapWidthAndHeight);
}
