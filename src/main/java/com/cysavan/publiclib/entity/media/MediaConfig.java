package com.cysavan.publiclib.entity.media;

/**
 * Video settings handed to a media engine; bit rates in kbps, reportInterval in milliseconds.
 */
public class MediaConfig {
    private boolean enableBeauty;
    private boolean enableSecondStream;
    private boolean hwEncode;
    private boolean hwDecode;
    private int fps;
    private int width;
    private int height;
    private int maxBitRate;
    private int minBitRate;
    private int secondWidth;
    private int secondHeight;
    private int secondMaxBitRate;
    private int secondMinBitRate;
    private int reportInterval;

    public boolean isEnableBeauty() {
        return enableBeauty;
    }

    public void setEnableBeauty(boolean enableBeauty) {
        this.enableBeauty = enableBeauty;
    }

    public boolean isEnableSecondStream() {
        return enableSecondStream;
    }

    public void setEnableSecondStream(boolean enableSecondStream) {
        this.enableSecondStream = enableSecondStream;
    }

    public boolean isHwEncode() {
        return hwEncode;
    }

    public void setHwEncode(boolean hwEncode) {
        this.hwEncode = hwEncode;
    }

    public boolean isHwDecode() {
        return hwDecode;
    }

    public void setHwDecode(boolean hwDecode) {
        this.hwDecode = hwDecode;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMaxBitRate() {
        return maxBitRate;
    }

    public void setMaxBitRate(int maxBitRate) {
        this.maxBitRate = maxBitRate;
    }

    public int getMinBitRate() {
        return minBitRate;
    }

    public void setMinBitRate(int minBitRate) {
        this.minBitRate = minBitRate;
    }

    public int getSecondWidth() {
        return secondWidth;
    }

    public int getSecondHeight() {
        return secondHeight;
    }

    public int getSecondMaxBitRate() {
        return secondMaxBitRate;
    }

    public int getSecondMinBitRate() {
        return secondMinBitRate;
    }

    public int getReportInterval() {
        return reportInterval;
    }

    public void setReportInterval(int reportInterval) {
        this.reportInterval = reportInterval;
    }
}
