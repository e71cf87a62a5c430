/*
 * Process-wide singleton that joins one channel-based media engine with whichever camera engine is
 * active, and builds a new VSlamEngine on each channel entry. setContext and setMediaEngine come
 * first. enterChannel then subscribes to the frame and quality streams, and leaveChannel releases
 * SLAM and clears those subscriptions. Every camera engine opened here reports to the shared
 * mFrameListener. It feeds each raw frame to SLAM and then to the media engine with the current
 * SLAM info. Snapshot and quality requests are one-shot: a stored callback is used up and cleared
 * by the next matching stream item.
 */
package com.cysavan.mediaengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.Log;

import com.cysavan.mediaengine.api.ICameraEngine;
import com.cysavan.mediaengine.api.IMediaEngine;
import com.cysavan.mediaengine.engines.A922CameraEngine;
import com.cysavan.mediaengine.engines.A928USBCameraEngine;
import com.cysavan.mediaengine.engines.F400USBCameraEngine;
import com.cysavan.mediaengine.engines.HiPlugin;
import com.cysavan.mediaengine.engines.NativeCameraEngine;
import com.cysavan.mediaengine.engines.ScreenCaptureEngine;
import com.cysavan.mediaengine.entity.MediaQualityData;
import com.cysavan.mediaengine.entity.SlamMarkNotify;
import com.cysavan.mediaengine.utils.YUVUtil;
import com.cysavan.mediaengine.vslam.VSlamEngine;
import com.miriren.common.utils.XLog;
import com.cysavan.publiclib.toast.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;

public class MediaEngineHolder {

    private Context mContext;
    private IMediaEngine mediaEngine;
    private ICameraEngine cameraEngine;
    private VSlamEngine vSlamEngine;
    /**
     * Holds the frame and quality subscriptions made in enterChannel; leaveChannel uses clear
     * rather than dispose, so the same container can take new subscriptions on the next entry.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * User id whose next decoded frame fulfils a pending snapshot request.
     */
    private String snapshotId;
    /**
     * Zero means no error; mFrameListener.onError sets it, while openCamera, closeCamera and
     * destroy reset it to zero.
     */
    private int cameraErrorCode = 0;

    private final String TAG = getClass().getSimpleName();

    private MediaEngineHolder() {
    }

    /**
     * The nested holder class is initialized only when getInstance first reads INSTANCE, so the
     * singleton is created lazily and safely across threads by class loading.
     */
    private static class SingletonHolder {
        static final MediaEngineHolder INSTANCE = new MediaEngineHolder();
    }

    public static MediaEngineHolder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public int getCameraErrorCode() {
        return cameraErrorCode;
    }

    public void setCameraErrorCode(int cameraErrorCode) {
        this.cameraErrorCode = cameraErrorCode;
    }

    public void setMediaEngine(IMediaEngine mediaEngine) {
        this.mediaEngine = mediaEngine;
    }

    public IMediaEngine getMediaEngine() {
        return mediaEngine;
    }

    public ICameraEngine getCameraEngine() {
        return cameraEngine;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * setMediaEngine and setContext must be called before this, since mediaEngine and mContext are
     * used without null checks. A new VSlamEngine is made on every entry, keeping its AR scenes
     * under dataPath; leaveChannel releases it.
     */
    public void enterChannel(String userId, String channelId, int qualityLevel, boolean enableCBR, String dataPath,
                             IMediaEngine.ChannelStatusListener channelStatusListener,
                             IMediaEngine.ChannelVolumeListener channelVolumeListener,
                             A922CameraEngine.ScannerA922Callback callback) {
        vSlamEngine = new VSlamEngine(mContext, dataPath);

        if (channelStatusListener != null) {
            mediaEngine.setChannelStatusListener(channelStatusListener);
        }
        if (channelVolumeListener != null) {
            mediaEngine.setChannelVolumeListener(channelVolumeListener);
        }
        if (callback != null) {
            A922CameraEngine.startScan(callback);
        }
        mediaEngine.enterChannel(userId, channelId, qualityLevel, enableCBR);
        // Frames from every user pass here, but only one whose userId equals snapshotId is
        // converted, so a request for a user who sends no frames stays pending.
        compositeDisposable.add(mediaEngine.listenFrameData()
                .subscribe(frame -> {
                    if (snapshotCallback != null && frame.getUserId() != null && frame.getUserId().equals(snapshotId)) {
                        Bitmap bitmap = YUVUtil.yuv420spToBitmap(frame.getData(), frame.getWidth(), frame.getHeight());
                        // The callback owns the bitmap and saves it where it needs.
                        SnapshotCallback snapshot = snapshotCallback;
                        // Clearing the field before the call makes the request one-shot, and later
                        // frames from that user are ignored until snapshot is called again.
                        snapshotCallback = null;
                        snapshot.snapshot(bitmap);
                    }
                }, e -> XLog.e(TAG, "exception" + e.getLocalizedMessage())));
        compositeDisposable.add(mediaEngine.listenQualityData()
                .subscribe(data -> {
                    // Like snapshots, a quality request is answered by the first item only and
                    // then cleared.
                    if (qualityCallback != null) {
                        qualityCallback.Quality(data);
                        qualityCallback = null;
                    }
                }, e -> XLog.e(TAG, "exception" + e.getLocalizedMessage())));
    }

    /**
     * enterChannel must have run first, since vSlamEngine and mediaEngine are used directly;
     * isLeave decides whether the A922 scan started on entry is stopped too.
     */
    public void leaveChannel(boolean isLeave) {
        vSlamEngine.release();
        if (isLeave) {
            A922CameraEngine.stopScan();
        }
        HiPlugin.getInstance().clearCamera();
        mediaEngine.leaveChannel();
        compositeDisposable.clear();
    }

    /**
     * The camera engine is closed and dropped only when it reports itself in use; the error code
     * is reset either way.
     */
    public void destroy() {
        if (mediaEngine != null) {
            mediaEngine.destroy();
            mediaEngine = null;
        }
        if (cameraEngine != null && cameraEngine.inUse()) {
            cameraEngine.closeCamera();
            cameraEngine.setOnNewFrameListener(null);
            cameraEngine = null;
        }
        HiPlugin.getInstance().clearCamera();
        cameraErrorCode = 0;
    }

    /**
     * If HiPlugin has no engine to give, this only logs, and the media engine's video input is not
     * started.
     */
    public void openCamera(int qualityLevel) {
        cameraErrorCode = 0;
        // switch camera
        cameraEngine = HiPlugin.getInstance().nextCameraEngine(true);
        if (cameraEngine == null) {
            Log.e("MediaEngineHolder", "openCamera cameraEngine == null");
        } else {
            // The listener is attached before opening, so frames delivered as soon as the camera
            // opens already reach it.
            cameraEngine.setOnNewFrameListener(mFrameListener);
            cameraEngine.openCamera(qualityLevel, mediaEngine.getSurfaceTexture());
            mediaEngine.startInputVideoFrame();
        }

    }

    public void closeCamera() {
        // Video input to the media engine is stopped before the camera is closed and its listener
        // detached.
        mediaEngine.stopInputVideoFrame();
        if (cameraEngine != null) {
            cameraEngine.closeCamera();
            cameraEngine.setOnNewFrameListener(null);
            cameraEngine = null;
        }
        cameraErrorCode = 0;
    }

    /**
     * Unlike openCamera, this leaves the media engine's video input as it is and asks HiPlugin for
     * the next engine with false instead of true.
     */
    public void reverseCamera(int qualityLevel) {
        if (cameraEngine != null)
            cameraEngine.closeCamera();

        cameraEngine = HiPlugin.getInstance().nextCameraEngine(false);
        cameraEngine.setOnNewFrameListener(mFrameListener);
        cameraEngine.openCamera(qualityLevel, mediaEngine.getSurfaceTexture());
    }

    /**
     * Any current engine is closed first, then the supplied one takes its place and draws onto the
     * media engine's surface texture.
     */
    public void openCamera(int qualityLevel, ICameraEngine cameraEngine) {
        if (this.cameraEngine != null)
            this.cameraEngine.closeCamera();

        this.cameraEngine = cameraEngine;
        this.cameraEngine.setOnNewFrameListener(mFrameListener);
        cameraEngine.openCamera(qualityLevel, mediaEngine.getSurfaceTexture());
        mediaEngine.startInputVideoFrame();
    }

    /**
     * Screen capture takes the place of the camera; its frames come as texture frames.
     */
    public void startScreenCapture(int qualityLevel, ICameraEngine screenCapture) {
        if (screenCapture != null) {
            openCamera(qualityLevel, screenCapture);
        }
    }

    public void stopScreenCapture() {
        // Closing only when the current engine is a screen capture keeps this call from shutting
        // down a real camera.
        if (cameraEngine instanceof ScreenCaptureEngine) {
            closeCamera();
        }
    }

    public void switchFlashlight() {
        if (cameraEngine != null) {
            cameraEngine.switchFlashLight(mContext);
        }
    }

    public void closeFlashLight() {
        if (cameraEngine != null){
            cameraEngine.closeFlashLight(mContext);
        }
    }

    public void handleZoom(float scale) {
        if (cameraEngine != null) {
            cameraEngine.handleZoom(scale);
        }
    }

    public void handleFocusMetering(int x, int y, ICameraEngine.FocusCallback callback) {
        if (cameraEngine != null) {
            cameraEngine.handleFocusMetering(x, y, callback);
        }
    }

    /**
     * A second call before a matching frame arrives replaces the earlier callback and user id.
     */
    public void snapshot(Context activity, String userId, SnapshotCallback snapshotCallback) {
        this.snapshotCallback = snapshotCallback;
        snapshotId = userId;
    }

    public void slamSnapshot(Context activity, String userId, String curUserId, SnapshotCallback snapshotCallback) {
        // For the current user the picture comes straight from mediaEngine.takePicture; any other
        // user is served from the frame stream.
        if (userId != null && userId.equals(curUserId)) {
            mediaEngine.takePicture(snapshotCallback::snapshot);
        } else {
            snapshot(activity, userId, snapshotCallback);
        }
    }

    private QualityCallback qualityCallback = null;

    public void Quality(QualityCallback qualityCallback) {
        this.qualityCallback = qualityCallback;
    }

    private SnapshotCallback snapshotCallback = null;

    public boolean startSlam() {
        // SLAM runs on whatever cameraEngine is current; on failure the user sees a toast, and the
        // result is still returned.
        boolean res = vSlamEngine.startSlam(cameraEngine);
        if (!res) {
            ToastUtils.show(R.string.slam_init_failed);
        }
        return res;
    }

    public boolean addMarker(SlamMarkNotify notify) {
        return vSlamEngine.addMarker(notify);
    }

    public void removeMarker(String userId, boolean isRemove) {
        vSlamEngine.removeMarker(userId, isRemove);
    }

    public void stopSlam() {
        vSlamEngine.stopSlam(false);
    }

    public void setTrackingStateListener(VSlamEngine.TrackingStateListener turnInFrame) {
        vSlamEngine.setTrackingStateListener(turnInFrame);
    }

    /**
     * Shared by every engine opened here; it reads the cameraEngine field at call time to decide
     * front or back and the SLAM mode.
     */
    private ICameraEngine.OnNewFrameListener mFrameListener = new ICameraEngine.OnNewFrameListener() {
        @Override
        public void onNewFrame(byte[] data, int width, int height, int rotation) {
            // Front camera maps to 0 and any other to 1.
            int directCamera = cameraEngine.isFrontCamera() ? 0 : 1;
            // Besides the phone camera, only the USB cameras with an IMU can run SLAM.
            boolean usbCamera = !(cameraEngine instanceof NativeCameraEngine
                    || cameraEngine instanceof F400USBCameraEngine
                    || cameraEngine instanceof A928USBCameraEngine);

            // SLAM processes the frame first, and the media engine then gets whatever
            // vSlamEngine.slamInfo holds after that call.
            vSlamEngine.process(data, usbCamera);

            mediaEngine.inputVideoFrame(data,
                    data.length,
                    width,
                    height,
                    1,
                    directCamera,
                    System.currentTimeMillis(),
                    vSlamEngine.slamInfo);
        }

        @Override
        public void onTextureFrame(SurfaceTexture surfaceTexture, float[] matrix, int width, int height, int rotation) {
            int directCamera = cameraEngine.isFrontCamera() ? 0 : 1;
            // Texture frames bypass SLAM and carry no SLAM info.
            mediaEngine.inputVideoFrameGLES(surfaceTexture, 0, matrix, width, height, rotation,
                    directCamera, System.currentTimeMillis());
        }

        @Override
        public void onError(int code) {
            // Errors are only recorded here, for callers to read through getCameraErrorCode.
            cameraErrorCode = code;
        }
    };

    public interface SnapshotCallback {
        void snapshot(Bitmap bitmap);
    }

    public interface QualityCallback {
        void Quality(MediaQualityData qualityData);
    }
}
