/*
 * Shows a status image for a failed fix at a normalized screen position. The texture is loaded
 * from assets when the object is built and is drawn on a full-screen quad that updateMarkerInfo
 * shrinks and moves through projectionMatrix.
 */
package com.cysavan.mediaengine.gles;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.gles.core.Drawable2d;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.vslam.FailedInfo;

public class ProgramFailed extends ProgramImage {

    public ProgramFailed(Context context) {
        super(context);
        textureId = GlUtil.createTextureFormAssets(this.context, "slam_res/status/tx_slam_unable_to_fix.png");
    }

    @Override
    public Drawable2d createDrawable() {
        return new Drawable2dFull();
    }

    /**
     * Frees both the GL program and this image's texture, and sets the handle to -1 to mark it as
     * released.
     */
    @Override
    public void release() {
        GLES20.glDeleteProgram(programHandle);
        GlUtil.deleteTextureObject(textureId);
        programHandle = -1;
    }

    public void updateMarkerInfo(FailedInfo info) {
        if (info == null) {
            return;
        }

        // Maps x and y from the range 0 to 1 to the range -1 to 1 with y flipped, then widens x by
        // 16/9. For example, (0.5, 0.5) becomes (0, 0).
        float tx = info.x * 2f -1f;
        float ty = 1f - info.y * 2f;
        float rx = 1.7777778f;

        tx = tx * rx;

        Matrix.translateM(projectionMatrix,0, tx, ty, -MediaEngineConstant.PROJECT_MATRIX_FAR+10f);
        // Shrinks the full-screen quad to a 0.3 × 0.0468 banner.
        Matrix.scaleM(projectionMatrix,0,0.3f, 0.046800002f,1f);
        // This shift comes after the scale, so it moves the banner 0.81 × 0.3 = 0.243 units to the
        // right.
        Matrix.translateM(projectionMatrix,0,0.81f,0,0f);
    }
}
