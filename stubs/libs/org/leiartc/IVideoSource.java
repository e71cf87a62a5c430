/*
 * Stand-in for IVideoSource of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): a custom video
 * source the engine starts and stops.
 */
package org.leiartc;

public interface IVideoSource {
    boolean onInitialize(IVideoFrameConsumer consumer);

    boolean onStart();

    void onStop();

    void onDispose();

    int getBufferType();

    int getVideoCaptureType();

    int getVideoContentHint();
}
