/*
 * Draws one picture as a textured square with alpha blending, placed at a mark's screen point.
 * updateMarkerInfo loads the picture when the mark's path changes and rebuilds modelMatrix from
 * the point, size and angle. drawFrame multiplies getFinalMatrix() by modelMatrix and draws the
 * Drawable2dFull square. It skips the draw while textureId is 0. ProgramIndex and ProgramStatus
 * reuse drawFrame, textureId and modelMatrix, setting those two fields their own way. The GL calls
 * here need the program's context current on the calling thread.
 */
package com.cysavan.mediaengine.gles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.gles.core.Drawable2d;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.gles.core.Program;
import com.cysavan.mediaengine.vslam.MarkerInfo;

/**
 * 2d image mark: the picture at the mark's imgPath, placed at its screen point.
 */
public class ProgramImage extends Program {

    /**
     * Width of an icon that carries no texture size, as a share of the preview width.
     */
    private static final float ICON_WIDTH = 0.06f;

    /**
     * Kept for subclasses; ProgramStatus reads string resources through it.
     */
    protected Context context;
    /**
     * A value of 0 means nothing is drawn. Subclasses assign cached textures to it directly.
     */
    public int textureId;
    /**
     * Width divided by height of the last picture loaded. A null or zero-height picture leaves the
     * previous value. It starts at 1, a square.
     */
    protected float textureAspect = 1f;
    /**
     * Built from identity on each update, so no placement carries over from an earlier mark.
     */
    protected final float[] modelMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    /**
     * Path of the picture now in textureId; the same path again does not reload it.
     */
    private String texturePath;

    public ProgramImage(Context context) {
        super(vertexShaderCode, fragmentShaderCode);
        this.context = context;
        Matrix.setIdentityM(modelMatrix, 0);
    }

    @Override
    public Drawable2d createDrawable() {
        return new Drawable2dFull();
    }

    private int mPositionHandle;

    private int mTexCoordHandle;

    private int mMVPMatrixHandle;

    private int mTextureHandle;

    @Override
    public void setupLocations() {
        mPositionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
        GlUtil.checkGlError("aPosition");
        mTexCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTexCoord");
        GlUtil.checkGlError("aTexCoord");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        GlUtil.checkGlError("uMVPMatrix");
        mTextureHandle = GLES20.glGetUniformLocation(programHandle, "sTexture");
        GlUtil.checkGlError("sTexture");
    }

    @Override
    public void drawFrame(float[] matrix) {
        if (textureId == 0) {
            return;
        }
        GLES20.glUseProgram(programHandle);
        // Blending lets transparent pixels of the picture show what was drawn before it.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Points the sampler at unit 0, the unit bound just above.
        GLES20.glUniform1i(mTextureHandle, 0);

        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // Stride 12 is 3 floats of 4 bytes; the texture stride below is 2 floats, 8 bytes.
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false,
                12, drawable.vertexArray());
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false,
                8, drawable.texCoordArray());
        GlUtil.checkGlError("image glVertexAttribPointer");

        // The order is final matrix times model, so the model matrix is applied to the vertices
        // first.
        Matrix.multiplyMM(mvpMatrix, 0, getFinalMatrix(), 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, drawable.vertexCount());
        GlUtil.checkGlError("image glDrawArrays");

        // Resets the attributes, binding and blending so the next program starts from a clean
        // state.
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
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
            "uniform sampler2D sTexture;" +
            "varying vec2 vTexCoord;" +
            "void main() {" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);" +
            "}";

    /**
     * Replaces the texture with the given picture; null leaves no texture, so nothing is drawn.
     */
    protected void setTexture(Bitmap bitmap) {
        // Deletes the previous texture first so that loading a new picture does not leave it
        // allocated.
        if (textureId != 0) {
            GlUtil.deleteTextureObject(textureId);
        }
        textureId = GlUtil.createTexture(bitmap);
        // The height check avoids a division by zero.
        if (bitmap != null && bitmap.getHeight() > 0) {
            textureAspect = bitmap.getWidth() * 1f / bitmap.getHeight();
        }
    }

    public void updateMarkerInfo(MarkerInfo markerInfo) {
        if (markerInfo == null || markerInfo.preWidth <= 0 || markerInfo.preHeight <= 0) {
            return;
        }
        // A null imgPath keeps the current picture. A new path is recorded before decoding, so a
        // file that fails to decode is not retried until the path changes.
        if (markerInfo.imgPath != null && !markerInfo.imgPath.equals(texturePath)) {
            texturePath = markerInfo.imgPath;
            Bitmap bitmap = BitmapFactory.decodeFile(texturePath);
            setTexture(bitmap);
            if (bitmap != null) {
                // The bitmap is not used after setTexture, so its memory is freed at once.
                bitmap.recycle();
            }
        }

        // Screen points map to the ortho space as for circles: x to -rx..rx, y flipped to 1..-1.
        float rx = markerInfo.preWidth * 1.0f / markerInfo.preHeight;
        // For example, the top-left point (0, 0) maps to (-rx, 1), and (preWidth, preHeight) maps
        // to (rx, -1).
        float tx = (markerInfo.screenPoints[0] / markerInfo.preWidth * 2f - 1f) * rx;
        float ty = 1f - markerInfo.screenPoints[1] / markerInfo.preHeight * 2f;

        // The texture size is a share of the preview width and height; the square spans -1..1, so
        // half of the size in ortho units is the scale.
        float sx = (markerInfo.textureWidth > 0 ? markerInfo.textureWidth : ICON_WIDTH) * rx;
        float sy = markerInfo.textureHeight > 0 ? markerInfo.textureHeight : sx / textureAspect;
        if (markerInfo.ratio[0] > 0) {
            sx /= markerInfo.ratio[0];
            sy /= markerInfo.ratio[0];
        }

        Matrix.setIdentityM(modelMatrix, 0);
        // Fixed depth 10 units from -PROJECT_MATRIX_FAR, the same one ProgramIndex and
        // ProgramStatus use.
        Matrix.translateM(modelMatrix, 0, tx, ty, -MediaEngineConstant.PROJECT_MATRIX_FAR + 10f);
        // The view's rotation is clockwise on screen, which is negative with y up.
        Matrix.rotateM(modelMatrix, 0, -markerInfo.angle[0] - markerInfo.textureRotation, 0f, 0f, 1f);
        Matrix.scaleM(modelMatrix, 0, sx, sy, 1f);
    }

    @Override
    public void release() {
        // Clearing texturePath makes the next updateMarkerInfo reload the picture even if the path
        // is the same.
        GLES20.glDeleteProgram(programHandle);
        if (textureId != 0) {
            GlUtil.deleteTextureObject(textureId);
            textureId = 0;
        }
        texturePath = null;
        programHandle = -1;
    }
}
