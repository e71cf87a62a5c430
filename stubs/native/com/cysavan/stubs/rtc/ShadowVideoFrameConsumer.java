/*
 * Stand-in for the native frame sink of VideoFrameConsumer (libcloud_rtc-jni): a frame pushed by the external
 * capture goes to the engine whose handle the consumer holds. A texture frame carries no readable pixels here,
 * so it counts only as the first local frame.
 */
package com.cysavan.stubs.rtc;

import android.opengl.EGLContext;

import com.cysavan.cctalk.video.VideoFrameConsumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VideoFrameConsumer.class)
public class ShadowVideoFrameConsumer {

    @Implementation
    protected void nativeConsumeTextureFrame(long cPtr, int textureId, EGLContext context, int width, int height, long timestamp) {
        ShadowCloudRtcService.Engine engine = ShadowCloudRtcService.ENGINES.get(cPtr);
        if (engine != null) {
            engine.localFrame(null, width, height);
        }
    }

    @Implementation
    protected void nativeConsumeByteArrayFrame(long cPtr, byte[] buffer, int width, int height, long timestamp) {
        ShadowCloudRtcService.Engine engine = ShadowCloudRtcService.ENGINES.get(cPtr);
        if (engine != null) {
            engine.localFrame(buffer, width, height);
        }
    }
}
