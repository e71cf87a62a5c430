/*
 * Draws a brush stroke from a plane's world points as a 5-pixel line strip in a single uniform
 * colour. updateMarkerInfo both prepares and draws. It either smooths the points into Bezier
 * segments and calls drawFrame once per segment, replacing the vertex buffer each time, or it
 * draws all the raw points as one strip.
 */
package com.cysavan.mediaengine.gles;

import android.opengl.GLES20;

import com.cysavan.mediaengine.gles.core.BezierUtil;
import com.cysavan.mediaengine.gles.core.Drawable2d;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.gles.core.Program;
import com.cysavan.mediaengine.vslam.PlaneInfo;

public class Program3dBrush extends Program {

    private float[] color = new float[4];
    private boolean useBezier;

    public Program3dBrush() {
        super(vertexShaderCode, fragmentShaderCode);
        useBezier = true;
        textureIds = GlUtil.createTextureObject(GLES20.GL_TEXTURE_2D);
    }

    /**
     * Converts the packed 0xRRGGBB colour into opaque RGBA floats in the range 0 to 1, stored in
     * the color field that drawFrame uploads.
     */
    private void getColor(PlaneInfo planeInfo) {

        int co = planeInfo.color;
        int mr = (co & 0x00ff0000) >> 16;
        int mg = (co & 0x0000ff00) >> 8;
        int mb = (co & 0x000000ff);

        color[0] = mr * 1f / 255f;
        color[1] = mg * 1f / 255f;
        color[2] = mb * 1f / 255f;
        color[3] = 1f;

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
        // Here the colour is a uniform, so one colour covers the whole strip.
        mColorHandle = GLES20.glGetUniformLocation(programHandle, "vColor");
        GlUtil.checkGlError("vColor");

        mMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        GlUtil.checkGlError("glGetUniformLocation");
    }

    @Override
    public void drawFrame(float[] matrix) {
        GLES20.glUseProgram(programHandle);
        // A line width of 5 applies to every strip drawn by this program.
        GLES20.glLineWidth(5);
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false,
                12, drawable.vertexArray());
        GlUtil.checkGlError("mark glVertexAttribPointer");

        GLES20.glUniform4fv(mColorHandle, 1, color, 0);
        GlUtil.checkGlError("mark glUniform4fv color");

        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, getFinalMatrix(), 0);

        // GL_LINE_STRIP joins consecutive vertices without closing the loop, so each Bezier
        // segment or raw stroke stays open-ended.
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, drawable.vertexCount());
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

    public void updateMarkerInfo(PlaneInfo planeInfo) {

        // Exits without drawing when there is no plane or its point count is below 1.
        if (planeInfo == null || planeInfo.pointCount[0] < 1) {
            return;
        }

        getColor(planeInfo);

        if (useBezier) {
            float[] vec3 = new float[3];
            float[] vec30 = new float[3];
            float[] vec31 = new float[3];
            float[] vec32 = new float[3];

            // Walks worldPoints three floats at a time. vec30 holds the previous point, vec3 the
            // current point, vec31 their midpoint and vec32 the previous midpoint.
            for (int i = 0; i < planeInfo.worldPoints.length; i += 3) {
                vec3[0] = planeInfo.worldPoints[i + 0];
                vec3[1] = planeInfo.worldPoints[i + 1];
                vec3[2] = planeInfo.worldPoints[i + 2];
                // Midpoint of the previous and current points. On the first pass vec30 is still
                // zero, so this value is halved from the origin.
                vec31[0] = (vec30[0] + vec3[0]) / 2f;
                vec31[1] = (vec30[1] + vec3[1]) / 2f;
                vec31[2] = (vec30[2] + vec3[2]) / 2f;

                // Drawing starts only at the third point (i = 6). By then vec32 is the midpoint of
                // points 0 and 1, and the origin-based midpoint from the first pass is no longer
                // used. The segment passes from midpoint M01, through point 1, to midpoint M12.
                if (i > 3) {
                    float[] bezier = BezierUtil.bezierPoints(vec32, vec30, vec31);
                    updateVertexArray(bezier);
                    drawFrame(GlUtil.IDENTITY_MATRIX);
                }
                // The clones keep the next pass from overwriting the values saved for it.
                vec32 = vec31.clone();
                vec30 = vec3.clone();
            }
        } else {
            // Without smoothing, the raw points are drawn as one line strip.
            float[] clone = planeInfo.worldPoints.clone();
            updateVertexArray(clone);
            drawFrame(GlUtil.IDENTITY_MATRIX);
        }
    }
}
