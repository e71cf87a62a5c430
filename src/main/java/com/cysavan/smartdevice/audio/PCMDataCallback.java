/*
 * Receives decoded PCM frames as forwarded by NativeAudioFrameCallback.onNewFrame.
 */
package com.cysavan.smartdevice.audio;

public interface PCMDataCallback {

    void onNewPCMFrame(byte[] pcmData);
}
