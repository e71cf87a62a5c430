/*
 * Stand-in for IRtcVideoFrameObserver of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): the
 * frames the engine renders, as NV21.
 */
package org.leiartc;

public interface IRtcVideoFrameObserver {
    boolean onRenderVideoFrame(int uid, byte[] data, int width, int height);
}
