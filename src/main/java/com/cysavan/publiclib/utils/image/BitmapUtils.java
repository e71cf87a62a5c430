/*
 * Turns bitmaps, drawable resources, views and inflated layouts into Bitmap objects, transforms
 * them, decodes files at a reduced size and writes bitmaps out compressed. Layout renders are kept
 * in a static cache keyed by layout id. The class lock guards that cache, so repeated loadBitmap
 * calls share one bitmap per layout. Asset read failures and write failures are logged and
 * returned as null or false instead of being thrown.
 */
package com.cysavan.publiclib.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.miriren.common.utils.XLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * Holds strong references for the life of the process; an entry is drawn again only after its
     * bitmap has been recycled.
     */
    private static final SparseArray<Bitmap> sLayoutBitmaps = new SparseArray<>();

    /**
     * The bitmap rotated by degrees, then mirrored left-right and/or upside down as asked.
     */
    public static Bitmap convertBitmap(Bitmap bitmap, float degrees, boolean flipHorizontal, boolean flipVertical) {
        if (bitmap == null) return null;
        Matrix matrix = new Matrix();
        // post* calls append, so the rotation is applied before the mirroring, and a scale of -1
        // mirrors that axis. createBitmap sizes the output to the transformed bounds, so a
        // 90-degree turn swaps width and height.
        matrix.postRotate(degrees);
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes the file sampled down by a power of two so that it is no smaller than the asked size.
     */
    public static Bitmap decodeBitmapFromFilePath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while the next halving still meets both requested sizes. For
        // 4000x3000 asked as 1000x1000, 2000x1500 passes and 1000x750 fails on height, so
        // sampleSize ends at 2.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A picture from the app's assets, or null when it can't be read.
     */
    public static Bitmap getAssetsBitmapFile(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            XLog.e(TAG, "getAssetsBitmapFile: " + e.getMessage());
            return null;
        }
    }

    /**
     * A drawable resource, bitmap or vector, drawn at its own size.
     */
    public static Bitmap getBitmap(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable == null) return null;
        // Colour and some other drawables report -1 as their intrinsic size; the floor of 1 keeps
        // createBitmap from rejecting the size.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * What the view shows now, at its laid-out size.
     */
    public static Bitmap getViewBitmap(View view) {
        // A view that has not been laid out is 0x0; the floor yields a blank 1x1 bitmap instead of
        // an exception.
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The layout drawn on a 1280x720 bitmap; each layout is drawn once and then reused.
     */
    public static synchronized Bitmap loadBitmap(Context context, int layoutId) {
        Bitmap cached = sLayoutBitmaps.get(layoutId);
        if (cached != null && !cached.isRecycled()) return cached;
        // The exact 1280x720 measure spec fixes the size whatever the layout's own root attributes
        // say.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        int width = 1280;
        int height = 720;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // layout must follow measure so that children have positions before they are drawn.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        sLayoutBitmaps.put(layoutId, bitmap);
        return bitmap;
    }

    public static boolean saveBitmapToSDCard(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) return false;
        File file = new File(path);
        File parent = file.getParentFile();
        // If the directory can't be made, opening the stream throws FileNotFoundException, which
        // the catch reports as false.
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            XLog.e(TAG, "saveBitmapToSDCard: " + e.getMessage());
            return false;
        }
    }

    public static boolean saveBitmapToSDCardPNG(Bitmap bitmap, String path) {
        // PNG is lossless, so the quality of 100 does not change the output.
        return saveBitmapToSDCard(bitmap, path, Bitmap.CompressFormat.PNG, 100);
    }
}
