/*
 * Listener that receives one YUV frame buffer with its byte length and pts.
 */
package com.cysavan.smartdevice.video;

import java.nio.ByteBuffer;

public interface YUVDataCallback {
    /**
     * 当有新的YUV数据，就会被调用
     * @param yuvData native的YUV数据引用
     */
    void onNewYUVData(ByteBuffer yuvData, int length, int pts);
}
