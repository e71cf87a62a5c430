package com.cysavan.smartdevice.audio;

/**
 * A922 aac数据回调
 */
public interface AACDataCallback {

    /**
     * A922 aac数据回调
     *
     * @param aacData AAC 音频数据
     * @param length  AAC 数据长度
     */
    void onNewAACData(byte[] aacData, final int length);
}
