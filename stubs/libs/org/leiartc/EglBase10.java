/*
 * Stand-in for EglBase10 of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): an EGL 1.0 context
 * holder.
 */
package org.leiartc;

public interface EglBase10 extends EglBase {

    interface Context extends EglBase.Context {
        javax.microedition.khronos.egl.EGLContext getRawContext();
    }
}
