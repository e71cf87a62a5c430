/*
 * Base class for GLES shader programs. The constructor compiles the vertex and fragment sources
 * with GlUtil.createProgram, then asks the subclass for its Drawable2d and its locations.
 * Subclasses draw with drawFrame and build their transform from projectionMatrix and viewMatrix
 * through getFinalMatrix. New geometry goes into the drawable through the update methods. release
 * deletes the program and any textures listed in textureIds.
 */
package com.cysavan.mediaengine.gles.core;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

public abstract class Program {
    public final String className = getClass().getSimpleName();

    public int programHandle;

    public int[] textureIds;

    public Drawable2d drawable;

    public float[] projectionMatrix = GlUtil.IDENTITY_MATRIX;
    public float[] viewMatrix = GlUtil.IDENTITY_MATRIX;
    private float[] mMVPMatrix = new float[16];

    public Program(Context context, int vertexSourceResId,
            int fragmentSourceResId) {
        this(Extensions.readTextFileFromResource(context, vertexSourceResId),
                Extensions.readTextFileFromResource(context, fragmentSourceResId));
    }

    /**
     * createDrawable and setupLocations run inside this constructor, before the subclass's own
     * field initializers and constructor body. They can therefore rely on programHandle, but not
     * on state the subclass sets up itself.
     */
    public Program(String vertexSource, String fragmentSource) {
        programHandle = GlUtil.createProgram(vertexSource, fragmentSource);
        drawable = createDrawable();
        setupLocations();
    }

    public abstract void setupLocations();

    public abstract Drawable2d createDrawable();

    public abstract void drawFrame(float[] mtx);

    public void drawFrame(int textrueId, float[] mtx) {

    }

    /**
     * Saves the current viewport, draws into the given rectangle, then restores the saved
     * viewport. For example, a 1920x1080 viewport drawn at (0,0,320,240) is back to 1920x1080
     * afterwards.
     */
    public void drawFrame(float[] mtx, int x, int y, int width, int height) {
        int[] args = new int[1 * 4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, args, 0);
        GLES20.glViewport(x, y, width, height);
        drawFrame(mtx);
        GLES20.glViewport(args[0], args[1], args[2], args[3]);
    }

    /**
     * Starts from identity and multiplies projection, then view, onto the left, giving view ×
     * projection. The same array is returned on every call and is overwritten by the next one.
     */
    public float[] getFinalMatrix() {
        Matrix.setIdentityM(mMVPMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, projectionMatrix, 0, mMVPMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, viewMatrix, 0, mMVPMatrix, 0);
        return mMVPMatrix;
    }

    /**
     * textureIds may be null when a subclass owns no textures; a handle of -1 afterwards marks the
     * program as released.
     */
    public void release() {
        GLES20.glDeleteProgram(programHandle);
        if (textureIds != null) {
            for (int texture : textureIds){
                GlUtil.deleteTextureObject(texture);
            }
        }
        programHandle = -1;
    }

    public void setMatrix(float[] projectionMatrix, float[] viewMatrix) {
        this.projectionMatrix = projectionMatrix;
        this.viewMatrix = viewMatrix;
    }

    public void updateVertexArray(float[] vertexArray) {
        if (vertexArray == null) {
            return;
        }
        drawable.updateVertexArray(vertexArray);
    }

    public void updateTexCoordArray(float[] texCoordArray) {
        if (texCoordArray == null) {
            return;
        }
        drawable.updateTexCoordArray(texCoordArray);
    }

    public void updateColorArray(float[] array) {
        if (array == null) {
            return;
        }
        drawable.updateColorArray(array);
    }

    public void updateIndicesArray(short[] sArray) {
        if (sArray == null) {
            return;
        }
        drawable.updateIndicesArray(sArray);
    }
}
