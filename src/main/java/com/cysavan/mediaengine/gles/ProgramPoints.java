/*
 * Draws the point cloud held in a Drawable2dMarkers, each vertex as an 8-pixel point of one fixed
 * colour. The vertices come from outside this class through the drawable. drawFrame only reads
 * them and draws nothing while there are none. Positions go through getFinalMatrix() alone, with
 * no model matrix, and blending is not enabled.
 */
package com.cysavan.mediaengine.gles;

import android.opengl.GLES20;

import com.cysavan.mediaengine.gles.core.Drawable2d;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.gles.core.Program;

/**
 * The SLAM point cloud, drawn as yellow points through the camera's model-view and projection.
 */
public class ProgramPoints extends Program {

    /**
     * RGBA with alpha 1, so the points are opaque.
     */
    private static final float[] COLOR = {1f, 0.85f, 0f, 1f};

    public ProgramPoints() {
        super(vertexShaderCode, fragmentShaderCode);
    }

    @Override
    public Drawable2d createDrawable() {
        return new Drawable2dMarkers();
    }

    private int mPositionHandle;

    private int mColorHandle;

    private int mMVPMatrixHandle;

    @Override
    public void setupLocations() {
        mPositionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
        // The strings only label error checks and do not need to match the shader names.
        GlUtil.checkGlError("vPosition");
        mColorHandle = GLES20.glGetUniformLocation(programHandle, "vColor");
        GlUtil.checkGlError("vColor");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        GlUtil.checkGlError("glGetUniformLocation");
    }

    @Override
    public void drawFrame(float[] matrix) {
        // Skipping here avoids handing GL a null buffer or drawing zero points.
        if (drawable.vertexArray() == null || drawable.vertexCount() == 0) {
            return;
        }
        GLES20.glUseProgram(programHandle);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false,
                12, drawable.vertexArray());
        GlUtil.checkGlError("points glVertexAttribPointer");

        GLES20.glUniform4fv(mColorHandle, 1, COLOR, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, getFinalMatrix(), 0);

        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, drawable.vertexCount());
        GlUtil.checkGlError("points glDrawArrays");

        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }

    /**
     * gl_PointSize is in pixels and fixed, so points keep their size at any depth.
     */
    private static final String vertexShaderCode = "uniform mat4 uMVPMatrix;" +
            "attribute vec3 aPosition;" +
            "void main() {" +
            "  gl_Position = uMVPMatrix * vec4(aPosition,1);" +
            "  gl_PointSize = 8.0;" +
            "}";

    private static final String fragmentShaderCode = "precision mediump float;" +
            "uniform vec4 vColor;" +
            "void main() {" +
            "  gl_FragColor = vColor;" +
            "}";
}
