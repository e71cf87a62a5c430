/*
 * Stand-in for the native AAC encoder of libsmartdevice-jni (AACEncoder), which sends the phone's audio to the
 * glasses: connecting succeeds and the frames are taken; nothing leaves this machine.
 */
package com.cysavan.stubs.smartdevice;

import com.cysavan.smartdevice.audio.AACEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AACEncoder.class)
public class ShadowAACEncoder {

    @Implementation
    protected long createEncoder() {
        return A922Glasses.newHandle();
    }

    @Implementation
    protected int doConnect(long cPtr, String ip, int port) {
        return 0;
    }

    @Implementation
    protected void inputPCMFrame(long cPtr, byte[] data, int len) {
    }

    @Implementation
    protected int disConnect(long cPtr) {
        return 0;
    }

    @Implementation
    protected void release(long cPtr) {
    }
}
