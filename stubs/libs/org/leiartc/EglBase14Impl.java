/*
 * Stand-in for EglBase14Impl of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): an EGL 1.4
 * context holder made from a shared context and a config; it renders nothing here, so it keeps the two.
 */
package org.leiartc;

import android.opengl.EGLContext;

public class EglBase14Impl implements EglBase14 {
    private final EGLContext sharedContext;
    private final int[] configAttributes;

    public EglBase14Impl(EGLContext sharedContext, int[] configAttributes) {
        this.sharedContext = sharedContext;
        this.configAttributes = configAttributes;
    }
}
