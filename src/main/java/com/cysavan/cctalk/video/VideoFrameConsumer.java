/*
 * Passes video frames, given either as a GL texture or as a byte array, to native code together
 * with the stored native handle.
 */
package com.cysavan.cctalk.video;

import android.opengl.EGLContext;

public class VideoFrameConsumer {
    /**
     * Native handle set through setPtr; it stays 0 until then, and both consume methods pass it on
     * unchanged.
     */
    private long cPtr;

    public void consumeTextureFrame(int textureId, EGLContext context, int width, int height, long timestamp) {
        nativeConsumeTextureFrame(cPtr, textureId, context, width, height, timestamp);
    }

    public void consumeByteArrayFrame(byte[] buffer, int width, int height, long timestamp) {
        nativeConsumeByteArrayFrame(cPtr, buffer, width, height, timestamp);
    }

    public void setPtr(long ptr) {
        this.cPtr = ptr;
    }

    private native void nativeConsumeTextureFrame(long cPtr, int textureId, EGLContext context, int width, int height, long timestamp);

    private native void nativeConsumeByteArrayFrame(long cPtr, byte[] buffer, int width, int height, long timestamp);
}
