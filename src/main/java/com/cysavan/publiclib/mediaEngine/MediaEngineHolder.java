package com.cysavan.publiclib.mediaEngine;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.drasarex.sdk.vslam.VSlamEngine;
import com.miriren.common.enginer.LeiaBoxEngine;
import com.miriren.common.entity.proto.Sync;
import com.miriren.common.utils.XLog;
import com.cysavan.publiclib.R;
import com.cysavan.publiclib.entity.media.MediaQualityData;
import com.cysavan.publiclib.mediaEngine.interfaces.ICameraEngine;
import com.cysavan.publiclib.mediaEngine.interfaces.IMediaEngine;
import com.cysavan.publiclib.toast.ToastUtils;
import com.cysavan.publiclib.utils.Luban;
import com.cysavan.publiclib.utils.SnapshotUtil;
import com.cysavan.publiclib.utils.image.ImageUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;

/**
 * Process-wide holder that ties the media engine, the active camera engine and the SLAM engine
 * together. Camera frames flow from the camera engine through mFrameListener into SLAM processing
 * and then into the media engine.
 */
public class MediaEngineHolder {

    private Context mContext;
    private IMediaEngine mediaEngine;
    private ICameraEngine cameraEngine;
    private VSlamEngine vSlamEngine;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private SnapshotUtil snapshotUtil;
    private long snapshotId;
    private int cameraErrorCode = 0;

    private final String TAG = getClass().getSimpleName();

    private MediaEngineHolder() {
    }

    /**
     * Lazy holder idiom: the instance is created on first getInstance call, and class
     * initialisation makes that creation thread-safe without locking.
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

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * setMediaEngine and setContext must be called before this, since mediaEngine and mContext are
     * used without null checks. A new VSlamEngine is made on every entry; leaveChannel releases
     * it.
     */
    public void enterChannel(long uid, long ssrc, IMediaEngine.ChannelStatusListener channelStatusListener, A922CameraEngine.ScannerA922Callback callback) {
        vSlamEngine = new VSlamEngine(mContext);

        if (channelStatusListener != null) {
            mediaEngine.setChannelStatusListener(channelStatusListener);
        }
        if (callback != null) {
            A922CameraEngine.a(callback);
        }
        mediaEngine.enterChannel(uid, ssrc);
        compositeDisposable.add(mediaEngine.listenFrameData()
                .subscribe(frame -> {
                    // A snapshot is one-shot: it fires on the first frame from the requested user
                    // after snapshot() is called, then the callback is cleared so later frames are
                    // ignored.
                    if (snapshotCallback != null && frame.getUserId() == snapshotId) {
                        Bitmap bitmap = snapshotUtil.freezeData(frame);
                        String photoDir = LeiaBoxEngine.getInstance().settingManager().getPhotoDir();
                        // The file name is the epoch millis followed by "snapshot.jpg", for
                        // example 1700000000000snapshot.jpg, so two snapshots taken in the same
                        // millisecond share a path.
                        String path = photoDir + File.separator + System.currentTimeMillis() + "snapshot.jpg";
                        File file = new File(path);
                        ImageUtils.saveImageToExternal(mContext, bitmap, true, file);
                        Luban.with(mContext).get(file.getAbsolutePath());
                        snapshotCallback.snapshot(path);
                        // The bitmap is recycled only after it has been saved and compressed from
                        // the file, so the save must come first.
                        snapshotCallback = null;
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }, e -> XLog.e(TAG, "exception" + e.getLocalizedMessage())));
        compositeDisposable.add(mediaEngine.listenQualityData()
                .subscribe(data -> {
                    // This callback is also one-shot: only the first quality sample after
                    // Quality() is registered is delivered.
                    if (qualityCallback != null) {
                        qualityCallback.Quality(data);
                        qualityCallback = null;
                    }
                }));
    }

    /**
     * Must follow enterChannel, because vSlamEngine is dereferenced directly. Clearing the
     * disposables stops the frame and quality subscriptions but keeps the container usable for the
     * next enterChannel.
     */
    public void leaveChannel(boolean isLeave) {
        vSlamEngine.release();
        if (isLeave) {
            A922CameraEngine.a();
        }
        HiPlugin.getInstance().clearCamera();
        mediaEngine.leaveChannel();
        compositeDisposable.clear();
    }

    public void destroy() {
        if (mediaEngine != null) {
            mediaEngine.destroy();
            mediaEngine = null;
        }
        // A camera engine that is not in use is left attached here and is not closed.
        if (cameraEngine != null && cameraEngine.inUse()) {
            cameraEngine.closeCamera();
            cameraEngine.setOnNewFrameListener(null);
            cameraEngine = null;
        }
        HiPlugin.getInstance().clearCamera();
        cameraErrorCode = 0;
    }

    /**
     * With argument true, nextCameraEngine may return null; that case is only logged and no camera
     * is opened.
     */
    public void switchCamera() {
        cameraErrorCode = 0;
        // switch camera
        cameraEngine = HiPlugin.getInstance().nextCameraEngine(true);
        if (cameraEngine == null) {
            Log.e("MediaEngineHolder", "switchCamera cameraEngine == null");
        } else {
            cameraEngine.setOnNewFrameListener(mFrameListener);
            cameraEngine.openCamera(false, mediaEngine.getSurfaceContext().getSurfaceTexture());
            mediaEngine.startInputVideoFrame();
        }

    }

    public void closeCamera() {
        mediaEngine.stopInputVideoFrame();
        if (cameraEngine != null) {
            cameraEngine.closeCamera();
            cameraEngine.setOnNewFrameListener(null);
            cameraEngine = null;
        }
        cameraErrorCode = 0;
    }

    /**
     * Unlike switchCamera, a null result from nextCameraEngine here throws, and frame input is not
     * restarted.
     */
    public void reverseCamera() {
        if (cameraEngine != null)
            cameraEngine.closeCamera();

        cameraEngine = HiPlugin.getInstance().nextCameraEngine(false);
        cameraEngine.setOnNewFrameListener(mFrameListener);
        cameraEngine.openCamera(false, mediaEngine.getSurfaceContext().getSurfaceTexture());
    }

    public void switchCamera(ICameraEngine cameraEngine) {
        if (this.cameraEngine != null)
            this.cameraEngine.closeCamera();

        this.cameraEngine = cameraEngine;
        this.cameraEngine.setOnNewFrameListener(mFrameListener);
        cameraEngine.openCamera(false, mediaEngine.getSurfaceContext().getSurfaceTexture());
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

    public void snapshot(Context activity, long userId, SnapshotCallback snapshotCallback) {
        if (snapshotUtil == null) {
            snapshotUtil = new SnapshotUtil(activity);
        }
        this.snapshotCallback = snapshotCallback;
        snapshotId = userId;
    }

    /**
     * The local user's picture comes straight from the media engine. For a remote user, the
     * request is deferred to the next frame from that user through snapshot().
     */
    public void slamSnapshot(Context activity, long userId, SnapshotCallback snapshotCallback) {
        long curUserId = LeiaBoxEngine.getInstance().accountManager().getUserInfo().getUserID();
        if (userId == curUserId) {
            mediaEngine.takePicture(bitmap -> {
                String photoDir = LeiaBoxEngine.getInstance().settingManager().getPhotoDir();
                String path = photoDir + File.separator + System.currentTimeMillis() + "snapshot.jpg";
                File file = new File(path);
                ImageUtils.saveImageToExternal(mContext, bitmap, true, file);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                snapshotCallback.snapshot(path);
            });
        } else {
            snapshot(activity, userId, snapshotCallback);
        }
    }

    private QualityCallback qualityCallback = null;

    public void Quality(QualityCallback qualityCallback) {
        this.qualityCallback = qualityCallback;
    }

    private SnapshotCallback snapshotCallback = null;

    /**
     * Needs an open camera engine, because the preview size sizes the SLAM session; a null
     * cameraEngine throws.
     */
    public boolean startSlam() {
        boolean res = vSlamEngine.startSlam(cameraEngine.getPreViewWidth(), cameraEngine.getPreViewHeight());
        if (!res) {
            ToastUtils.show(R.string.slam_init_failed);
        }
        return res;
    }

    public boolean addMarker(Sync.CSync.SlamMarkNotify notify) {
        return vSlamEngine.addMarker(notify);
    }

    public void removeMarker(long markerId, boolean isRemove) {
        vSlamEngine.removeMarker(markerId, isRemove);
    }

    public void stopSlam() {
        vSlamEngine.stopSlam();
    }

    public void setTrackingStateListener(VSlamEngine.TrackingStateListener turnInFrame) {
        vSlamEngine.setTrackingStateListener(turnInFrame);
    }

    private ICameraEngine.OnNewFrameListener mFrameListener = new ICameraEngine.OnNewFrameListener() {
        @Override
        public void onNewFrame(byte[] data, int width, int height, int rotation) {
            // The media engine receives 0 for the front camera and 1 for any other camera.
            int directCamera = cameraEngine.isFrontCamera() ? 0 : 1;
            boolean usbCamera = !(cameraEngine instanceof CameraEngine);

            // SLAM processes each frame before it is sent, so the current slamInfo travels with
            // that same frame.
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
        public void onError(int code) {
            cameraErrorCode = code;
        }
    };

    public interface SnapshotCallback {
        void snapshot(String s);
    }

    public interface QualityCallback {
        void Quality(MediaQualityData qualityData);
    }
}
