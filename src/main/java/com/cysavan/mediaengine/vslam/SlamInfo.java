/*
 * Carries one frame of SLAM output: model-view and projection matrices of 16 floats each, markers,
 * failed markers, planes, an optional point array and tracking state. clone gives a copy whose
 * lists and arrays can be changed without touching the source.
 */
package com.cysavan.mediaengine.vslam;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class SlamInfo implements Cloneable {

    public float[] mvMatrix = new float[16];
    public float[] projectMatrix = new float[16];
    public List<MarkerInfo> markers = new ArrayList<>();
    public List<FailedInfo> failedMarkers = new ArrayList<>();
    public List<PlaneInfo> plans = new ArrayList<>();

    public float[] points;

    public int[] state = new int[1];

    /**
     * Starts as UI_STATE_UNKNOWN (-1) until set from outside.
     */
    public int uiState = SlamUIState.UI_STATE_UNKNOWN;

    @NonNull
    @Override
    public SlamInfo clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference, so each list and array is replaced below;
        // list elements such as MarkerInfo objects stay shared between both copies.
        SlamInfo target = (SlamInfo) super.clone();

        target.markers = new ArrayList<>();
        target.markers.addAll(this.markers);

        target.failedMarkers = new ArrayList<>();
        target.failedMarkers.addAll(this.failedMarkers);

        target.plans = new ArrayList<>();
        target.plans.addAll(this.plans);

        // points may be null, and then the copy keeps the null that super.clone copied.
        if (this.points != null) {
            target.points = this.points.clone();
        }
        target.mvMatrix = this.mvMatrix.clone();
        target.projectMatrix = this.projectMatrix.clone();

        target.state = this.state.clone();

        return target;
    }

    /**
     * Int codes for uiState; SlamState below is a separate set of codes with its own numbering.
     */
    public static final class SlamUIState {
        public static final int UI_STATE_UNKNOWN = -1;
        public static final int UI_STATE_INIT = 0;
        public static final int UI_STATE_TRACKING = 1;
        public static final int UI_STATE_LOST = 2;
        public static final int UI_STATE_UNSUPPORTED = 3;
    }

    public static final class SlamState {
        public static final int STATE_UNKNOWN = -1;
        public static final int STATE_NO_IMAGE = 0;
        public static final int STATE_NOT_STARTED = 1;
        public static final int STATE_TRACKING = 2;
        public static final int STATE_LOST = 3;
    }

}
