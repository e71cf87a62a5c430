/*
 * Manages one live push session by tying a LivePushEngine to whichever camera engine is active.
 * init creates the push engine. The register methods fill HiPlugin's camera list. startPreview or
 * a switchCamera overload then opens a camera onto the push engine's SurfaceTexture, and destroy
 * tears everything down. Each NV21 frame from the open camera goes through mFrameListener, which
 * adds mirror and rotation settings and feeds it to the push engine. Camera state (mCameraEngine,
 * cameraErrorCode) is shared between the switch methods, closeCamera, destroy and the camera's
 * onError callback.
 */
package com.cysavan.mediaengine.livepush;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.api.AbstractLivePushEngine;
import com.cysavan.mediaengine.api.ICameraEngine;
import com.cysavan.mediaengine.engines.A922CameraEngine;
import com.cysavan.mediaengine.engines.A928USBCameraEngine;
import com.cysavan.mediaengine.engines.F400USBCameraEngine;
import com.cysavan.mediaengine.engines.HiPlugin;
import com.cysavan.mediaengine.engines.NativeCameraEngine;
import com.cysavan.mediaengine.engines.USBCameraEngine;
import com.cysavan.mediaengine.entity.EngineConfigInfo;
import com.cysavan.mediaengine.entity.LivePushMediaConfig;
import com.cysavan.mediaengine.entity.RtmpUrlData;
import com.cysavan.publiclib.utils.DeviceUtil;

public class LivePushManager {

    private String TAG = "LivePusherManager";

    private Context mContext;
    private LivePushEngine mLivePushEngine;
    private ICameraEngine mCameraEngine;
    private View mSurfaceView;

    /**
     * Set to the negated result of openCamera in switchCamera(int), overwritten by the camera's
     * onError code, and reset to 0 by closeCamera.
     */
    private int cameraErrorCode; //相机错误码
    /**
     * Changed by CreateRendererView; registerCamera and registerUSBCamera read it to choose
     * landscape (true) or portrait (false) orientation.
     */
    private boolean isGlasses = MediaEngineConstant.IS_G200;
    private boolean isShowFloatWindow = false;
    private long mLivePusherStartTime; //开始直播的系统时间
    private LivePushMediaConfig mLivePusherMediaConfig;
    /**
     * Static, so its value outlives any one session until destroy resets it to false.
     */
    public static boolean sPassivePushMode = false;
    //视频帧回调
    private ICameraEngine.OnNewFrameListener mFrameListener = new ICameraEngine.OnNewFrameListener() {

        // Does nothing once mCameraEngine has been cleared, so late frames after closeCamera or
        // destroy are dropped.
        @Override
        public void onNewFrame(byte[] data, int width, int height, int rotation) {

            if (mCameraEngine == null) {
                return;
            }
            // Front cameras are mirrored and all others are not; the check runs per frame, so it
            // follows camera switches.
            int mirror = mCameraEngine.isFrontCamera() ? MediaEngineConstant.MirrorMode
                    .VIDEO_MIRROR_MODE_ENABLED : MediaEngineConstant.MirrorMode.VIDEO_MIRROR_MODE_DISABLED;
            /**
             * USB摄像头和A922摄像头固定使用270度旋转
             */
            int rota = (mCameraEngine instanceof USBCameraEngine || mCameraEngine instanceof A922CameraEngine)
                    ? 270 : rotation;
            if (mLivePushEngine != null) {
                // The frame is stamped with the wall-clock time at delivery, not a capture time
                // from the camera.
                mLivePushEngine.inputVideoFrame(data, data.length, width, height, rota,
                        MediaEngineConstant.VideoFMT.VIDEO_FMT_NV21, mirror, System.currentTimeMillis());
            }

        }

        @Override
        public void onTextureFrame(SurfaceTexture surface, float[] mtx, int texId, int width, int height) {
        }

        @Override
        public void onError(int code) {
            // Only records and logs the code; a later switchCamera(int) or closeCamera overwrites
            // it.
            cameraErrorCode = code;
            XLog.e(TAG, "cameraErrorCode:%d", cameraErrorCode);
        }

    };

    //创建单例模式引擎管理类
    private LivePushManager() {

    }

    public static class SingleTonHolder {
        /**
         * JVM class initialization builds this instance once, on the first getInstance call.
         */
        private static final LivePushManager singleTonInstance = new LivePushManager();

        public static LivePushManager getSingleTonInstance() {
            return singleTonInstance;
        }
    }

    public static LivePushManager getInstance() {
        return SingleTonHolder.getSingleTonInstance();
    }

    /**
     * 创建视图层
     */
    public View CreateRendererView(Context context, boolean isGlasses) {
        // Stored even when no push engine exists yet, so later camera registrations still pick it
        // up while the returned view is null.
        this.isGlasses = isGlasses;

        View view = null;

        if (mLivePushEngine != null) {
            view = mLivePushEngine.CreateRendererView(context, isGlasses);
        }

        return view;
    }

    public void closeCamera() {

        mLivePushEngine.stopInputVideoFrame();

        if (mCameraEngine != null) {
            mCameraEngine.closeCamera();
            // The listener is removed so this engine no longer feeds frames to the push engine
            // once it is dropped.
            mCameraEngine.setOnNewFrameListener(null);
            mCameraEngine = null;
        }

        cameraErrorCode = 0;
    }

    public void destroy(boolean isStopPush) {
        XLog.i(TAG, "destroy");
        if (mLivePushEngine != null) {
            mLivePushEngine.destroy(isStopPush);
            mLivePushEngine = null;
        }

        if (mCameraEngine != null) {
            // The camera is closed only if still in use. The HiPlugin list and all references are
            // cleared either way, so cameras must be registered again after this.
            if (mCameraEngine.inUse()) {
                mCameraEngine.closeCamera();
            }
        }
        HiPlugin.getInstance().clearCamera();
        mCameraEngine = null;

        mSurfaceView = null;

        sPassivePushMode = false;
    }

    public ICameraEngine getCameraEngine() {
        return mCameraEngine;
    }

    public int getCameraErrorCode() {
        return cameraErrorCode;
    }

    public LivePushMediaConfig getLivePusherMediaConfig() {
        return mLivePusherMediaConfig;
    }

    public LivePushEngine getLivePushEngine() {
        return mLivePushEngine;
    }

    public long getLivePusherStartTime() {
        return mLivePusherStartTime;
    }

    /**
     * 获取实体URL数据结构
     */
    public RtmpUrlData getRtmpUrlData() {
        if (mLivePushEngine != null) {
            return mLivePushEngine.getRtmpUrlData();
        } else {
            XLog.i(TAG, "getRtmpUrlData mLivePushEngine == null");
            return null;
        }
    }

    public View getSurfaceView() {
        return mSurfaceView;
    }

    public void init(Context context, EngineConfigInfo engineConfigInfo) {
        XLog.i(TAG, "init");
        this.mContext = context;
        // Runs only when no engine exists. A second init with a new config keeps the old engine
        // until destroy nulls it.
        if (mLivePushEngine == null) {
            mLivePushEngine = new LivePushEngine(context);
            mLivePushEngine.init(engineConfigInfo);
        }
    }

    public boolean isInPush() {
        if (mLivePushEngine != null) {
            XLog.i(TAG, "isPushStreaming");
            return mLivePushEngine.isPushStreaming();
        } else {
            return false;
        }
    }

    public void registerCamera(A922CameraEngine.ScannerA922Callback callback) {
        HiPlugin.getInstance().clearCamera();

        if (!isGlasses) {
            // Without glasses, a NativeCameraEngine built with false is registered before the one
            // built with true; with glasses only the true one is registered.
            ICameraEngine icameraEngine = new NativeCameraEngine(mContext, false);
            icameraEngine.setOrientation(MediaEngineConstant.ScreenOrientation.PORTRAIT);

            HiPlugin.getInstance().registerCamera(icameraEngine);
        }

        ICameraEngine icameraEngine = new NativeCameraEngine(mContext, true);
        if (isGlasses) {
            icameraEngine.setOrientation(MediaEngineConstant.ScreenOrientation.LANDSCAPE);
        } else {
            icameraEngine.setOrientation(MediaEngineConstant.ScreenOrientation.PORTRAIT);
        }

        HiPlugin.getInstance().registerCamera(icameraEngine);


        // A922 scanning starts only when a callback is supplied.
        if (callback != null) {
            A922CameraEngine.startScan(callback);
        }
    }

    public void registerUSBCamera() {
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        // No USB service means no USB cameras are registered, and this returns quietly.
        if (usbManager == null) {
            return;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            // Only devices DeviceUtil reports as UVC are registered; others are skipped.
            if (DeviceUtil.isUVC(device)) {
                registerUSBCamera(device);
            }
        }
    }

    public void registerUSBCamera(UsbDevice device) {
        ICameraEngine icameraEngine;
        String device_name = DeviceUtil.usbDeviceName(device);
        // F400 is checked before A928, so a name containing both gets the F400 engine; any other
        // name falls back to USBCameraEngine.
        if(device_name.contains(MediaEngineConstant.USB_PRODUCT_F400)){
            icameraEngine = new F400USBCameraEngine(mContext, device);
        }else if (device_name.contains(MediaEngineConstant.USB_PRODUCT_A928)) {
            icameraEngine = new A928USBCameraEngine(mContext, device);
        } else {
            icameraEngine = new USBCameraEngine(mContext, device);
        }

        if (isGlasses) {
            icameraEngine.setOrientation(MediaEngineConstant.ScreenOrientation.LANDSCAPE);
        } else {
            icameraEngine.setOrientation(MediaEngineConstant.ScreenOrientation.PORTRAIT);
        }

        // USB engines go through registerCameraAtHead, while native engines use registerCamera.
        HiPlugin.getInstance().registerCameraAtHead(icameraEngine);
    }

    public boolean report() {
        if (mLivePushEngine != null) {
            return mLivePushEngine.reportPushStreamingStatus();
        } else {
            return false;
        }
    }

    public void reverseCamera(int idx) {

        if (mCameraEngine != null) {
            mCameraEngine.closeCamera();
        }

        // Passes false, whereas switchCamera(int) passes true to nextCameraEngine.
        mCameraEngine = HiPlugin.getInstance().nextCameraEngine(false);
        mCameraEngine.setOnNewFrameListener(mFrameListener);
        mCameraEngine.openCamera(idx, mLivePushEngine.getSurfaceContext().getSurfaceTexture());
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setLivePusherMediaConfig(LivePushMediaConfig mediaConfig) {
        // Kept even with no engine, but init does not pass this stored config to a newly created
        // engine.
        mLivePusherMediaConfig = mediaConfig;
        if (mLivePushEngine != null) {
            mLivePushEngine.setMediaConfig(mediaConfig);
        }
    }

    public void setLivePusherStartTime(long time) {
        this.mLivePusherStartTime = time;
    }

    /**
     * RTMP 数据设置
     */
    public void setRtmpData(RtmpUrlData rtmpUrlData) {
        if (mLivePushEngine != null) {
            mLivePushEngine.setRtmpData(rtmpUrlData);
        } else {
            XLog.i(TAG, "setRtmpData mLivePushEngine == null");
        }
    }

    public void setShowFloatWindow(boolean showFloatWindow) {
        isShowFloatWindow = showFloatWindow;
    }

    private boolean isStartPushing = false;

    public boolean isStartPushing() {
        return isStartPushing;
    }

    public void setStartPushing(boolean startPushing) {
        isStartPushing = startPushing;
    }

    public void setSurfaceView(View surfaceView) {
        this.mSurfaceView = surfaceView;
    }

    public void startPreview(int idx) {
        // A null context is only logged; preview still proceeds.
        if (mContext == null) {
            XLog.i(TAG, "startPreview mContext==null");
        }
        if (mLivePushEngine != null) {
            // The camera is switched and opened before the engine's preview starts.
            switchCamera(idx);
            mLivePushEngine.startPreview();
        }
    }

    public int startPush() {
        if (mLivePushEngine != null) {
            return mLivePushEngine.startPush();
        } else {
            return -1;
        }
    }

    public void stopPush(boolean isReport) {
        if (mLivePushEngine != null) {
            mLivePushEngine.stopPush(isReport);
        }
    }

    public void switchCamera(int idx) {

        // The current camera is closed and detached first; the engine chosen here replaces it
        // even when it is null.
        if (mCameraEngine != null) {
            if (mCameraEngine.inUse()) {
                mCameraEngine.closeCamera();
            }
            mCameraEngine.setOnNewFrameListener(null);
        }
        mCameraEngine = HiPlugin.getInstance().nextCameraEngine(true);
        if (mCameraEngine != null) {
            // An engine returned while still in use is closed first, so openCamera starts it
            // afresh.
            if (mCameraEngine.inUse()) {
                mCameraEngine.closeCamera();
            }
            mCameraEngine.setOnNewFrameListener(mFrameListener);
            // The open result is negated, e.g. a return of -2 stores 2 and a return of 0 stores 0.
            cameraErrorCode = -mCameraEngine.openCamera(idx, mLivePushEngine.getSurfaceContext().getSurfaceTexture());
        }
    }

    /**
     * The compiler picks this overload over the ICameraEngine one when the argument's static type
     * is NativeCameraEngine. Unlike switchCamera(int), the old engine is not checked with inUse,
     * its listener is not removed, and the open result is not stored.
     */
    public void switchCamera(int idx, NativeCameraEngine icameraEngine) {

        if (mCameraEngine != null) {
            mCameraEngine.closeCamera();
        }

        mCameraEngine = icameraEngine;
        mCameraEngine.setOnNewFrameListener(mFrameListener);
        mCameraEngine.openCamera(idx, mLivePushEngine.getSurfaceContext().getSurfaceTexture());
    }

    public void switchCamera(int idx, ICameraEngine icameraEngine) {

        if (mCameraEngine != null) {
            mCameraEngine.closeCamera();
        }

        mCameraEngine = icameraEngine;
        mCameraEngine.setOnNewFrameListener(mFrameListener);
        mCameraEngine.openCamera(idx, mLivePushEngine.getSurfaceContext().getSurfaceTexture());
    }

    public void unRegisterUSBCamera(UsbDevice device) {
        HiPlugin.getInstance().unRegisterUSBCamera(device);
    }

}
