/*
 * Keeps the surface and size reported by a SurfaceHolder and paints onto it either with a Canvas,
 * for a bitmap, or through its own EGL surface, for a GL texture. surfaceCreated stores the
 * surface, resets the texture matrix to identity and makes the paint, and surfaceChanged records
 * the size that both drawing paths use. render lazily builds an EGL base that shares the caller's
 * context, plus a texture program. surfaceDestroyed releases both and clears the surface, so later
 * draws return early.
 */
package com.cysavan.mediaengine.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.gles.ProgramTextureRGBA;
import com.cysavan.mediaengine.gles.core.EglBase;

import com.cysavan.mediaengine.gles.egl.EglBaseFactory;

public abstract class AbstractSurfaceCallback implements SurfaceHolder.Callback {


    private Surface mSurface;

    private int surfaceWidth;
    private int surfaceHeight;

    private Paint mPaint;

    private EglBase preViewSurfaceBase;
    public ProgramTextureRGBA programTextureRGBA;

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Set to identity in surfaceCreated and never changed here, so the texture is drawn without
     * any transform.
     */
    private final float[] previewTextureMatrix = new float[16];


    // Draws the bitmap centered at a sixth of the surface width on a dark background; landscape only.
    public void drawBitmap(Bitmap bitmap) {

        if (mSurface == null || !mSurface.isValid()) {
            return;
        }

        if (surfaceWidth < surfaceHeight) {
            return;
        }

        int demandWidth = surfaceWidth / 6;
        // Height keeps the bitmap's aspect ratio: on a 1920x1080 surface demandWidth is 320, and a
        // 200x100 bitmap gives 160, so the rect starts at left 800, top 460.
        int demandHeight = demandWidth * bitmap.getHeight() / bitmap.getWidth();

        int top = (surfaceHeight - demandHeight) >> 1;
        int left = (surfaceWidth - demandWidth) >> 1;

        Rect rect = new Rect(left, top, left + demandWidth, top + demandHeight);

        Canvas canvas = mSurface.lockCanvas(null);
        canvas.drawRGB(36, 39, 45);

        canvas.drawBitmap(bitmap, null, rect, mPaint);

        mSurface.unlockCanvasAndPost(canvas);

    }


    public void render(int textureId, EglBase eglBase) {

        if (mSurface == null) {
            return;
        }

        if (preViewSurfaceBase == null) {
            // Created once from the caller's EGL context and reused on every frame until
            // surfaceDestroyed nulls it.
            preViewSurfaceBase = EglBaseFactory.create(eglBase.getEglBaseContext());
        }


        if (!preViewSurfaceBase.hasSurface()) {
            preViewSurfaceBase.createSurface(mSurface);
        }

        preViewSurfaceBase.makeCurrent();

        if (programTextureRGBA == null) {
            programTextureRGBA = new ProgramTextureRGBA();
        }

        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        programTextureRGBA.drawFrame(textureId, previewTextureMatrix);

        preViewSurfaceBase.swapBuffers();

        // Unbinds this context from the current thread after each frame.
        preViewSurfaceBase.detachCurrent();
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        XLog.i(TAG, "surfaceChanged width: %d, height: %d", width, height);
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        XLog.i(TAG, "surfaceCreated");


        mSurface = holder.getSurface();

        Matrix.setIdentityM(previewTextureMatrix, 0);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        XLog.i(TAG, "surfaceDestroyed");

        mSurface = null;

        // The program is released in the same branch because render creates it only after the EGL
        // base exists.
        if (preViewSurfaceBase != null) {
            preViewSurfaceBase.release();
            preViewSurfaceBase = null;

            programTextureRGBA.release();
            programTextureRGBA = null;

        }


    }

}
