/*
 * Draws a solid 3D arrow at a marker's world position and spins it about z. The constructor
 * uploads fixed geometry: an arrowhead triangle and a shaft quad, stored twice at y = -0.08 and y
 * = 0.08. Vertices 0 to 13 form the two flat faces, and copies 14 to 27 form the side walls.
 * updateMarkerInfo and updateRotation modify projectionMatrix and the per-vertex colours, and
 * drawFrame then renders indexed triangles with depth testing on.
 */
package com.cysavan.mediaengine.gles;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cysavan.mediaengine.gles.core.Drawable2d;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.gles.core.Program;
import com.cysavan.mediaengine.vslam.MarkerInfo;

/**
 * 3d free draw -- arrow
 *     |
 *   /   / \
 *-------|
 *
 */
public class Program3dArrow extends Program {

    /**
     * Holds one RGBA value for each of the 28 vertices (28 × 4 = 112 floats). The first 14
     * vertices use the marker colour and the last 14 use the shifted colour.
     */
    private float[] color = new float[14 * 4 * 2];

    private final float TH = 0.080f;

    /**
     * Spin angle in degrees, kept in the range 0 to 359 by updateRotation.
     */
    private int rotation = 0;

    public Program3dArrow() {
        super(vertexShaderCode, fragmentShaderCode);
        textureIds = GlUtil.createTextureObject(GLES20.GL_TEXTURE_2D);
        // The tip is at the origin, the head widens to ±0.5 at z = 0.5, and the shaft of width
        // ±0.2 runs from there to z = 2. Each group of seven vertices repeats the same outline, so
        // the faces and the walls can be coloured separately.
        float[] ver = new float[]{
            0f, -0.080f,     0f,// 0
            -0.5f, -0.080f, .5f,// 1
            .5f, -0.080f,   .5f,// 2
            -0.2f, -0.080f, .5f,// 3
            .2f, -0.080f,   .5f,// 4
            -0.2f, -0.080f, 2f, // 5
            .2f, -0.080f,   2f, // 6

            0f, 0.080f,       0f,      // 7,
            -0.5f, 0.080f,     .5f,    // 8
            .5f, 0.080f,       .5f,    // 9
            -0.2f, 0.080f,     .5f,    // 10
            .2f, 0.080f,       .5f,    // 11
            -0.2f, 0.080f,     2f,     // 12
            .2f, 0.080f,       2f,     // 13

            0f, -0.080f,    0f,       // 14,
            -0.5f, -0.080f, .5f,      // 15
            .5f, -0.080f,   .5f,      // 16
            -0.2f, -0.080f, .5f,      // 17
            .2f, -0.080f,   .5f,      // 18
            -0.2f, -0.080f, 2f,       // 19
            .2f, -0.080f,   2f,       // 20

            0f, 0.080f, 0f,       // 21,
            -0.5f, 0.080f, .5f,   // 22
            .5f, 0.080f, .5f,     // 23
            -0.2f, 0.080f, .5f,   // 24
            .2f, 0.080f, .5f,     // 25
            -0.2f, 0.080f, 2f,    // 26
            .2f, 0.080f, 2f,      // 27

        };
        updateVertexArray(ver);


        // The first six triangles fill the bottom and top faces from vertices 0 to 13. Each later
        // pair of triangles joins an outline edge of the lower copy (14 to 20) to the same edge of
        // the upper copy (21 to 27).
        short[] ind = new short[] {
                0 , 1 , 2 ,
                3 , 4 , 5 ,

                4 , 5 , 6 ,
                7 , 8 , 9,
                10, 11, 12,

                11, 12, 13,
                14, 21, 22,
                14, 15, 22,//8

                14, 21, 23,
                14, 16, 23,
                17, 24, 26,
                17, 19, 26,

                18, 25, 27,
                18, 20, 27,
                19, 26, 27,
                19, 20, 27,

                15, 22, 24,
                15, 17, 24,
                16, 23, 25,
                16, 18, 25,

        };

        updateIndicesArray(ind);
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

        mColorHandle = GLES20.glGetAttribLocation(programHandle, "aColor");
        GlUtil.checkGlError("aColor");

        mMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        GlUtil.checkGlError("glGetUniformLocation");

    }

    @Override
    public void drawFrame(float[] mvpMatrix) {
        GLES20.glUseProgram(programHandle);

        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // A stride of 12 bytes means three tightly packed floats per position.
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false,
                12, drawable.vertexArray());
        GlUtil.checkGlError("mark glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(mColorHandle);

        // Colours are read per vertex from the colour buffer with a stride of 16 bytes (four
        // floats). The fragment colour comes from this attribute, not from a uniform.
        GLES20.glVertexAttribPointer(mColorHandle, 4, GLES20.GL_FLOAT, false,
                4 * 4, drawable.colorArray());
        GlUtil.checkGlError("mark glUniform4fv color");

        // Uploads getFinalMatrix() as uMVPMatrix.
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, getFinalMatrix(), 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawable.indicesCount(),GLES20.GL_UNSIGNED_SHORT,drawable.indicesArray());
        GlUtil.checkGlError("mark glDrawArrays");

        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mColorHandle);
        // Depth testing is turned off again so that later programs in the same frame draw with
        // their own state.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    private static final String vertexShaderCode = "uniform mat4 uMVPMatrix;" +
            "attribute vec3 aPosition;" +
            "attribute vec4 aColor;" +
            "varying  vec4 vColor;" +

            "void main() {" +
            "  gl_Position = uMVPMatrix * vec4(aPosition,1);" +
            "  vColor = aColor; }";

    private static final String fragmentShaderCode = "precision mediump float;" +
            "varying  vec4 vColor;" +
            "void main() {" +
            "  gl_FragColor = vColor;" +
            "}";

    public void updateMarkerInfo(MarkerInfo markerInfo) {
        if (markerInfo == null) {
            return;
        }
        // These calls multiply onto the current projectionMatrix. The vertices are rotated by
        // rotation about z first, then scaled by 0.045, then moved to the marker, so the
        // 2-unit-long arrow spans 0.09 world units.
        Matrix.translateM(projectionMatrix, 0, markerInfo.worldPoints[0], markerInfo.worldPoints[1], markerInfo.worldPoints[2]);
        Matrix.scaleM(projectionMatrix, 0, 0.045f, 0.045f, 0.045f);
        Matrix.rotateM(projectionMatrix, 0, rotation, 0, 0, 1);

        int color = markerInfo.color;
        int r = (color & 0xff0000 ) >> 16;
        int g = (color & 0x00ff00 ) >> 8;
        int b = (color & 0x0000ff );

        // Vertices 0 to 13 are the top and bottom faces. With 0xFF8040 they get 1.0, 0.502 and
        // 0.251.
        for (int i = 0; i < 14; i++) {
            this.color[i * 4 + 0] = r * 1f / 255f;
            this.color[i * 4 + 1] =  g * 1f / 255f;
            this.color[i * 4 + 2] =  b * 1f / 255f;
            this.color[i * 4 + 3] = 1f;
        }

        // Each channel is lowered by 50 so that the side walls contrast with the faces. For
        // example, 255, 128 and 64 become 205, 78 and 14.
        r = (r - 50) % 255;
        g = (g - 50) %  255;
        b = (b - 50) % 255;

        // Vertices 14 to 27 are the side-wall copies and receive the shifted colour.
        for (int i = 14; i < 14*2; i++) {
            this.color[i * 4 + 0] = r * 1f / 255f;
            this.color[i * 4 + 1] =  g * 1f / 255f;
            this.color[i * 4 + 2] =  b * 1f / 255f;
            this.color[i * 4 + 3] = 1f;
        }

        updateColorArray(this.color);
    }

    /**
     * Each call advances the spin by 3 degrees, so 120 calls make one full turn.
     */
    public void updateRotation() {
        rotation += 3;
        rotation %= 360;
    }
}
