/*
 * Stand-in for EglBase14 of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): an EGL 1.4 context
 * holder.
 */
package org.leiartc;

public interface EglBase14 extends EglBase {

    interface Context extends EglBase.Context {
        android.opengl.EGLContext getRawContext();
    }
}
