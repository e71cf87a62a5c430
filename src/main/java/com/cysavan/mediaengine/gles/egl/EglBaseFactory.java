package com.cysavan.mediaengine.gles.egl;

import android.opengl.EGLContext;

import com.cysavan.mediaengine.gles.core.EglBase;

/**
 * Makes the EGL context of a renderer or a preview, sharing textures with sharedContext when given.
 */
public class EglBaseFactory {

    private EglBaseFactory() {
    }

    public static EglBase create(EGLContext sharedContext, int[] configAttributes) {
        return new EglBase(sharedContext, configAttributes);
    }

    public static EglBase create(EGLContext sharedContext) {
        return new EglBase(sharedContext, EglBase.CONFIG_PLAIN);
    }
}
