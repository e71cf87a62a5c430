package com.cysavan.mediaengine.gles;

import android.opengl.GLES20;

import com.cysavan.mediaengine.gles.core.Drawable2d;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.gles.core.Program;

import java.nio.ByteBuffer;

/**
 * Draws an NV21 frame (Y plane, then interleaved V,U at half size) over the whole target,
 * converting to RGB (BT.601) in the shader.
 */
public class ProgramYUVFrame extends Program {

    public ProgramYUVFrame() {
        super(vertexShaderCode, fragmentShaderCode);
        int[] y = GlUtil.createTextureObject(GLES20.GL_TEXTURE_2D);
        int[] vu = GlUtil.createTextureObject(GLES20.GL_TEXTURE_2D);
        textureIds = new int[]{y[0], vu[0]};
    }

    @Override
    public Drawable2d createDrawable() {
        return new Drawable2dFull();
    }

    private int mPositionHandle;

    private int mTexCoordHandle;

    private int mMVPMatrixHandle;

    private int mYTextureHandle;

    private int mVUTextureHandle;

    @Override
    public void setupLocations() {
        mPositionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
        mTexCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTexCoord");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        mYTextureHandle = GLES20.glGetUniformLocation(programHandle, "yTexture");
        mVUTextureHandle = GLES20.glGetUniformLocation(programHandle, "vuTexture");
        GlUtil.checkGlError("yuv locations");
    }

    /**
     * Uploads the frame and draws it; a frame shorter than width*height*3/2 bytes is skipped.
     */
    public void drawYUV(ByteBuffer data, int width, int height, float[] mtx) {
        if (data == null || width <= 0 || height <= 0 || data.capacity() < width * height * 3 / 2) {
            return;
        }
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        data.position(0);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[1]);
        data.position(width * height);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, width / 2, height / 2, 0,
                GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, data.slice());
        data.position(0);
        GlUtil.checkGlError("yuv glTexImage2D");
        drawFrame(mtx);
    }

    @Override
    public void drawFrame(float[] mtx) {
        GLES20.glUseProgram(programHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glUniform1i(mYTextureHandle, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[1]);
        GLES20.glUniform1i(mVUTextureHandle, 1);

        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 12, drawable.vertexArray());
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 8, drawable.texCoordArray());
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mtx, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, drawable.vertexCount());
        GlUtil.checkGlError("yuv glDrawArrays");

        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    private static final String vertexShaderCode = "uniform mat4 uMVPMatrix;" +
            "attribute vec3 aPosition;" +
            "attribute vec2 aTexCoord;" +
            "varying vec2 vTexCoord;" +
            "void main() {" +
            "  gl_Position = uMVPMatrix * vec4(aPosition,1);" +
            "  vTexCoord = aTexCoord;" +
            "}";

    private static final String fragmentShaderCode = "precision mediump float;" +
            "uniform sampler2D yTexture;" +
            "uniform sampler2D vuTexture;" +
            "varying vec2 vTexCoord;" +
            "void main() {" +
            "  float y = texture2D(yTexture, vTexCoord).r - 0.0625;" +
            "  vec4 vu = texture2D(vuTexture, vTexCoord);" +
            "  float v = vu.r - 0.5;" +
            "  float u = vu.a - 0.5;" +
            "  gl_FragColor = vec4(1.164 * y + 1.596 * v," +
            "      1.164 * y - 0.813 * v - 0.391 * u," +
            "      1.164 * y + 2.018 * u, 1.0);" +
            "}";
}
