/*
 * Compresses a picture into a smaller JPEG in the app's cache and leaves the source file
 * untouched. get reads the bounds only, picks a sample size with computeSize and decodes at that
 * scale. It then turns the pixels by the EXIF rotation from readDegree and writes the result at
 * quality 60.
 */
package com.cysavan.publiclib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image compression: a picture is scaled down by a power of two chosen from its size and aspect
 * and written again as JPEG. Pictures under 100 KB are returned as they are.
 */
public class Luban {

    private static final int IGNORE_SIZE_KB = 100;
    private static final int QUALITY = 60;
    private static final String CACHE_DIR = "luban_disk_cache";

    private final Context mContext;

    private Luban(Context context) {
        mContext = context.getApplicationContext();
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    /**
     * The compressed copy of the picture at path, in the cache folder.
     */
    public File get(String path) throws IOException {
        File source = new File(path);
        // 100 KB is 102400 bytes. A missing file has length 0, so it is returned as is too.
        if (source.length() <= IGNORE_SIZE_KB * 1024L) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // loaded.
        BitmapFactory.decodeFile(path, options);
        // The decoder rounds inSampleSize down to a power of two, so a result of 3 samples like 2.
        options.inSampleSize = computeSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("can't decode " + path);
        }
        // The rotation goes into the pixels because the JPEG written below carries no EXIF
        // orientation.
        int degree = readDegree(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = rotated;
        }
        File dir = new File(mContext.getCacheDir(), CACHE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        // The long time and the random int are added as numbers before ".jpg" is appended, so time
        // 5000 and random 42 give "5042.jpg".
        File target = new File(dir, System.currentTimeMillis() + (int) (Math.random() * 1000) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            // The bitmap is recycled whether or not writing succeeds.
            bitmap.recycle();
        }
        return target;
    }

    private static int computeSize(int width, int height) {
        int shortSide = Math.min(width, height);
        int longSide = Math.max(width, height);
        if (shortSide <= 0) return 1;
        float scale = (float) shortSide / longSide;
        // Near-square pictures: 3000x4000 has scale 0.75 and long side 4000, below 4990, so it
        // gives 2.
        if (scale <= 1 && scale > 0.5625) {
            if (longSide < 1664) return 1;
            if (longSide < 4990) return 2;
            if (longSide < 10240) return 4;
            return longSide / 1280;
        } else if (scale <= 0.5625 && scale > 0.5) {
            // 1080x1920 has scale exactly 0.5625 and gives 1920/1280 = 1.
            return longSide / 1280 == 0 ? 1 : longSide / 1280;
        }
        // Long thin pictures: 2000x8000 has scale 0.25, so 8000/(1280/0.25) = 1.56, ceiled to 2.
        return Math.max(1, (int) Math.ceil(longSide / (1280.0 / scale)));
    }

    private static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // Mirrored orientations, a missing tag and an unreadable file all give 0.
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
