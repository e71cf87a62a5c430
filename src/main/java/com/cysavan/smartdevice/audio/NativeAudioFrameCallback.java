/*
 * Forwards each decoded PCM frame to the engine's current PCM callback and does nothing when none
 * is registered.
 */
package com.cysavan.smartdevice.audio;

import com.cysavan.smartdevice.A922Engine;

/**
 * A922 aac解码数据回调,已解码的数据回调
 */
public class NativeAudioFrameCallback {

    public void onNewFrame(byte[] frame) {
        PCMDataCallback pcmDataCallback = A922Engine.Instance().pcmDataCallback;
        if (pcmDataCallback != null) {
            pcmDataCallback.onNewPCMFrame(frame);
        }
    }
}
