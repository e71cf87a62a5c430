package com.cysavan.publiclib.entity.media;

/**
 * One raw video frame of a user; data is kept by reference.
 */
public class FrameData {

    private byte[] data;
    /**
     * The engine's pixel format code of data.
     */
    private int format;
    private int width;
    private int height;
    private long userId;
    private long timestamp;

    public FrameData(byte[] data, int format, int width, int height, long userId, long timestamp) {
        this.data = data;
        this.format = format;
        this.width = width;
        this.height = height;
        this.userId = userId;
        this.timestamp = timestamp;
    }

    public byte[] getData() {
        return data;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getUserId() {
        return userId;
    }
}
