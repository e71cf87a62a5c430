/*
 * Process-wide singleton that ties one LivePushEngine to the device cameras for a live push
 * session. init builds the engine once. startPreview then registers CameraEngine objects with
 * HiPlugin, opens one onto the engine's surface texture, sets its orientation and starts the
 * engine preview. Frames from whichever camera is open reach the engine through one shared frame
 * listener, tagged with the camera's facing. Push calls forward to the engine and return a
 * fallback when it is absent, while destroy releases the engine and cameras so a later init and
 * startPreview start afresh.
 */
package com.cysavan.hisrtcengine.leialive;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.miriren.common.utils.XLog;
import com.cysavan.hisrtcengine.leialive.entity.EngineConfigInfo;
import com.cysavan.hisrtcengine.leialive.entity.RtmpUrlData;
import com.cysavan.publiclib.mediaEngine.CameraEngine;
import com.cysavan.publiclib.mediaEngine.HiPlugin;
import com.cysavan.publiclib.mediaEngine.interfaces.ICameraEngine;

public class LivePushManager {
    private String TAG = "LivePusherManager";
    /**
     * Java initialises this holder on the first getInstance call, so the single instance is
     * created lazily and only once.
     */
    public static class SingleTonHolder {
        private static final LivePushManager singleTonInstance = new LivePushManager();
    }
    private Context mContext;
    private LivePushEngine mLivePushEngine;
    private View mSurfaceView;
    private long mLivePusherStartTime; // 推流引擎的开始时间。

    /**
     * Camera currently feeding frames, chosen through HiPlugin or passed in to
     * switchCamera(CameraEngine).
     */
    private ICameraEngine mCameraEngine;
    private ICameraEngine backCamera; // 后置相机
    private ICameraEngine frontCamera;// 前置相机

    /**
     * Set by CreateRendererView; when true no back camera is registered and the camera orientation
     * is 0 instead of 1.
     */
    private boolean isGlasses;
    /**
     * Last error reported by the frame listener; reset to 0 when switchCamera() or closeCamera
     * runs.
     */
    private int cameraErrorCode = 0;

    /**
     * Static, so shared by every caller; destroy resets it to false.
     */
    public static boolean sPassivePushMode = false;

    public void setShowFloatWindow(boolean showFloatWindow) {
        isShowFloatWindow = showFloatWindow;
    }

    private boolean isShowFloatWindow = false;

    public static LivePushManager getInstance() {
        return SingleTonHolder.singleTonInstance;
    }

    private LivePushManager() {
    }


    /**
     * 初始化推流引擎
     *
     * @param context
     */
    public void init(Context context, EngineConfigInfo configInfo) {
        XLog.i(TAG, "init");
        this.mContext = context;
        // The engine is built only on the first call after construction or destroy; later calls
        // only replace the context and ignore configInfo.
        if (null == mLivePushEngine) {
            mLivePushEngine = new LivePushEngine(context);
            // Without a config, a default EngineConfigInfo is built and its app secret set before
            // the engine is initialised.
            if (configInfo == null) {
                configInfo = new EngineConfigInfo();
                configInfo.setAppSecret("");
            }
            mLivePushEngine.init(configInfo);
        }
    }

    public void setSurfaceView(View surfaceView) {
        this.mSurfaceView = surfaceView;
    }


    public RtmpUrlData getRtmpUrlData() {
        if (mLivePushEngine!=null){
            return mLivePushEngine.getRtmpUrlData();
        }
        Log.i(TAG, "getRtmpUrlData mLivePushEngine == null" );
        return  null;

    }


    public LivePushEngine getLivePushEngine() {
        return mLivePushEngine;
    }

    public View getSurfaceView() {
        return mSurfaceView;
    }

    public long getLivePusherStartTime() {
        return mLivePusherStartTime;
    }

    public void setLivePusherStartTime(long mLivePusherStartTime) {
        this.mLivePusherStartTime = mLivePusherStartTime;
    }

    public boolean isStartPushing() {
        return isStartPushing;
    }

    public void setStartPushing(boolean startPushing) {
        isStartPushing = startPushing;
    }

    private boolean isStartPushing = false;

    // region 推流

    /**
     * 摄像头预览
     */
    public void startPreview() {
        if (null == mContext) {
            XLog.i(TAG, "startPreview mContext==null");
        }
        // Order matters: cameras must be registered with HiPlugin before switchCamera can pick
        // one, and orientation applies to the camera switchCamera just opened.
        if (null != mLivePushEngine) {
            registerCamera();
            switchCamera();
            setOrientation();
            mLivePushEngine.startPreview();
        }

    }


    /**
     * 开始推流
     */
    public int startPush() {
        if (null != mLivePushEngine) {
            // Returns the engine's own result, or -1 when init has not run or destroy has cleared
            // the engine.
            return mLivePushEngine.startPush();
        } else {
            return -1;
        }
    }


    /**
     * 停止推流
     */
    public void stopPush(boolean enabled) {
        if (null != mLivePushEngine) {
            mLivePushEngine.stopPush(enabled);
        }
    }

    /**
     * 创建渲染视图
     */

    public View CreateRendererView(Context mContext, boolean isglass) {
        // The flag is stored even when no engine exists, so it still shapes later camera
        // registration and orientation.
        isGlasses = isglass;
        if (mLivePushEngine != null) {
            return mLivePushEngine.CreateRendererView(mContext, isGlasses);
        }
        return null;
    }


    // endregion

    public boolean report() {
        if (null != mLivePushEngine) {
            return mLivePushEngine.reportPushStreamingStatus();
        }
        return false;
    }

    public boolean isInPush() {
        if (null != mLivePushEngine) {
            Log.i(TAG, "isPushStreaming");
            return mLivePushEngine.isPushStreaming();
        }
        return false;
    }


    // region 被动推流

    public void setRtmpData(RtmpUrlData mRtmpData) {
        if (mLivePushEngine != null){
            mLivePushEngine.setRtmpUrlData(mRtmpData);
        }else {
            Log.i(TAG, "setRtmpData mLivePushEngine == null" );
        }

    }

    /**
     * 销毁推流引擎并关闭相机
     */
    public void destroy(boolean waitForBye) {
        Log.i(TAG, "destroy");
        if (null != mLivePushEngine) {
            mLivePushEngine.destroy(waitForBye);
            mLivePushEngine = null;
        }

        // Each camera is closed only if in use, then HiPlugin's registry is cleared and references
        // nulled so the next startPreview creates and registers new CameraEngine objects.
        if (mCameraEngine != null && mCameraEngine.inUse()) {
            mCameraEngine.closeCamera();
        }
        if (backCamera != null && backCamera.inUse()) {
            backCamera.closeCamera();
        }
        if (frontCamera != null && frontCamera.inUse()) {
            frontCamera.closeCamera();
        }
        HiPlugin.getInstance().clearCamera();
        backCamera = null;
        frontCamera = null;
        mCameraEngine = null;
        mSurfaceView = null;
        sPassivePushMode = false;
    }

    /**
     * 获取当前的相机模块
     */
    public ICameraEngine getCameraEngine() {
        return mCameraEngine;
    }

    public void playNotificationSound(Context context) {
    }

    public void setContext(Context context) {
        this.mContext = context;

    }

    private void setOrientation() {
        if (mCameraEngine ==null){
            return;
        }
        // Non-glasses devices get orientation 1 and glasses get 0; what these values mean rests
        // with ICameraEngine.
        if (!isGlasses) {
            // 固定为竖屏
            mCameraEngine.setOrientation(1);
        } else {
            mCameraEngine.setOrientation(0);
        }
    }


    // endregion

    private ICameraEngine.OnNewFrameListener mFrameListener = new ICameraEngine.OnNewFrameListener() {
        // Single listener shared by all cameras; the engine receives each frame with its length,
        // size and rotation, a fixed 1, a back-camera flag of 1 or 0, and the current wall-clock
        // time in milliseconds.
        @Override
        public void onNewFrame(byte[] frame, int width, int height, int rotation) {
            if (null != mCameraEngine) {
                // Facing is read from whichever camera is current when the frame arrives.
                boolean isBackCamera = !mCameraEngine.isFrontCamera();
                if (null != mLivePushEngine) {
                    mLivePushEngine.inputVideoFrame(frame, frame.length, width, height, rotation, 1, isBackCamera ? 1 : 0, System.currentTimeMillis());
                }
            }
        }

        @Override
        public void onError(int error) {
            // Errors are only recorded and logged; the camera and preview keep running.
            cameraErrorCode = error;
            XLog.e(TAG, "cameraErrorCode:%d", cameraErrorCode);
        }
    };


    public void switchCamera() {
        cameraErrorCode = 0;
        // Any camera still open is closed before reopening, so a second call does not open it
        // twice; the current one is closed and detached before the next is chosen.
        if (mCameraEngine != null) {
            if (mCameraEngine.inUse()) {
                mCameraEngine.closeCamera();
            }
            mCameraEngine.setOnNewFrameListener(null);
        }
        // The true argument here differs from the false in reverseCamera; which camera comes next
        // is decided inside HiPlugin.
        mCameraEngine = HiPlugin.getInstance().nextCameraEngine(true);
        if (mCameraEngine != null) {
            if (mCameraEngine.inUse()) {
                mCameraEngine.closeCamera();
            }
            mCameraEngine.setOnNewFrameListener(mFrameListener);
            // The engine's surface context must exist by now, as its surface texture is handed to
            // the camera.
            mCameraEngine.openCamera(false, mLivePushEngine.getSurfaceContext().getSurfaceTexture());
        }
    }

    public void closeCamera() {
        // Engine frame input stops before the camera closes; the reference is dropped so the next
        // switchCamera() asks HiPlugin for a camera anew.
        mLivePushEngine.stopInputVideoFrame();
        if (mCameraEngine != null) {
            mCameraEngine.closeCamera();
            mCameraEngine.setOnNewFrameListener(null);
            mCameraEngine = null;
        }
        cameraErrorCode = 0;
    }

    private void registerCamera() {
        // Glasses register only a front camera; each camera is created once and reused until
        // destroy nulls it.
        if (backCamera == null && !isGlasses) {
            backCamera = new CameraEngine(mContext, false);
            HiPlugin.getInstance().registerCamera(backCamera);
        }
        if (frontCamera == null) {
            frontCamera = new CameraEngine(mContext, true);
            HiPlugin.getInstance().registerCamera(frontCamera);
        }
    }


    // 反转摄像头
    public void reverseCamera() {
        if (mCameraEngine != null) {
            mCameraEngine.closeCamera();
        }

        registerCamera();
        // Unlike switchCamera(), the previous camera keeps its frame listener and HiPlugin is
        // asked with false.
        mCameraEngine = HiPlugin.getInstance().nextCameraEngine(false);

        mCameraEngine.setOnNewFrameListener(mFrameListener);
        mCameraEngine.openCamera(false, mLivePushEngine.getSurfaceContext().getSurfaceTexture());
        setOrientation();
    }

    /**
     * Uses the given camera directly instead of asking HiPlugin, and sets no orientation.
     */
    public void switchCamera(CameraEngine cameraEngine) {
        if (mCameraEngine != null) {
            mCameraEngine.closeCamera();
        }
        mCameraEngine = cameraEngine;
        mCameraEngine.setOnNewFrameListener(mFrameListener);
        mCameraEngine.openCamera(false, mLivePushEngine.getSurfaceContext().getSurfaceTexture());
    }


}
