/*
 * Wraps the native AlgWrapper tracker so that camera frames become per-frame pose, point cloud,
 * marker and plane output in slamInfo, while user annotations build up in arData. startSlam
 * creates the tracker, copies the .dat asset out for SetVocFilePath, hooks IMU callbacks on the
 * two USB camera engines and starts an "AR_Thread" handler thread. After that, process is called
 * once per frame, and addMarker and removeMarker edit markers and brush planes in both the tracker
 * and arData. startSlam, process, stopSlam, addMarker and removeMarker are synchronized on the
 * instance. Keyframe JPEG saves and finishSlam run on the handler thread outside that lock, and
 * finishSlam destroys the tracker and quits the thread.
 */
package com.cysavan.mediaengine.vslam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drasarex.sdk.vslam.AlgWrapper;
import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.R;
import com.cysavan.mediaengine.api.ICameraEngine;
import com.cysavan.mediaengine.engines.A928USBCameraEngine;
import com.cysavan.mediaengine.engines.F400USBCameraEngine;
import com.cysavan.mediaengine.entity.SlamMarkNotify;
import com.cysavan.mediaengine.imu.CDC;
import com.cysavan.mediaengine.utils.FileHelper;
import com.cysavan.mediaengine.utils.YUVUtil;
import com.cysavan.publiclib.utils.FileUtils;
import com.cysavan.publiclib.utils.ManifestUtils;
import com.cysavan.publiclib.utils.image.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 实现vslam相关逻辑的引擎
 */
public class VSlamEngine {

    /**
     * Passed straight to AlgWrapper.Create as the init type; INIT_TYPE_DOUBLE_FRAME also turns on
     * SetAutoNewMapWhenLost, and INIT_TYPE_MODEL stops keyframe images from being saved.
     */
    public static final int INIT_TYPE_SINGLE_FRAME = 0;//单帧图初始化
    public static final int INIT_TYPE_IDENTIFY_FIGURE = 1;//图形识别初始化
    public static final int INIT_TYPE_REGION_DESCRIPTION = 2;//区域描述初始化
    public static final int INIT_TYPE_DOUBLE_FRAME = 3;//双帧视差初始化
    public static final int INIT_TYPE_MODEL = 4;//模型识别

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Used for resources, assets, the external files dir and the local broadcast sent after a
     * save.
     */
    private final Context mContext;
    /**
     * Created anew on each startSlam call; image saves and finishSlam are posted to this thread's
     * handler, and finishSlam quits it.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    /**
     * Destination in the app's external files dir for the .dat asset; the constructor throws if
     * that dir is null.
     */
    private final String vocFilePath;
    private final String rootDir;
    /**
     * Folder for keyframe JPEGs, the atlas and res.json; startSlam derives it from rootDir and the
     * scene_map string, and setCurrentDirName can replace it.
     */
    private String currentDir;

    /**
     * Per-frame output that process rewrites and callers read: projection and model-view matrices,
     * point cloud, markers, planes and states.
     */
    public SlamInfo slamInfo;
    /**
     * Session data kept across frames and written to res.json: markers per user id, brush planes
     * per tag and keyframe info per map id.
     */
    public ARData arData;

    /**
     * Preview size captured in startSlam; normalized touch positions are multiplied by it, and
     * saved frames are decoded with it.
     */
    private int frameWidth;
    private int frameHeight;

    /**
     * Null before startSlam and after finishSlam; startSlam only initializes a tracker when this
     * is null.
     */
    private AlgWrapper algWrapper;

    /**
     * Result of Supported(); any nonzero value makes process return early with uiState 3 on every
     * frame.
     */
    private int support = 0;
    private int initType = INIT_TYPE_DOUBLE_FRAME;

    private TrackingStateListener trackingStateListener;

    /**
     * Consecutive state-2 frames must exceed this before uiState becomes 1. It starts at 60 and
     * drops to 3 the first time it is passed, so the first lock needs 61 frames and later ones
     * need 4. startSlam does not restore it.
     */
    private int STATE_CHANGE = 60;

    /**
     * 需要进行丢失处理的帧数
     */
    private final int LOST_STATE_CHANGE = 3;
    /**
     * Signed run length: positive counts consecutive state-2 frames, negative counts consecutive
     * state-3 frames, and switching between them resets it to zero first.
     */
    private int stateCount = 0;

    /**
     * Reused buffers holding the latest gyro and accelerometer sample, handed to the tracker on
     * each push.
     */
    private final float[] mGyroValue = new float[3];
    private final float[] mAccValue = new float[3];
    /**
     * 16-float pose buffer filled by ProcessFrame and converted into slamInfo.mvMatrix.
     */
    private final float[] matRT = new float[16];

    /**
     * Throttles gyro logging: a call is logged only when the count before the increment is a
     * multiple of 50, e.g. calls 0, 50, 100.
     */
    private int logCount = 0;

    /**
     * Fills arData's fixed metadata (format version, app version name, device model); nothing
     * native is created until startSlam.
     */
    public VSlamEngine(Context context, String rootDir) {
        hasStarted = new AtomicBoolean(false);
        this.mContext = context;

        File externalFilesDir = context.getExternalFilesDir(null);
        vocFilePath = Objects.requireNonNull(externalFilesDir).getPath() + File.separator + "HiARVoc.dat";
        this.rootDir = rootDir;

        slamInfo = new SlamInfo();

        arData = new ARData();
        arData.version = "1.0";
        arData.appVersion = ManifestUtils.getVersionName(context);
        arData.deviceInfo = Build.MODEL;

    }

    /**
     * Set only after Create succeeds and cleared at the start of stopSlam, so process and
     * addMarker stop before finishSlam runs on the handler thread.
     */
    private final AtomicBoolean hasStarted;

    /**
     * Double-frame initialization with no region.
     */
    public synchronized boolean startSlam(ICameraEngine iCameraEngine) {
        return startSlam(iCameraEngine, INIT_TYPE_DOUBLE_FRAME, null);
    }

    /**
     * Returns true only when a new tracker is built and Create returns 0; when a tracker already
     * exists it returns false.
     */
    public synchronized boolean startSlam(ICameraEngine iCameraEngine, int initType, String region) {
        this.initType = initType;
        long timestamp = System.currentTimeMillis();
        arData.createTime = ARDataParser.convertTimestamp2Date(timestamp, "yyyy-MM-dd HH:mm:ss");
        currentDir = rootDir + File.separator + mContext.getResources().getString(R.string.scene_map);
        // currentDir takes whatever path FileUtils.createFolder returns.
        currentDir = FileUtils.createFolder(currentDir, 0);
        frameWidth = iCameraEngine.getPreViewWidth();
        frameHeight = iCameraEngine.getPreViewHeight();
        // A new thread and handler are made on every call, before the tracker check below.
        mHandlerThread = new HandlerThread("AR_Thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        if (algWrapper == null) {
            algWrapper = new AlgWrapper();
            int result = algWrapper.GetVersion();
            // Intrinsics are requested for the preview size, and then the width and height are set
            // to that size again.
            algWrapper.GetPreferredSystemCameraIntrinsics(frameWidth, frameHeight);
            support = algWrapper.Supported();
            // Each version component is cast to int before joining, e.g. 1, 2, 0 gives "1.2.0",
            // which is stored in arData.slamVersion.
            String version = (int) algWrapper.version.major + "." + (int) algWrapper.version.minor + "." + (int) algWrapper.version.patch;
            XLog.i(TAG, "vSlam version result：%d %s, support: %d", result, version, support);
            arData.slamVersion = version;
            AlgWrapper.HiarSlamCameraIntrinsics intrinsics = algWrapper.intrinsics;
            intrinsics.width = frameWidth;
            intrinsics.height = frameHeight;
            try {
                // The asset is copied on every start; an IOException here is only logged, and
                // Create below still runs.
                FileHelper.CopyAssets2Sdcard(mContext.getAssets().open("slam_res/HiARVoc.dat"), vocFilePath);
                algWrapper.SetVocFilePath(vocFilePath);
                // Only these two camera engines get a UVC device type and an IMU feed; other
                // engines run without IMU data.
                if (iCameraEngine instanceof F400USBCameraEngine) {
                    algWrapper.SetUVCDevice(AlgWrapper.UVCDevice.G210);
                    ((F400USBCameraEngine) iCameraEngine).setImuDataCallback(new ImuDataCallback() {
                        @Override
                        public void onGyroscopeChanged(double gyroX, double gyroY, double gyroZ) {
                            mGyroValue[0] = (float) gyroX;
                            mGyroValue[1] = (float) gyroY;
                            mGyroValue[2] = (float) gyroZ;
                            // Reads the field once so the null check and the push use the same
                            // reference, since finishSlam clears the field on the handler thread.
                            final AlgWrapper wrapper = algWrapper;
                            // Samples are dropped until the static AlgWrapper.bInit flag is set.
                            if (wrapper != null && AlgWrapper.bInit) {
                                if ((logCount++) % 50 == 0) {
                                    XLog.e(TAG, "algWrapper.PushImuGyrData gyroValue[0]=%f gyroValue[1]=%f gyroValue[2]=%f", mGyroValue[0], mGyroValue[1], mGyroValue[2]);
                                }
                                // The timestamp is taken from elapsedRealtimeNanos when the
                                // callback runs.
                                wrapper.PushImuGyrData(SystemClock.elapsedRealtimeNanos(), mGyroValue);
                            }
                        }

                        @Override
                        public void onAccelerometerChanged(double accX, double accY, double accZ) {
                            mAccValue[0] = (float) accX;
                            mAccValue[1] = (float) accY;
                            mAccValue[2] = (float) accZ;
                            final AlgWrapper wrapper = algWrapper;
                            if (wrapper != null && AlgWrapper.bInit) {
                                wrapper.PushImuAccData(SystemClock.elapsedRealtimeNanos(), mAccValue);
                            }
                        }

                    });
                } else if (iCameraEngine instanceof A928USBCameraEngine) {
                    // Same wiring as the branch above, but with the A928 device type.
                    algWrapper.SetUVCDevice(AlgWrapper.UVCDevice.A928);
                    ((A928USBCameraEngine) iCameraEngine).setImuDataCallback(new ImuDataCallback() {
                        @Override
                        public void onGyroscopeChanged(double gyroX, double gyroY, double gyroZ) {
                            mGyroValue[0] = (float) gyroX;
                            mGyroValue[1] = (float) gyroY;
                            mGyroValue[2] = (float) gyroZ;
                            final AlgWrapper wrapper = algWrapper;
                            if (wrapper != null && AlgWrapper.bInit) {
                                if ((logCount++) % 50 == 0) {
                                    XLog.e(TAG, "algWrapper.PushImuGyrData gyroValue[0]=%f gyroValue[1]=%f gyroValue[2]=%f", mGyroValue[0], mGyroValue[1], mGyroValue[2]);
                                }
                                wrapper.PushImuGyrData(SystemClock.elapsedRealtimeNanos(), mGyroValue);
                            }
                        }

                        @Override
                        public void onAccelerometerChanged(double accX, double accY, double accZ) {
                            mAccValue[0] = (float) accX;
                            mAccValue[1] = (float) accY;
                            mAccValue[2] = (float) accZ;
                            final AlgWrapper wrapper = algWrapper;
                            if (wrapper != null && AlgWrapper.bInit) {
                                wrapper.PushImuAccData(SystemClock.elapsedRealtimeNanos(), mAccValue);
                            }
                        }
                    });
                }

            } catch (IOException e) {
                XLog.i(TAG, e.toString());
                e.printStackTrace();
            }
            // Resets the UI state and the run counter so a new session starts unlocked.
            slamInfo.uiState = 0;
            stateCount = 0;
            // Create receives initType and region; only a 0 result leads to the session being
            // marked as started.
            int init = algWrapper.Create(this.initType, region, 0x3);
            XLog.i(TAG, "vSlam init result: " + init);
            if (init == 0) {
                // Fills slamInfo.projectMatrix once per session from the shared near and far
                // planes; the result is only logged.
                init = algWrapper.ConvertCameraIntrinsicsToGL(MediaEngineConstant.PROJECT_MATRIX_NEAR, MediaEngineConstant.PROJECT_MATRIX_FAR, slamInfo.projectMatrix);
                XLog.i(TAG, "ConvertCameraIntrinsicsToGL result: " + init);
                if (initType == INIT_TYPE_DOUBLE_FRAME) {
                    init = algWrapper.SetAutoNewMapWhenLost(true);
                    XLog.i(TAG, "SetAutoNewMapWhenLost result " + init);
                }
                // Set last, so process and addMarker accept work only once the tracker and
                // projection are ready.
                hasStarted.set(true);
                return true;
            }
        }
        return false;

    }

    /**
     * Copies the notify fields into markerInfo and appends it to the user's list, creating a
     * synchronized list on that user's first marker. markerId is whatever the caller already set.
     */
    private void genMarker(SlamMarkNotify notify, MarkerInfo markerInfo, String userId) {
        markerInfo.tag = notify.getTag();
        markerInfo.action = notify.getAction();
        markerInfo.color = notify.getColour();
        markerInfo.radius = notify.getRadius();
        markerInfo.imgPath = notify.getImgPath();
        markerInfo.textureWidth = notify.getTextureWidth();
        markerInfo.textureHeight = notify.getTextureHeight();
        markerInfo.textureIndex = notify.getTextureIndex();
        markerInfo.textureRotation = notify.getTextureRotation();
        markerInfo.type = notify.getMarkType();
        List<MarkerInfo> markerInfoList;
        if (arData.markerMap.containsKey(userId)) {
            markerInfoList = arData.markerMap.get(userId);
        } else {
            markerInfoList = Collections.synchronizedList(new ArrayList<>());
            arData.markerMap.put(userId, markerInfoList);
        }
        markerInfoList.add(markerInfo);
    }


    /**
     * 当前地图信息为新的一帧时，异步保存当前帧图片。
     *
     * @return true 需要保存图片；false 不需要保存图片
     */
    private boolean getCurrentMapInfo(final byte[] data) {
        // Returns true only when the tracker reports a map id that is not yet in mapInfoMap. The
        // id is recorded before the save is queued, so each id is saved once. Model init never
        // saves.
        if (initType == INIT_TYPE_MODEL) {
            return false;
        }
        // Filled by GetCurrentMapInfo; element 0 is both the map key and the file name prefix,
        // e.g. id 7 becomes "7_.jpg".
        final int[] imageInfo = new int[3];
        if (this.algWrapper != null
                && this.algWrapper.GetCurrentMapInfo(imageInfo) == 0 &&
                !this.arData.mapInfoMap.containsKey(imageInfo[0])) {
            this.arData.mapInfoMap.put(imageInfo[0], imageInfo);
            XLog.i(TAG, "save image: %d start", imageInfo[0]);
            // The JPEG encode and write run on the handler thread instead of inside process.
            mHandler.post(() -> saveFrameImage(imageInfo, data));
            return true;
        }
        return false;
    }


    /**
     * Decodes the frame as YUV420 semi-planar at the preview size and writes it into currentDir as
     * a JPEG at quality 80.
     */
    private void saveFrameImage(int[] imageInfo, byte[] frame) {
        final String filepath = currentDir + File.separator + imageInfo[0] + "_.jpg";
        frame = frame.clone();
        Bitmap bitmap = YUVUtil.yuv420spToBitmap(frame, frameWidth, frameHeight);
        BitmapUtils.saveBitmapToSDCard(bitmap, filepath, Bitmap.CompressFormat.JPEG, 80);
        XLog.i(TAG, "save image: %s", filepath);
    }


    /**
     * Markers and plans are cleared first so slamInfo lists only what this frame resolved.
     */
    public synchronized void process(byte[] data, boolean isSlam) {
        if (!hasStarted.get()) return;
        this.slamInfo.markers.clear();
        this.slamInfo.plans.clear();

        if (this.algWrapper != null) {
            // A nonzero support value or isSlam true skips tracking entirely, reporting state -1
            // and uiState 3 to the listener.
            if (support != 0 || isSlam) {
                slamInfo.state[0] = -1;
                slamInfo.uiState = 3;
                if (this.trackingStateListener != null)
                    this.trackingStateListener.onTrackingState(slamInfo.uiState);
                return;
            }
            // The pose goes into matRT and the tracking state into slamInfo.state.
            final int retVal = this.algWrapper.ProcessFrame(data, 1, matRT, slamInfo.state);

            // Pose, points, markers and planes are read only when the frame call returned 0 and
            // the state is 2.
            if (retVal == 0 && slamInfo.state[0] == 2) {
                int ret = this.algWrapper.ConvertCameraExtrinsicsToGL(matRT, slamInfo.mvMatrix);
                slamInfo.points = this.algWrapper.GetPointCloudPoints();

                for (List<MarkerInfo> markerInfoList : arData.markerMap.values()) {
                    for (final MarkerInfo markerInfo : markerInfoList) {
                        // Arrows are resolved in 3D; other non-brush types get screen points,
                        // ratio and angle. No call is made for brushes, so ret keeps the value
                        // from the previous call in this frame.
                        if (markerInfo.type == MarkerInfo.MarkType.MARK_ARROW.ordinal()) {
                            ret = algWrapper.GetMarker3DInfo(markerInfo.markerId, markerInfo.worldPoints, markerInfo.scale);
                        } else if (markerInfo.type != MarkerInfo.MarkType.MARK_BRUSH.ordinal()) {
                            ret = algWrapper.GetMarkerInfo(markerInfo.markerId, markerInfo.screenPoints, markerInfo.ratio, markerInfo.angle);
                        }
                        markerInfo.preWidth = frameWidth;
                        markerInfo.preHeight = frameHeight;
                        // Resolved markers are listed. A circle or arrow that failed is still
                        // listed, with screenPoints[0] set to -1000 and worldPoints[2] set to 10.
                        // Other failed types are left out for this frame.
                        if (ret == 0) {
                            this.slamInfo.markers.add(markerInfo);
                        } else if (markerInfo.type == MarkerInfo.MarkType.MARK_CIRCLE.ordinal()
                                || markerInfo.type == MarkerInfo.MarkType.MARK_ARROW.ordinal()) {
                            markerInfo.screenPoints[0] = -1000;
                            markerInfo.worldPoints[2] = 10f;
                            this.slamInfo.markers.add(markerInfo);
                        }
                    }
                }
                // Sorted using MarkerInfo's own ordering.
                Collections.sort(slamInfo.markers);

                for (final PlaneInfo planeInfo : arData.planeMap.values()) {

                    // Two calls per plane: first the point count, then an array of three floats
                    // per point, e.g. 5 points gives 15 floats. Planes failing either call are
                    // left out.
                    ret = algWrapper.GetPointCountInPlane(planeInfo.planeId, planeInfo.pointCount);

                    if (ret == 0) {

                        planeInfo.worldPoints = new float[planeInfo.pointCount[0] * 3];
                        ret = algWrapper.GetPointsInPlane(planeInfo.planeId, planeInfo.pointCount[0], planeInfo.worldPoints);
                        if (ret == 0) {
                            slamInfo.plans.add(planeInfo);
                        }
                    }

                }

            } else {
                // The GetInitState result is not used.
                this.algWrapper.GetInitState();
            }

            // Keyframe saving and counting depend only on the state, whatever ProcessFrame
            // returned. For example, with STATE_CHANGE at 60, the 61st consecutive state-2 frame
            // sets uiState 1. Four consecutive state-3 frames bring stateCount to -4, which is
            // below -3, so uiState becomes 2.
            if (slamInfo.state[0] == 2) {
                getCurrentMapInfo(data);
                if (stateCount < 0) stateCount = 0;
                stateCount++;
            } else if (slamInfo.state[0] == 3) {
                if (stateCount > 0) stateCount = 0;
                stateCount--;
            }
            if (stateCount > STATE_CHANGE) {
                STATE_CHANGE = 3;
                slamInfo.uiState = 1;
            } else if (stateCount < -LOST_STATE_CHANGE) {
                slamInfo.uiState = 2;
            }

            // The listener is called on every processed frame, even when no threshold was crossed.
            if (this.trackingStateListener != null) {
                this.trackingStateListener.onTrackingState(slamInfo.uiState);
            }

            // Each FailedInfo loses one count per processed frame and is removed once it drops
            // below zero; i is stepped back after a removal so the next entry is not skipped.
            for (int i = 0; i < slamInfo.failedMarkers.size(); i++) {
                FailedInfo failedInfo = slamInfo.failedMarkers.get(i);
                failedInfo.count--;
                if (failedInfo.count < 0) {
                    slamInfo.failedMarkers.remove(failedInfo);
                    i--;
                }
            }


        } else {
            // Without a tracker, both states report -1.
            slamInfo.state[0] = -1;
            slamInfo.uiState = -1;
        }

    }

    /**
     * Runs on the handler thread after stopSlam. Data is saved only when requested and at least
     * one keyframe was recorded; otherwise the session folder is deleted.
     */
    private void finishSlam(boolean isSaveAr) {
        if (isSaveAr && arData.mapInfoMap.size() > 0) {

            int result = algWrapper.SaveAtlas(currentDir + File.separator + "miriren.atlas");
            XLog.i(TAG, "vSlam SaveAtlas result: " + result);

            // After the atlas, the session data is written as res.json and ACTION_SAVE_AR is
            // broadcast locally.
            FileHelper.saveStringToSDCard(ARDataParser.arDataToString(arData), currentDir + File.separator + "res.json");
            Intent intent = new Intent();
            intent.setAction(MediaEngineConstant.ACTION_SAVE_AR);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        } else {
            FileUtils.deleteFolder(currentDir);
        }
        // Destroys the tracker and clears the field that the IMU callbacks and process check.
        if (this.algWrapper != null) {
            int result = algWrapper.Destroy();
            XLog.i(TAG, "vSlam release result: " + result);
            algWrapper = null;
        }
        arData.markerMap.clear();
        arData.planeMap.clear();
        arData.mapInfoMap.clear();

        slamInfo.markers.clear();
        slamInfo.failedMarkers.clear();
        slamInfo.state[0] = -1;
        slamInfo.uiState = -1;

        // Drops anything still queued behind this call, then quits the looper so the thread ends.
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();

    }

    /**
     * Does nothing without a tracker. hasStarted is cleared at once so process and addMarker stop,
     * while teardown is queued behind pending image saves on the handler thread.
     */
    public synchronized void stopSlam(boolean isSaveAr) {
        if (this.algWrapper != null) {
            hasStarted.set(false);
            XLog.i(TAG, "stopSlam save: " + isSaveAr);
            mHandler.post(() -> finishSlam(isSaveAr));
        }
    }

    /**
     * Stops without saving, then calls CDCDetach on the CDC singleton.
     */
    public void release() {
        XLog.i(TAG, "release");
        stopSlam(false);
        CDC.getInstance().CDCDetach();
        XLog.i(TAG, "release leave");
    }


    public void setTrackingStateListener(TrackingStateListener trackingStateListener) {
        this.trackingStateListener = trackingStateListener;
    }


    public interface TrackingStateListener {
        void onTrackingState(int trackingState);
    }

    /**
     * Replaces the session folder under rootDir; startSlam overwrites it, so it only has effect
     * when called after start.
     */
    public void setCurrentDirName(String name) {
        currentDir = rootDir + File.separator + name;
    }

    /**
     * Returns the text after the last "/", e.g. "/data/maps/scene1" gives "scene1"; a path without
     * "/" comes back whole.
     */
    public String getCurrentDirName() {
        int start = currentDir.lastIndexOf("/");
        return currentDir.substring(start + 1);
    }


    /**
     * With clear set, every non-brush marker id and every plane id go to the tracker in one batch
     * each, and both maps are cleared even without a tracker. Without it, only userId's most
     * recent marker is undone, and only when a tracker exists.
     */
    public synchronized void removeMarker(String userId, boolean clear) {
        if (clear) {
            if (algWrapper != null) {
                List<Integer> ids = new ArrayList<>();
                for (final List<MarkerInfo> markerInfoList : arData.markerMap.values()) {
                    for (final MarkerInfo markerInfo : markerInfoList) {
                        if (markerInfo.type != MarkerInfo.MarkType.MARK_BRUSH.ordinal()) {
                            ids.add(markerInfo.markerId);
                        }
                    }
                }
                if (ids.size() > 0) {
                    int i = 0;
                    // The tracker calls take an int array, so the boxed ids are unpacked first.
                    int[] idArray = new int[ids.size()];
                    for (final int t : ids) {
                        idArray[i++] = t;
                    }
                    int result = algWrapper.RemoveMarkers(idArray);
                    XLog.i(TAG, "RemoveMarkers result: " + result);
                }
                ids.clear();
                for (final PlaneInfo planeInfo : arData.planeMap.values()) {
                    ids.add(planeInfo.planeId);
                }
                if (ids.size() > 0) {
                    int i = 0;
                    int[] idArray = new int[ids.size()];
                    for (final int t : ids) {
                        idArray[i++] = t;
                    }
                    int result = algWrapper.RemovePlanes(idArray);
                    XLog.i(TAG, "RemovePlanes result: " + result);
                }
            }
            arData.planeMap.clear();
            arData.markerMap.clear();
        } else {
            if (arData.markerMap.containsKey(userId)) {
                List<MarkerInfo> s = arData.markerMap.get(userId);
                if (s.size() > 0 && algWrapper != null) {
                    // Undoes the user's last added entry.
                    MarkerInfo markerInfo = s.remove(s.size() - 1);
                    // For a brush, the plane keyed by the tag is removed from the map and the
                    // tracker. Then every remaining entry of this user with the same tag, one per
                    // added point, is dropped, and i-- re-checks the index after each removal.
                    if (markerInfo.type == MarkerInfo.MarkType.MARK_BRUSH.ordinal()) {
                        if (arData.planeMap.containsKey(markerInfo.tag)) {
                            int planeId = arData.planeMap.remove(markerInfo.tag).planeId;
                            int result = algWrapper.RemovePlanes(new int[]{planeId});
                            XLog.i(TAG, "RemovePlanes result: " + result);
                        }
                        for (int i = 0; i < s.size(); i++) {
                            if (s.get(i).tag.equals(markerInfo.tag)) {
                                s.remove(i--);
                            }
                        }
                    } else {
                        int result = algWrapper.RemoveMarkers(new int[]{markerInfo.markerId});
                        XLog.i(TAG, "RemoveMarkers result: " + result);
                    }

                }
            }
        }
    }


    /**
     * Returns true only when the tracker accepts the point and a MarkerInfo is recorded. When
     * AddMarker or AddPlane fails, a FailedInfo is recorded at the normalized position.
     */
    public synchronized boolean addMarker(SlamMarkNotify point) {
        if (!hasStarted.get()) return false;
        if (point.getMarkType() > MarkerInfo.MarkType.values().length || point.getMarkType() < 0)
            return false;
        if (point.getMarkType() != MarkerInfo.MarkType.MARK_BRUSH.ordinal()) {
            XLog.i(TAG, "addMarker: %f %f %d %s %s", point.getPosX(), point.getPosY(),
                    point.getMarkType(), point.getTag(), point.getImgPath());
        }
        if (algWrapper != null) {
            // Brush points go to a plane keyed by tag. A new plane is created only on ACTION_DOWN,
            // so later points for an unknown tag are logged and dropped.
            if (point.getMarkType() == MarkerInfo.MarkType.MARK_BRUSH.ordinal()) {
                PlaneInfo planeInfo = null;
                if (this.arData.planeMap.containsKey(point.getTag())) {
                    planeInfo = this.arData.planeMap.get(point.getTag());
                } else {
                    if (point.getAction() == MarkerInfo.MarkAction.ACTION_DOWN.ordinal()) {
                        int[] planId = new int[1];
                        int result = algWrapper.AddPlane(planId);
                        if (result == 0) {
                            planeInfo = new PlaneInfo();
                            planeInfo.planeId = planId[0];
                            this.arData.planeMap.put(point.getTag(), planeInfo);
                        } else {
                            FailedInfo failedInfo = new FailedInfo();
                            failedInfo.x = point.getPosX();
                            failedInfo.y = point.getPosY();
                            this.slamInfo.failedMarkers.add(failedInfo);
                        }
                    } else {
                        XLog.e(TAG, " add brush error " + point.toString());
                    }
                }

                if (planeInfo != null) {
                    // Normalized position times preview size, e.g. 0.5, 0.25 at 1280x720 gives
                    // pixel 640, 180.
                    final float[] in = new float[]{point.getPosX() * frameWidth, point.getPosY() * frameHeight};
                    final int ret = algWrapper.AddPointInPlane(planeInfo.planeId, in);
                    if (ret == 0) {
                        planeInfo.color = point.getColour();
                        // Each accepted brush point adds a MarkerInfo without its own markerId;
                        // removeMarker uses the shared tag to drop them together.
                        genMarker(point, new MarkerInfo(), point.getControlUserId());
                        return true;
                    }
                }
            } else {
                // Non-brush markers get their id from AddMarker through this one-element array.
                int[] markerId = new int[1];
                final float[] in = new float[]{point.getPosX() * frameWidth, point.getPosY() * frameHeight};
                int ret = algWrapper.AddMarker(in, markerId);
                XLog.i(TAG, "AddMarker markerId: %d result: %d", markerId[0], ret);
                if (ret == 0) {
                    MarkerInfo markerInfo = new MarkerInfo();
                    markerInfo.markerId = markerId[0];
                    genMarker(point, markerInfo, point.getControlUserId());
                    return true;
                } else {
                    FailedInfo failedInfo = new FailedInfo();
                    failedInfo.x = point.getPosX();
                    failedInfo.y = point.getPosY();
                    this.slamInfo.failedMarkers.add(failedInfo);
                }
            }
        }
        return false;
    }

}
