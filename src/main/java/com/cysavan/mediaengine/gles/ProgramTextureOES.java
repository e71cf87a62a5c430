/*
 * Draws the external OES texture that a SurfaceTexture fills, across the full Drawable2dFull
 * square. The constructor creates that texture, so the object must be built while a GL context is
 * current. The id is passed on through getOESTextureId. drawFrame takes the texture transform
 * matrix and applies it to the texture coordinates in the vertex shader. Positions go through
 * getFinalMatrix(), with no blending.
 */
package com.cysavan.mediaengine.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.cysavan.mediaengine.gles.core.Drawable2d;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.gles.core.Program;

/**
 * Draws the external (SurfaceTexture) texture over the whole target; the matrix given to drawFrame
 * is the texture transform.
 */
public class ProgramTextureOES extends Program {

    /**
     * Drawable2dFull's order with v not flipped: the bottom-left vertex gets (0, 0), and the
     * transform matrix handles orientation.
     */
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    public ProgramTextureOES() {
        super(vertexShaderCode, fragmentShaderCode);
        textureIds = GlUtil.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        updateTexCoordArray(TEX_COORDS);
    }

    /**
     * The program uses only the first id.
     */
    public int getOESTextureId() {
        return textureIds[0];
    }

    @Override
    public Drawable2d createDrawable() {
        return new Drawable2dFull();
    }

    private int mPositionHandle;

    private int mTexCoordHandle;

    private int mMVPMatrixHandle;

    private int mTexMatrixHandle;

    @Override
    public void setupLocations() {
        mPositionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
        mTexCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTexCoord");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        mTexMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uTexMatrix");
        GlUtil.checkGlError("oes locations");
    }

    @Override
    public void drawFrame(float[] texMatrix) {
        GLES20.glUseProgram(programHandle);
        // The sampler uniform is never set and defaults to 0, which is why the texture goes on
        // unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);

        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 12, drawable.vertexArray());
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 8, drawable.texCoordArray());
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, getFinalMatrix(), 0);
        // The vertex shader applies this matrix to each texture coordinate, as written there.
        GLES20.glUniformMatrix4fv(mTexMatrixHandle, 1, false, texMatrix, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, drawable.vertexCount());
        GlUtil.checkGlError("oes glDrawArrays");

        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
        // Unbinds the external target so later 2D programs do not sample it.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    private static final String vertexShaderCode = "uniform mat4 uMVPMatrix;" +
            "uniform mat4 uTexMatrix;" +
            "attribute vec3 aPosition;" +
            "attribute vec2 aTexCoord;" +
            "varying vec2 vTexCoord;" +
            "void main() {" +
            "  gl_Position = uMVPMatrix * vec4(aPosition,1);" +
            "  vTexCoord = (uTexMatrix * vec4(aTexCoord, 0.0, 1.0)).xy;" +
            "}";

    /**
     * The "\n" is needed because the pieces join with no separators, and a #extension directive
     * must sit alone on its line, before the other code.
     */
    private static final String fragmentShaderCode = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;" +
            "uniform samplerExternalOES sTexture;" +
            "varying vec2 vTexCoord;" +
            "void main() {" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);" +
            "}";
}
