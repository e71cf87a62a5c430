/*
 * Forwards each frame, with its length and pts, to the engine's YUV callback, dropping the frame
 * when none is set.
 */
package com.cysavan.smartdevice.video;

import com.cysavan.smartdevice.A922Engine;

import java.nio.ByteBuffer;

public class NativeVideoFrameCallback {

    public void onNewFrame(ByteBuffer frame, int length, int pts) {
        YUVDataCallback c = A922Engine.Instance().yuvCallback;
        if (c != null) {
            c.onNewYUVData(frame, length, pts);
        }
    }

}
