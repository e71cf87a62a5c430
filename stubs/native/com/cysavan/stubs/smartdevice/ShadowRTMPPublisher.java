/*
 * Stand-in for the native RTMP publisher of libsmartdevice-jni (RTMPPublisher) and the RTMP server behind it: a
 * connection handle for any url; the data is taken, and the send loop waits a frame interval per call.
 */
package com.cysavan.stubs.smartdevice;

import com.cysavan.smartdevice.rtmp.RTMPPublisher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RTMPPublisher.class)
public class ShadowRTMPPublisher {

    @Implementation
    protected static long init(String path, int endpoint, Integer state) {
        return A922Glasses.newHandle();
    }

    @Implementation
    protected static int sendSpsAndPps(long connHandler, byte[] sps, int spsLen, byte[] pps, int ppsLen) {
        return 0;
    }

    @Implementation
    protected static int sendVideoData(long connHandler, byte[] data, int len, long timeStamp) {
        return 0;
    }

    @Implementation
    protected static int sendAacSpec(long connHandler, byte[] data, int len) {
        return 0;
    }

    @Implementation
    protected static int sendData(long connHandler) {
        A922Glasses.sleep(A922Glasses.FRAME_INTERVAL_MS);
        return 0;
    }

    @Implementation
    protected static int release(long connHandler) {
        return 0;
    }

    @Implementation
    protected static int reconnect(long connHandler) {
        return 0;
    }
}
