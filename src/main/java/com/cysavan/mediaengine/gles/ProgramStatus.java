/*
 * Shows one of three SLAM hints through ProgramImage's drawFrame. showStatus builds the hint's
 * texture once from a string resource and caches it with its aspect ratio. It then points
 * textureId at that texture and sets modelMatrix so the band is centred low on screen. A hint's
 * text is read only the first time it is shown. Every cached texture lives until release.
 */
package com.cysavan.mediaengine.gles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.R;
import com.cysavan.mediaengine.gles.core.GlUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * The SLAM state hint shown over the lower middle of the picture: a line of text on a dark band.
 */
public class ProgramStatus extends ProgramImage {

    public enum Status {
        INIT, LOST, UNSUPPORTED
    }

    /**
     * Half the band's height in ortho units; the band is 0.12 tall.
     */
    private static final float HALF_HEIGHT = 0.06f;

    private final Map<Status, Integer> textures = new EnumMap<>(Status.class);
    private final Map<Status, Float> aspects = new EnumMap<>(Status.class);

    public ProgramStatus(Context context) {
        super(context);
    }

    /**
     * Any status other than INIT or LOST falls to the unsupported text. A null status throws from
     * the enum switch.
     */
    private int statusText(Status status) {
        switch (status) {
            case INIT:
                return R.string.slam_guide_init;
            case LOST:
                return R.string.slam_guide_lost;
            default:
                return R.string.slam_unsupported;
        }
    }

    public void showStatus(Status status) {
        Integer texture = textures.get(status);
        if (texture == null) {
            String text = context.getString(statusText(status));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(40f);
            int height = 64;
            // Adding the height pads half a height on each side, matching the rounded ends.
            // Example: text 300 px wide gives 364 px, aspect 5.69, and a half-width of 0.06 × 5.69
            // = 0.341.
            int width = (int) paint.measureText(text) + height;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Black with alpha 0x99, so the picture shows through the band.
            paint.setColor(0x99000000);
            canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2f, height / 2f, paint);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
            texture = GlUtil.createTexture(bitmap);
            textures.put(status, texture);
            aspects.put(status, width * 1f / height);
            bitmap.recycle();
        }
        textureId = texture;
        float halfWidth = HALF_HEIGHT * aspects.get(status);
        Matrix.setIdentityM(modelMatrix, 0);
        // x 0 centres the band; y -0.7 puts it low in the ortho space.
        Matrix.translateM(modelMatrix, 0, 0f, -0.7f, -MediaEngineConstant.PROJECT_MATRIX_FAR + 10f);
        Matrix.scaleM(modelMatrix, 0, halfWidth, HALF_HEIGHT, 1f);
    }

    /**
     * Deletes through the cache only, since textureId holds one of the cached textures.
     */
    @Override
    public void release() {
        GLES20.glDeleteProgram(programHandle);
        for (Integer texture : textures.values()) {
            GlUtil.deleteTextureObject(texture);
        }
        textures.clear();
        textureId = 0;
        programHandle = -1;
    }
}
