/*
 * Snapshot of one frame's tracking output: pose and projection matrices, visible markers, failed
 * marker points, raw tracking state, debounced UI state and point cloud. VSlamEngine owns one
 * instance and rewrites it on every processed frame.
 */
package com.drasarex.sdk.vslam;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class SlamInfo implements Cloneable {
    public float[] mvMatrix = new float[16];//model view矩阵
    public float[] projectMatrix = new float[16];//透视投影矩阵
    public List<MarkerInfo> markers = new ArrayList<>();//marker集合
    public List<FailedInfo> failedMarkers = new ArrayList<>();//添加失败
    public int[] state = new int[1]; //跟踪状态
    public int uiState = -1;//ui显示状态
    public float[] points;//点云

    @NonNull
    @Override
    public SlamInfo clone() throws CloneNotSupportedException {
        // The lists and arrays are copied so the snapshot's containers are independent, but
        // MarkerInfo and FailedInfo elements are the same objects, so later process calls still
        // change their fields.
        SlamInfo slamInfo = (SlamInfo) super.clone();
        slamInfo.markers = new ArrayList<>();
        slamInfo.markers.addAll(this.markers);
        slamInfo.failedMarkers = new ArrayList<>();
        slamInfo.failedMarkers.addAll(this.failedMarkers);
        // The point cloud stays null until the first tracked frame, so it is copied only when set.
        if (this.points != null) {
            slamInfo.points = this.points.clone();
        }
        slamInfo.mvMatrix = this.mvMatrix.clone();
        slamInfo.projectMatrix = this.projectMatrix.clone();
        slamInfo.state = this.state.clone();
        return slamInfo;
    }
}
