package com.cysavan.publiclib.utils.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.cysavan.publiclib.GlobalConstant;
import com.miriren.common.utils.XLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.reactivex.Observable;

public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * What the view shows, at its laid-out size; with whiteBackground the transparent parts come
     * out white, as a JPEG needs.
     */
    public static Bitmap createBitmapFromView(View view, boolean whiteBackground) {
        // Unlike BitmapUtils.getViewBitmap, a view without a size gives null here.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawn before the view, so the view paints over it.
        if (whiteBackground) canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap to the file as JPEG and, with notifyGallery, lets the media scanner list
     * it. Returns the file's uri, or null when there was nothing to write.
     */
    public static Uri saveBitmapToFile(Context context, Bitmap bitmap, boolean notifyGallery, File file) throws IOException {
        if (bitmap == null || bitmap.isRecycled()) return null;
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        // The stream is closed before the scan, so the scanner sees the whole file.
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) return null;
        }
        if (notifyGallery) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        }
        return Uri.fromFile(file);
    }

    public static Uri saveImageToExternal(Context context, Bitmap bitmap, boolean notifyGallery, File file) {
        try {
            // Turns the IOException from opening or writing the file into a null result.
            return saveBitmapToFile(context, bitmap, notifyGallery, file);
        } catch (IOException e) {
            XLog.e(TAG, "saveImageToExternal: " + e.getMessage());
            return null;
        }
    }

    /**
     * The file path behind a file or media uri, or null.
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            XLog.e(TAG, "getFileAbsolutePath: " + e.getMessage());
        }
        return null;
    }

    /**
     * Saves the bitmap in dir under a time-stamped name; emits the file's path, or "" on failure.
     */
    public static Observable<String> observableSaveImage(Context context, String dir, Bitmap bitmap, boolean notifyGallery) {
        // Named by the epoch milliseconds, so two saves in the same millisecond into the same dir
        // share a name.
        return observableSaveLatestImage(context, dir, System.currentTimeMillis() + ".jpg", bitmap, notifyGallery);
    }

    /**
     * Saves the bitmap as dir/fileName, replacing what was there; emits the path, or "" on failure.
     */
    public static Observable<String> observableSaveLatestImage(Context context, String dir, String fileName, Bitmap bitmap, boolean notifyGallery) {
        // Nothing is written until subscription, on the subscriber's scheduler; failure emits ""
        // because RxJava 2 rejects null items.
        return Observable.fromCallable(() -> {
            File file = new File(dir, fileName);
            Uri uri = saveImageToExternal(context, bitmap, notifyGallery, file);
            return uri == null ? "" : file.getAbsolutePath();
        });
    }

    /**
     * Puts the picture into the shared Pictures folder of the app; true when it was written.
     */
    public static boolean saveToSystemPictures(Bitmap bitmap, String fileName, Context context) {
        if (bitmap == null || context == null) return false;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH is a MediaStore column from Android 10 (API 29) on.
        values.put(MediaStore.Images.Media.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES + File.separator + GlobalConstant.PICTURES_DIRECTORY);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return false;
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // openOutputStream can return null, which counts as not written.
            return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            XLog.e(TAG, "saveToSystemPictures: " + e.getMessage());
            return false;
        }
    }
}
