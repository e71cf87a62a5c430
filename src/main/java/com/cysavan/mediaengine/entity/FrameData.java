/*
 * Mutable holder for one video frame: pixel bytes, width, height, owning user id, pixel layout and
 * a mirror flag.
 */
package com.cysavan.mediaengine.entity;

public class FrameData {
    private byte[] data;
    private int width;
    private int height;
    private String userId;
    private PixelFormat format;
    /**
     * Not set by the constructor, so it starts false until setMirror is called.
     */
    private boolean isMirror;

    public FrameData(byte[] data, int width, int height, String userId, PixelFormat format) {
        // The array reference is stored as given; later writes to the caller's array show through
        // getData.
        this.data = data;
        this.width = width;
        this.height = height;
        this.userId = userId;
        this.format = format;
    }

    public byte[] getData() {
        return data;
    }

    public PixelFormat getFormat() {
        return format;
    }

    public int getHeight() {
        return height;
    }

    public String getUserId() {
        return userId;
    }

    public int getWidth() {
        return width;
    }

    public boolean isMirror() {
        return isMirror;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setFormat(PixelFormat format) {
        this.format = format;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMirror(boolean mirror) {
        isMirror = mirror;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Layouts a frame's bytes can use.
     */
    public enum PixelFormat {
        I420, NV21, RGBA
    }
}
