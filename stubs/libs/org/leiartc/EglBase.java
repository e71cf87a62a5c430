/*
 * Stand-in for EglBase of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): an EGL context
 * holder; the config and context types the code names.
 */
package org.leiartc;

import android.opengl.EGL14;

public interface EglBase {

    interface Context {
    }

    class ConfigBuilder {
    }

    int[] CONFIG_PLAIN = {
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_NONE
    };
}
