/*
 * Stand-in for VideoFrame of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): a video frame: a
 * buffer and its rotation; the texture types the code names.
 */
package org.leiartc;

public class VideoFrame {

    public interface Buffer {
        Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight);

        void release();
    }

    public interface TextureBuffer extends Buffer {
        enum Type {
            OES, RGB
        }
    }

    private final Buffer buffer;
    private final int rotation;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public void release() {
        buffer.release();
    }
}
