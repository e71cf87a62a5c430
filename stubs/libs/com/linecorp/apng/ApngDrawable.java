// Stand-in for the APNG library's ApngDrawable (com.linecorp.apng), which no registry serves: shows
// the APNG's default image (a plain PNG frame) without animating it.
package com.linecorp.apng;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

public class ApngDrawable extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private int targetDensity = DisplayMetrics.DENSITY_DEFAULT;
    private int loopCount;
    private boolean running;

    private ApngDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Null when the asset cannot be read as an image */
    public static ApngDrawable decode(AssetManager assets, String path) {
        try (InputStream in = assets.open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new ApngDrawable(bitmap);
        } catch (IOException e) {
            return null;
        }
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void setTargetDensity(DisplayMetrics metrics) {
        targetDensity = metrics.densityDpi;
        invalidateSelf();
    }

    /**
     * Does nothing here; the library jumps to that time's frame.
     */
    public void seekTo(long timeMillis) {
    }

    public boolean isRecycled() {
        return bitmap == null;
    }

    public void recycle() {
        if (bitmap != null) bitmap.recycle();
        bitmap = null;
    }

    @Override
    public void start() {
        // Only sets the flag; no frame advances, unlike the library.
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap == null ? -1 : bitmap.getScaledWidth(targetDensity);
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? -1 : bitmap.getScaledHeight(targetDensity);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) canvas.drawBitmap(bitmap, null, getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
