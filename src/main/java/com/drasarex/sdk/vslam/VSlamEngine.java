/*
 * Drives the native tracker held in AlgWrapper. startSlam creates it once and fills the projection
 * matrix. addMarker registers screen points per controlling user, and process runs on each camera
 * frame, rebuilding the shared slamInfo with pose, point cloud and marker positions. removeMarker
 * and stopSlam tear markers and the tracker down. Marker, lifecycle and frame methods are
 * synchronized on the engine, so markerMap and slamInfo change only under that lock. A streak
 * counter turns the raw tracking state into a steadier uiState that is passed to the listener.
 */
package com.drasarex.sdk.vslam;

import android.content.Context;

import com.miriren.common.enginer.LeiaBoxEngine;
import com.miriren.common.entity.proto.Sync;
import com.miriren.common.utils.XLog;
import com.cysavan.publiclib.R;
import com.cysavan.publiclib.toast.ToastUtils;
import com.cysavan.publiclib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VSlamEngine {

    private final String TAG = getClass().getSimpleName();
    /**
     * Serves two purposes: it is the uiState reported when frames are refused, and the streak
     * threshold, since more than 3 consecutive frames of one state flip uiState.
     */
    private final int STATE_CHANGE = 3;
    private Context mContext;
    /**
     * Positive during a run of state 2 frames and negative during a run of state 3 frames; it
     * restarts from 0 whenever the run changes direction.
     */
    private int stateCount = 0;//状态数量
    /**
     * The next three arrays are scratch buffers for ProcessFrame; matRT receives the extrinsics
     * that are converted into mvMatrix.
     */
    private float[] sensorData = new float[12];
    private float[] angles = new float[3];
    private float[] matRT = new float[16];
    public SlamInfo slamInfo = new SlamInfo();
    private int frameWidth, frameHeight;
    private AlgWrapper algWrapper;
    /**
     * Result of Supported(); any nonzero value makes process refuse every frame with uiState 3.
     */
    private int support = 0;//自检

    private TrackingStateListener trackingStateListener;
    /**
     * Markers keyed by controlling user id, newest first; removeMarker without force pops the
     * newest one for that user.
     */
    private Map<Long, List<MarkerInfo>> markerMap = new HashMap<>();

    public VSlamEngine(Context context) {
        this.mContext = context;
    }

    public void release() {
        stopSlam();
    }

    public void setTrackingStateListener(TrackingStateListener listener) {
        this.trackingStateListener = listener;
    }

    /**
     * 启动slam
     */
    public synchronized boolean startSlam(int frameWidth, int frameHeight) {
        // The size is stored even when the call then returns false for an engine that is already
        // running, so later addMarker and process calls use the new size.
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Only the first start after construction or stopSlam goes on; while a wrapper exists, the
        // call returns false.
        if (algWrapper == null) {
            algWrapper = new AlgWrapper();
            algWrapper.GetVersion();
            support = algWrapper.Supported();
            XLog.i(TAG, "vSlam version: %s, support: %d", (int) algWrapper.version.major + "." + (int) algWrapper.version.minor + "." + (int) algWrapper.version.patch, support);
            // An unsupported device still goes through creation and only sees a toast here;
            // process then refuses its frames.
            if (support != 0) {
                ToastUtils.show(R.string.slam_unsupported);
            }
        } else {
            return false;
        }
        algWrapper.intrinsics.width = this.frameWidth;
        algWrapper.intrinsics.height = this.frameHeight;
        try {
            // The vocabulary asset is copied into the config directory and that path is handed to
            // the wrapper; an IOException is only printed, so Create still runs even if no path
            // was set.
            InputStream stream = mContext.getAssets().open("slam_res/HiARVoc.dat");
            String hiARVocPath = LeiaBoxEngine.getInstance().settingManager().getConfigDir() + File.separator + "HiARVoc.dat";
            FileUtils.CopyAssets2Sdcard(stream, hiARVocPath);
            algWrapper.SetVocFilePath(hiARVocPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // uiState 0 means started but not yet past the streak threshold.
        slamInfo.uiState = 0;
        stateCount = 0;
        // A result of 0 means success, and only then is the projection matrix filled.
        int result = algWrapper.Create(3, null, 2);
        XLog.i(TAG, "vSlam init result: " + result);
        if (result == 0) {
            // This conversion's result is only logged; true is returned whenever Create succeeded.
            result = algWrapper.ConvertCameraIntrinsicsToGL(0.01f, 10000f, slamInfo.projectMatrix);
            XLog.i(TAG, "ConvertCameraIntrinsicsToGL result: " + result);
            return true;
        }
        // After a failed Create the wrapper stays set, so later startSlam calls return false until
        // stopSlam clears it.
        return false;
    }

    /**
     * 添加 slam标记
     *
     * @param msg
     */
    public synchronized boolean addMarker(Sync.CSync.SlamMarkNotify msg) {
        // Before startSlam, or after stopSlam, nothing is recorded and false is returned.
        if (algWrapper != null) {
            int[] retval = new int[1];
            // The message position is normalized and scaled to frame pixels; for example, posX 0.5
            // on a 1280-wide frame gives x 640.
            int result = algWrapper.AddMarker(new float[]{frameWidth * msg.getPosX(), frameHeight * msg.getPosY()}, retval);
            XLog.i(TAG, "AddMarker markerId: %d", retval[0]);
            if (result == 0) {
                MarkerInfo markerInfo = new MarkerInfo();
                markerInfo.markerId = retval[0];
                markerInfo.color = msg.getColour();
                markerInfo.radius = msg.getRadius();
                markerInfo.textureIndex = msg.getTextureIndex();
                // The type maps by enum order (0 arrow, 1 circle, 2 icon, 3 box); any other value
                // keeps MARK_BOX.
                MarkerInfo.MarkType[] markTypes = MarkerInfo.MarkType.values();
                int typeIndex = msg.getType();
                if (typeIndex >= 0 && typeIndex < markTypes.length) {
                    markerInfo.type = markTypes[typeIndex];
                }
                List<MarkerInfo> markerList;
                long userId = msg.getControlUserId();
                if (markerMap.containsKey(userId)) {
                    markerList = markerMap.get(userId);
                } else {
                    markerList = Collections.synchronizedList(new ArrayList<>());
                    markerMap.put(userId, markerList);
                }
                // Inserting at index 0 keeps the newest marker first, which removeMarker without
                // force relies on.
                markerList.add(0, markerInfo);
                return true;
            } else {
                // A failed add keeps the normalized position, not the scaled pixels, and process
                // ages it out.
                FailedInfo markerInfo = new FailedInfo();
                markerInfo.x = msg.getPosX();
                markerInfo.y = msg.getPosY();
                slamInfo.failedMarkers.add(markerInfo);
            }
        }
        return false;
    }

    /**
     * 移除slam标记
     */
    public synchronized void removeMarker(long userId, boolean forceRemoveAll) {
        // Force mode collects every user's marker ids into one RemoveMarkers call, then clears the
        // map even when there is no wrapper.
        if (forceRemoveAll) {
            if (algWrapper != null) {
                List<Integer> removeIds = new ArrayList<>();
                Iterator<Map.Entry<Long, List<MarkerInfo>>> iterator = markerMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, List<MarkerInfo>> item = iterator.next();
                    List<MarkerInfo> markerList = item.getValue();
                    for (MarkerInfo markerInfo : markerList) {
                        removeIds.add(markerInfo.markerId);
                    }
                }

                if (removeIds.size() > 0) {
                    // Unboxes the collected ids into the int array the native call takes.
                    int[] markerIds = new int[removeIds.size()];
                    int index = 0;
                    Iterator<Integer> removeIte = removeIds.iterator();
                    while (removeIte.hasNext()) {
                        Integer markerId = removeIte.next();
                        markerIds[index++] = markerId;
                    }
                    int result = algWrapper.RemoveMarkers(markerIds);
                    XLog.i(TAG, "RemoveMarkers result: " + result);
                }
            }
            markerMap.clear();
        } else {
            // Otherwise only the newest marker for userId is removed; unknown users and empty
            // lists are ignored, and the Java entry is dropped even without a wrapper.
            if (markerMap.containsKey(userId)) {
                List<MarkerInfo> markerList = markerMap.get(userId);
                if (markerList.size() > 0) {
                    MarkerInfo markerInfo = markerList.remove(0);
                    if (algWrapper != null) {
                        int[] markerIds = new int[]{markerInfo.markerId};
                        int result = algWrapper.RemoveMarkers(markerIds);
                        XLog.i(TAG, "RemoveMarkers result: " + result);
                    }
                }
            }
        }
    }

    /**
     * Destroys the native instance and resets the markers, failed points and states to their
     * not-running values; the matrices and point cloud keep their last contents.
     */
    public synchronized void stopSlam() {
        if (algWrapper != null) {
            int result = algWrapper.Destroy();
            XLog.i(TAG, "vSlam release result: " + result);
            algWrapper = null;
        }
        markerMap.clear();
        slamInfo.markers.clear();
        slamInfo.failedMarkers.clear();
        slamInfo.state[0] = 0;
        slamInfo.uiState = -1;
    }

    public synchronized void process(byte[] data, boolean colorFormat) {
        // Markers are rebuilt on every frame, so the list stays empty on any frame that is not
        // tracked.
        slamInfo.markers.clear();
        if (algWrapper != null) {
            // With an unsupported device or colorFormat true, every frame reports uiState 3
            // without calling the tracker, and failed points are not aged.
            if (support != 0 || colorFormat) {
                //异常直接提示
                slamInfo.state[0] = 0;
                slamInfo.uiState = STATE_CHANGE;
                if (trackingStateListener != null) {
                    trackingStateListener.onTrackingState(slamInfo.uiState);
                }
                return;
            }
            //vSlam处理帧数据
            int result = algWrapper.ProcessFrame(data, 1, sensorData, angles, matRT, slamInfo.state);
            // Pose, point cloud and markers refresh only when the call succeeds with state 2;
            // otherwise mvMatrix and points keep the previous frame's values.
            if (result == 0 && slamInfo.state[0] == 2) {//正常
                //获取modelView矩阵
                algWrapper.ConvertCameraExtrinsicsToGL(matRT, slamInfo.mvMatrix);
                //点云
                slamInfo.points = algWrapper.GetPointCloudPoints();

                Iterator<Map.Entry<Long, List<MarkerInfo>>> iterator = markerMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, List<MarkerInfo>> item = iterator.next();
                    List<MarkerInfo> markerList = item.getValue();
                    for (MarkerInfo markerInfo : markerList) {
                        // Arrow markers get world coordinates; every other type gets screen
                        // position, ratio and angle.
                        if (markerInfo.type == MarkerInfo.MarkType.MARK_ARROW) {
                            //获取插入成功的 Marker 世界坐标系信息
                            algWrapper.GetMarker3DInfo(markerInfo.markerId, markerInfo.worldPoints);
                        } else {
                            //找到 Marker 的捕获信息
                            algWrapper.GetMarkerInfo(markerInfo.markerId, markerInfo.screenPoints, markerInfo.ratio, markerInfo.angle);
                        }
                        // Records the frame size that the screen points refer to.
                        markerInfo.preWidth = frameWidth;
                        markerInfo.preHeight = frameHeight;
                        slamInfo.markers.add(markerInfo);
                    }
                }
            }
            // Uses the raw state even when ProcessFrame returned an error. For example, from -2 a
            // state 2 frame resets the count to 0 and then 1; four such frames in a row reach 4,
            // which is more than 3, and set uiState 1.
            if (slamInfo.state[0] == 2) {
                if (stateCount < 0) {
                    stateCount = 0;
                }
                stateCount++;
            } else if (slamInfo.state[0] == 3) {
                if (stateCount > 0) {
                    stateCount = 0;
                }
                stateCount--;
            }
            // Between -3 and 3, uiState keeps its last value, so short flickers don't change it.
            if (stateCount > STATE_CHANGE) {//正常
                slamInfo.uiState = 1;
            } else if (stateCount < -STATE_CHANGE) {//异常
                slamInfo.uiState = 2;
            }
            // The listener fires on every processed frame, not only on change, while the engine
            // lock is held.
            if (trackingStateListener != null) {
                trackingStateListener.onTrackingState(slamInfo.uiState);
            }

            // Each failed point lives 31 frames: count goes down from 30 and the point is removed
            // at -1, and index-- makes up for the shift after removal.
            for (int index = 0; index < slamInfo.failedMarkers.size(); index++) {
                FailedInfo failedInfo = slamInfo.failedMarkers.get(index);
                failedInfo.count--;
                if (failedInfo.count < 0) {
                    slamInfo.failedMarkers.remove(failedInfo);
                    index--;
                }
            }
        } else {
            // Without a wrapper, frames are ignored and the state reads as not running.
            slamInfo.state[0] = 0;
            slamInfo.uiState = -1;
        }
    }

    /**
     * Gets uiState: -1 not running, 0 started, 1 normal tracking streak, 2 abnormal streak, 3
     * unsupported device or color format.
     */
    public interface TrackingStateListener {
        public void onTrackingState(int state);
    }
}
