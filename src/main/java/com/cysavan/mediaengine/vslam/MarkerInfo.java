/*
 * Describes one placed AR marker with its world and screen position, appearance and texture data,
 * and orders markers by id.
 */
package com.cysavan.mediaengine.vslam;

import java.io.Serializable;

public class MarkerInfo implements Comparable<MarkerInfo> , Serializable {
    public int markerId;
    public int type;
    public String tag;
    public int color;
    public float radius;
    /**
     * Fixed lengths: three world coordinates, two screen coordinates, one ratio, three angles and
     * one scale.
     */
    public float[] worldPoints = new float[3];
    public float[] screenPoints = new float[2];
    public float[] ratio = new float[1];
    public float[] angle = new float[3];
    public float[] scale = new float[1];
    public int action;
    public String imgPath;
    public int preWidth;
    public int preHeight;
    public int textureIndex;
    public float textureWidth;
    public float textureHeight;
    public float textureRotation;

    @Override
    public int compareTo(MarkerInfo o) {
        // Ascending by markerId: ids 3 and 7 give -4, so 3 comes first.
        return markerId - o.markerId;
    }

    //mark type
    public enum MarkType {
        MARK_ARROW,
        MARK_CIRCLE,
        MARK_ICON,
        MARK_BRUSH,
        MARK_TEXT,
        MARK_IMAGE,
    }

    public enum MarkAction {
        ACTION_DOWN,
        ACTION_MOVE,
        ACTION_UP,
    }
}
