/*
 * Contract for an external video source that receives a VideoFrameConsumer at initialization and
 * reports its buffer type.
 */
package com.cysavan.cctalk.video;

public interface VideoCaptureExternal {
    boolean onInitialize(VideoFrameConsumer consumer);
    boolean onStart();
    void onStop();
    void onDispose();
    int getBufferType();
}
