/*
 * Helpers for local files and folders: making and deleting paths, splitting names into name and
 * extension, reading text, and turning gallery results and content uris into real files. Every
 * name helper goes through getFileName, so dots in folder names never count as an extension.
 * Reading and copying share one buffered loop, copy, which never closes its streams; readFile,
 * CopyAssets2Sdcard and uriToFile close them in try-with-resources. getImagePath tries the
 * MediaStore path column first and falls back to uriToFile, which copies the content into the
 * app's cache folder.
 */
package com.cysavan.publiclib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.miriren.common.utils.XLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Makes the folder; when it exists already, the first free "path(1)", "path(2)" ... is made
     * instead. Returns the path made.
     */
    public static String createFolder(String path, int index) {
        // Index 0 means the plain path, and the suffix always hangs off the original path. With
        // "/x/photos" and "/x/photos(1)" present, the calls go 0, 1, 2 and "/x/photos(2)" is made.
        String target = index == 0 ? path : path + "(" + index + ")";
        File folder = new File(target);
        if (folder.exists()) {
            return createFolder(path, index + 1);
        }
        folder.mkdirs();
        return target;
    }

    public static void deleteFolder(String path) {
        if (path != null) deleteDir(new File(path));
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteDir(File dir) {
        // A missing folder counts as deleted. A plain file passed in is removed by the final
        // delete, since listFiles gives null for it.
        if (dir == null || !dir.exists()) return true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Results for children are not checked. A child left behind keeps the folder
                // non-empty, and the final delete then returns false.
                if (child.isDirectory()) deleteDir(child);
                else child.delete();
            }
        }
        return dir.delete();
    }

    public static boolean deleteFile(File file) {
        // Only regular files are deleted; a folder or a missing path gives false.
        return file != null && file.isFile() && file.delete();
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExists(String dir, String name) {
        return new File(dir, name).exists();
    }

    /**
     * The last part of a path, "a/b/c.txt" gives "c.txt".
     */
    public static String getFileName(String path) {
        if (path == null) return "";
        // A path with no separator is returned whole, and a path ending in a separator gives "".
        int index = path.lastIndexOf(File.separatorChar);
        return index == -1 ? path : path.substring(index + 1);
    }

    /**
     * The name without its extension, "c.tar.gz" gives "c.tar".
     */
    public static String getFileNameNoExtension(String path) {
        String name = getFileName(path);
        // A leading dot counts as the extension's dot, so ".nomedia" gives "".
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }

    public static String getFileNotSuffix(String name) {
        return getFileNameNoExtension(name);
    }

    /**
     * The extension without its dot, or null when the name has none.
     */
    public static String getFileSuffix(String name) {
        String fileName = getFileName(name);
        int dot = fileName.lastIndexOf('.');
        // Only the last part of the path is searched, so "dir.v2/readme" gives null, and
        // ".nomedia" gives "nomedia".
        return dot == -1 ? null : fileName.substring(dot + 1);
    }

    /**
     * The extension without its dot, or "" when the name has none.
     */
    public static String getFileExtension(String name) {
        String suffix = getFileSuffix(name);
        return suffix == null ? "" : suffix;
    }

    /**
     * The whole file as UTF-8 text, or null when it can't be read.
     */
    public static String readFile(String path) {
        // A missing file or an empty path gives null without opening anything.
        if (!isFileExists(path)) return null;
        try (InputStream in = new FileInputStream(path)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            XLog.e(TAG, "readFile: " + e.getMessage());
            return null;
        }
    }

    /**
     * Takes over in: it is closed together with the output whether copying ends or fails. Parent
     * folders are made first so the output can be opened, and an existing file at destPath is
     * overwritten.
     */
    public static void CopyAssets2Sdcard(InputStream in, String destPath) throws IOException {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(dest)) {
            copy(input, out);
        }
    }

    /**
     * The file path of a picture picked from the gallery, or "" when it has none.
     */
    public static String getImagePath(Context context, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) return "";
        // A file uri already names a path, so no query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath() == null ? "" : uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider has no such column. That is
                // logged, and the copy below is used instead, just as for a null path.
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null) return path;
            }
        } catch (Exception e) {
            XLog.e(TAG, "getImagePath: " + e.getMessage());
        }
        File file = uriToFile(uri, context);
        return file == null ? "" : file.getAbsolutePath();
    }

    /**
     * A file holding the uri's content: the file itself for file uris, else a copy in the cache
     * folder under the content's display name. Null when it can't be read.
     */
    public static File uriToFile(Uri uri, Context context) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath() == null ? null : new File(uri.getPath());
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        } catch (Exception e) {
            XLog.e(TAG, "uriToFile: " + e.getMessage());
        }
        // Only the last part of the display name is kept, so separators in it can't place the copy
        // outside the cache folder. Empty, "." and ".." become the current time in ms.
        if (name != null) name = new File(name).getName();
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) name = System.currentTimeMillis() + "";
        // A cached file of the same name is overwritten by the new copy.
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            // A provider may hand back a null stream, which reads as unreadable.
            if (in == null) return null;
            copy(in, out);
            return file;
        } catch (IOException e) {
            XLog.e(TAG, "uriToFile: " + e.getMessage());
            return null;
        }
    }

    /**
     * The whole stream is held in memory, so this suits small files only.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Works in 8 KB chunks. A short read writes just the bytes read, and only -1 ends the
        // loop.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
