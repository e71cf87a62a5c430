/*
 * Draws a marker as a coloured circle outline placed in screen space. The constructor uploads a
 * unit circle in the z = 0 plane. updateMarkerInfo maps the marker's preview pixel position into
 * aspect-scaled coordinates, then rotates and scales projectionMatrix and sets the colour.
 * drawFrame renders the outline as a 5-pixel line loop.
 */
package com.cysavan.mediaengine.gles;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.gles.core.Drawable2d;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.gles.core.Program;
import com.cysavan.mediaengine.vslam.MarkerInfo;

public class ProgramCircle extends Program {

    private float[] color = new float[4];

    public ProgramCircle() {
        super(vertexShaderCode, fragmentShaderCode);
        textureIds = GlUtil.createTextureObject(GLES20.GL_TEXTURE_2D);

        // 100 evenly spaced vertices, each 2π/100 ≈ 0.0628 rad (3.6°) apart, approximate the
        // circle.
        final int LINES_COUNT = 100;
        final double DELTA = Math.PI * 2f / LINES_COUNT;
        final float radius = 1;
        float[] vdata = new float[3 * LINES_COUNT];

        for (int i = 0; i < LINES_COUNT; i++) {
            double degree = i * DELTA;
            vdata[i * 3 + 0] = (float) (radius * Math.cos(degree));
            vdata[i * 3 + 1] = (float) (radius * Math.sin(degree));
            vdata[i * 3 + 2] = 0f;
        }
        updateVertexArray(vdata);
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
        GlUtil.checkGlError("vPosition");
        // The colour is a uniform shared by every vertex of the circle.
        mColorHandle = GLES20.glGetUniformLocation(programHandle, "vColor");
        GlUtil.checkGlError("vColor");

        mMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        GlUtil.checkGlError("glGetUniformLocation");
    }

    @Override
    public void drawFrame(float[] matrix) {
        GLES20.glUseProgram(programHandle);
        GLES20.glLineWidth(5);
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false,
                12, drawable.vertexArray());
        GlUtil.checkGlError("mark glVertexAttribPointer");

        GLES20.glUniform4fv(mColorHandle, 1, color, 0);
        GlUtil.checkGlError("mark glUniform4fv color");

        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, getFinalMatrix(), 0);

        // GL_LINE_LOOP connects the last vertex back to the first, which closes the circle.
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, drawable.vertexCount());
        GlUtil.checkGlError("mark glDrawArrays");

        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }

    private static final String vertexShaderCode = "uniform mat4 uMVPMatrix;" +
            "attribute vec3 aPosition;" +
            "void main() {" +
            "  gl_Position = uMVPMatrix * vec4(aPosition,1);" +
            "}";

    private static final String fragmentShaderCode = "precision mediump float;" +
            "uniform vec4 vColor;" +
            "void main() {" +
            "  gl_FragColor = vColor;" +
            "}";

    public void updateMarkerInfo(MarkerInfo markerInfo) {
        if (markerInfo == null) {
            return;
        }

        // rx is the preview aspect ratio. For example, 1280 × 720 gives 1.778.
        float rx = markerInfo.preWidth * 1.0f / markerInfo.preHeight;

        // Maps the pixel position to the range -1 to 1, with y flipped and x scaled by the aspect
        // ratio. For example, (960, 180) on a 1280 × 720 preview gives tx = 0.5 × 1.778 = 0.889
        // and ty = 0.5.
        float tx = (markerInfo.screenPoints[0] / markerInfo.preWidth * 2f - 1f) * rx;
        float ty = 1f - markerInfo.screenPoints[1] / markerInfo.preHeight * 2f;

        // Placing z at 10 units in front of -PROJECT_MATRIX_FAR keeps the circle just inside the
        // far end of the view range.
        android.opengl.Matrix.translateM(projectionMatrix, 0, tx, ty, -MediaEngineConstant.PROJECT_MATRIX_FAR + 10f);
        // Because these calls post-multiply, the vertices are rotated about x by angle[2] first,
        // then about y by -angle[1], then about z by -angle[0].
        Matrix.rotateM(projectionMatrix, 0, -markerInfo.angle[0], 0f, 0f, 1f);
        Matrix.rotateM(projectionMatrix, 0, -markerInfo.angle[1], 0f, 1f, 0f);
        Matrix.rotateM(projectionMatrix, 0, markerInfo.angle[2], 1f, 0f, 0f);

        // The scale sets the circle diameter from radius × 2, adjusted by the aspect ratio and
        // ratio[0]. Only x and y are scaled, so the ring stays flat.
        float scale = rx * (markerInfo.radius * 2f) / markerInfo.ratio[0];
        Matrix.scaleM(projectionMatrix, 0, scale, scale,1f);

        int co = markerInfo.color;
        int mr = (co & 0x00ff0000) >> 16;
        int mg = (co & 0x0000ff00) >> 8;
        int mb = (co & 0x000000ff);

        color[0] = mr * 1f / 255f;
        color[1] = mg * 1f / 255f;
        color[2] = mb * 1f / 255f;
        color[3] = 1f;

    }
}
