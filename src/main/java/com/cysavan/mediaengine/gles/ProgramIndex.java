/*
 * Draws the number of a circle mark through ProgramImage's drawFrame, swapping in a label texture
 * for each number. The textures are kept in a cache and painted on first use. Each valid
 * updateMarkerInfo call takes the next number, so the order of calls in a frame decides the
 * numbering. resetIndex must run before each frame, or the numbers keep rising and the cache
 * grows. Every cached texture lives until release.
 */
package com.cysavan.mediaengine.gles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.SparseIntArray;

import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.vslam.MarkerInfo;

/**
 * The number of a circle mark, drawn at the circle's upper right. Circles are numbered 1, 2, ... in
 * the order they are drawn in a frame; resetIndex starts the next frame from 1.
 */
public class ProgramIndex extends ProgramImage {

    /**
     * Side in pixels of the square label bitmap.
     */
    private static final int LABEL_SIZE = 64;
    /**
     * Half the label's side in ortho units, also used as the gap from the circle's edge.
     */
    private static final float LABEL_SCALE = 0.05f;

    private int index = 0;
    private final SparseIntArray textures = new SparseIntArray();

    public ProgramIndex(Context context) {
        super(context);
    }

    private int labelTexture(int number) {
        // SparseIntArray.get returns 0 for a missing key, which is why 0 means not yet built.
        int texture = textures.get(number);
        if (texture == 0) {
            Bitmap bitmap = Bitmap.createBitmap(LABEL_SIZE, LABEL_SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(LABEL_SIZE / 2f, LABEL_SIZE / 2f, LABEL_SIZE / 2f, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(LABEL_SIZE * 0.6f);
            paint.setTextAlign(Paint.Align.CENTER);
            // Ascent is negative, so subtracting half of descent plus ascent puts the digits'
            // middle at the centre.
            float baseline = LABEL_SIZE / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(String.valueOf(number), LABEL_SIZE / 2f, baseline, paint);
            texture = GlUtil.createTexture(bitmap);
            bitmap.recycle();
            textures.put(number, texture);
        }
        return texture;
    }

    @Override
    public void updateMarkerInfo(MarkerInfo markerInfo) {
        if (markerInfo == null || markerInfo.preWidth <= 0 || markerInfo.preHeight <= 0) {
            return;
        }
        // Increments before the lookup, so the first circle gets 1. A rejected marker uses up no
        // number.
        index++;
        textureId = labelTexture(index);

        // Same placement as the circle: its centre and its radius in ortho units.
        float rx = markerInfo.preWidth * 1.0f / markerInfo.preHeight;
        float tx = (markerInfo.screenPoints[0] / markerInfo.preWidth * 2f - 1f) * rx;
        float ty = 1f - markerInfo.screenPoints[1] / markerInfo.preHeight * 2f;
        // Example: with rx 1.778, radius 0.1 and ratio 2, the radius is 1.778 × 0.2 / 2 = 0.178,
        // and the offset is 0.178 × 0.75 + 0.05 = 0.183. A ratio of 0 gives offset 0.05 only.
        float radius = markerInfo.ratio[0] > 0 ? rx * (markerInfo.radius * 2f) / markerInfo.ratio[0] : 0f;
        float offset = radius * 0.75f + LABEL_SCALE;

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, tx + offset, ty + offset, -MediaEngineConstant.PROJECT_MATRIX_FAR + 10f);
        // No rotation, so the label stays upright whatever the circle's angle.
        Matrix.scaleM(modelMatrix, 0, LABEL_SCALE, LABEL_SCALE, 1f);
    }

    public void resetIndex() {
        index = 0;
    }

    /**
     * Does not call super.release: textureId points into the cache, which is freed here, so
     * deleting it again would free a texture twice.
     */
    @Override
    public void release() {
        GLES20.glDeleteProgram(programHandle);
        for (int i = 0; i < textures.size(); i++) {
            GlUtil.deleteTextureObject(textures.valueAt(i));
        }
        textures.clear();
        textureId = 0;
        programHandle = -1;
    }
}
