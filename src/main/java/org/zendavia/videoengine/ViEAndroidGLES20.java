/*
 * OpenGL ES 2.0 surface view that acts as its own renderer: it draws only on request and clears
 * each frame to opaque black.
 */
package org.zendavia.videoengine;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLES 2.0 surface the native video engine renders decoded frames into; until a frame arrives it
 * shows black.
 */
public class ViEAndroidGLES20 extends GLSurfaceView implements GLSurfaceView.Renderer {

    public ViEAndroidGLES20(Context context) {
        super(context);
        // Must come before setRenderer, which fixes the context setup and starts the GL thread.
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Frames are drawn only after requestRender or a surface change, not in a continuous loop.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport follows the surface size on every resize.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
