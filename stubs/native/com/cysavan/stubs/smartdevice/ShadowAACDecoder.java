/*
 * Stand-in for the native AAC decoder of libsmartdevice-jni (AACDecoder): each unit from the glasses' audio stream
 * becomes one decoded frame (1024 samples a channel, 16-bit) of silence, handed to NativeAudioFrameCallback.
 */
package com.cysavan.stubs.smartdevice;

import com.cysavan.smartdevice.audio.AACDecoder;
import com.cysavan.smartdevice.audio.NativeAudioFrameCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AACDecoder.class)
public class ShadowAACDecoder {
    private final NativeAudioFrameCallback callback = new NativeAudioFrameCallback();
    private int channels;

    @Implementation
    protected long createDecoder(byte[] csd0, int channels, byte[] directBuffer) {
        this.channels = channels;
        long handle = A922Glasses.newHandle();
        A922Glasses.register(A922Glasses.audioDecoders, handle);
        return handle;
    }

    @Implementation
    protected void doCodecWork(long cPtr) {
        if (A922Glasses.next(A922Glasses.audioDecoders, cPtr) != null) {
            callback.onNewFrame(new byte[1024 * channels * 2]);
        }
    }

    @Implementation
    protected void release(long cPtr) {
        A922Glasses.audioDecoders.remove(cPtr);
    }
}
