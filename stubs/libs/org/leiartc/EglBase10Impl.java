/*
 * Stand-in for EglBase10Impl of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): an EGL 1.0
 * context holder made from a shared context and a config; it renders nothing here, so it keeps the two.
 */
package org.leiartc;

import javax.microedition.khronos.egl.EGLContext;

public class EglBase10Impl implements EglBase10 {
    private final EGLContext sharedContext;
    private final int[] configAttributes;

    public EglBase10Impl(EGLContext sharedContext, int[] configAttributes) {
        this.sharedContext = sharedContext;
        this.configAttributes = configAttributes;
    }
}
