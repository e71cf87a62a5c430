/*
 * Stand-in for IVideoFrameConsumer of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): where a
 * custom video source hands its frames to the engine.
 */
package org.leiartc;

public interface IVideoFrameConsumer {
    void consumeTextureVideoFrame(int textureId, int format, int width, int height, int rotation,
                                  float[] transformMatrix, boolean mirrored, long timestampNs);
}
