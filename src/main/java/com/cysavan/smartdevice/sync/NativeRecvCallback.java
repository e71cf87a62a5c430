/*
 * Forwards H.264 and AAC frames to whichever callbacks are currently set on the A922Engine
 * singleton, and drops the frame when none is set.
 */
package com.cysavan.smartdevice.sync;

import com.cysavan.smartdevice.A922Engine;
import com.cysavan.smartdevice.audio.AACDataCallback;
import com.cysavan.smartdevice.video.H264DataCallback;

/**
 * 接收底层音视频数据回调接口
 */
public class NativeRecvCallback {

    /**
     * h264数据回调
     * @param data 数据
     * @param type 数据类型
     */
    public void onH264Frame(byte[] data, int type) {
        // Read into a local once, so the null check and the call use the same reference even if
        // the engine field changes between them.
        H264DataCallback h264DataCallback = A922Engine.Instance().h264DataCallback;
        if(h264DataCallback != null) {
            h264DataCallback.onNewH264Data(data, type);
        }
    }

    /**
     * aac数据回调
     * @param data 音频数据
     * @param type 数据类型
     */
    public void onAACFrame(byte[] data, int type) {
        AACDataCallback aacDataCallback = A922Engine.Instance().aacDataCallback;
        if(aacDataCallback != null) {
            aacDataCallback.onNewAACData(data, type);
        }
    }
}
