/*
 * Groups the encoding and capture options of a live push. Callers read and write these fields
 * directly. Nothing here checks ranges or compares a minimum with its maximum. Height alone is
 * private and reached through getHeight and setHeight, while width is a public field.
 */
package com.cysavan.mediaengine.entity;

/**
 * Settings for a live push: the output video and audio encoding and the capture options.
 */
public class LivePushMediaConfig {
    public int videoFrameRate;
    public int iFrameInterval;
    public int videoWidth;
    public int videoHeight;
    public boolean turnOnFlash;
    public boolean enableAec;
    public boolean sendOnlyAudio;
    public int videoMaxKbps;
    public int videoMinKbps;
    public int audioMaxKbps;
    public int audioMinKbps;
    public int AUDIO_SAMPLERATE;
    public int AUDIO_BITRATE;
    public boolean enableBeauty;
    public boolean enableSecondStream;
    public boolean hwEncode;
    public boolean hwDecode;
    public int fps;
    public int width;
    public int maxBitRate;
    public int minBitRate;
    public int reportInterval;
    private int height;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
