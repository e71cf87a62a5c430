package com.cysavan.publiclib.entity.media;

/**
 * Video quality of one user's stream as last reported by the engine; bitRate in kbps, lossRate
 * in percent.
 */
public class MediaQualityData {
    public long userId;
    public int bitRate;
    public int fps;
    public int lossRate;
    public int block;
    public int width;
    public int height;

    public MediaQualityData(long userId) {
        this.userId = userId;
    }
}
