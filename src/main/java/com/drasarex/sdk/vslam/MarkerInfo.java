/*
 * Holds per-marker state: addMarker sets the id, style and type, and each tracked frame in process
 * writes either world coordinates or screen position, ratio and angle into the arrays.
 */
package com.drasarex.sdk.vslam;

public class MarkerInfo {
    public int markerId;
    public int textureIndex;
    public int color;//rgba
    public float radius;//半径
    public int preWidth, preHeight;
    /**
     * The default type, kept when the message's type index is out of range.
     */
    public MarkType type = MarkType.MARK_BOX;
    public float[] worldPoints = new float[3];//世界坐标
    public float[] screenPoints = new float[2];//屏幕坐标
    public float[] ratio = new float[1];
    public float[] angle = new float[3];

    public enum MarkType {
        MARK_ARROW, MARK_CIRCLE, MARK_ICON, MARK_BOX,
    }
}
