package com.cysavan.mediaengine.vslam;

import java.io.Serializable;

/**
 * One brush stroke: the engine plane it was added to, its colour and the world points read back
 * each tracked frame (3 floats per point).
 */
public class PlaneInfo implements Serializable {
    public int planeId;
    public int color;
    public int[] pointCount = new int[1];
    /**
     * Three floats per point, so n points take 3n entries; empty, not null, at first.
     */
    public float[] worldPoints = new float[0];
}
