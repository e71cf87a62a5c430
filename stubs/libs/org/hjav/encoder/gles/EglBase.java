package org.hjav.encoder.gles;

import android.opengl.EGL14;
import android.view.Surface;

/**
 * Stand-in for the EGL helper of the org.hjav encoder library (not served by any registry): only the
 * members H264EncoderAndroid calls, over android.opengl.EGL14.
 */
public abstract class EglBase {

    public interface Context {
    }

    public static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public static final int[] CONFIG_RECORDABLE = {
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL_RECORDABLE_ANDROID, 1,
            EGL14.EGL_NONE
    };

    public static EglBase create(Context sharedContext, int[] configAttributes) {
        return new EglBase14((EglBase14.Context) sharedContext, configAttributes);
    }

    public abstract void createSurface(Surface surface);

    public abstract boolean hasSurface();

    public abstract void makeCurrent();

    public abstract void detachCurrent();

    public abstract void swapBuffers();

    public abstract void releaseSurface();

    public abstract void release();
}
