/*
 * Records the normalized position of a marker that failed to add, with a frame countdown starting
 * at 30.
 */
package com.cysavan.mediaengine.vslam;

public class FailedInfo {
    public float x, y;
    public int count = 30;
}
