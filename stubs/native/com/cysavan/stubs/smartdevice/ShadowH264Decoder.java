/*
 * Stand-in for the native H.264 decoder of libsmartdevice-jni (H264Decoder): each unit from the glasses' video stream
 * becomes a grey NV21 picture whose luma is the frame number, handed to NativeVideoFrameCallback as the native side
 * does (buffer, width, height).
 */
package com.cysavan.stubs.smartdevice;

import android.view.Surface;

import com.cysavan.smartdevice.video.H264Decoder;
import com.cysavan.smartdevice.video.NativeVideoFrameCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.Arrays;

@Implements(H264Decoder.class)
public class ShadowH264Decoder {
    private final NativeVideoFrameCallback callback = new NativeVideoFrameCallback();

    @Implementation
    protected long createDecoder(Surface surface) {
        long handle = A922Glasses.newHandle();
        A922Glasses.register(A922Glasses.videoDecoders, handle);
        return handle;
    }

    @Implementation
    protected void doCodecWork(long cPtr) {
        Integer frame = A922Glasses.next(A922Glasses.videoDecoders, cPtr);
        if (frame == null) {
            return;
        }
        int ySize = A922Glasses.WIDTH * A922Glasses.HEIGHT;
        byte[] nv21 = new byte[ySize * 3 / 2];
        Arrays.fill(nv21, 0, ySize, (byte) frame.intValue());
        Arrays.fill(nv21, ySize, nv21.length, (byte) 128);
        callback.onNewFrame(ByteBuffer.wrap(nv21), A922Glasses.WIDTH, A922Glasses.HEIGHT);
    }

    @Implementation
    protected void release(long cPtr) {
        A922Glasses.videoDecoders.remove(cPtr);
    }
}
