/*
 * Callbacks that supply a VideoFrame at capture for a given size and rotation, and receive raw
 * frame bytes per uid at render.
 */
package com.cysavan.cctalk.video;

public interface VideoFrameObserver {

    VideoFrame onCaptureVideoFrame(int width, int height, int rotation);

    boolean onRenderVideoFrame(int uid, byte[] data, int width, int height, int rotation);

}
