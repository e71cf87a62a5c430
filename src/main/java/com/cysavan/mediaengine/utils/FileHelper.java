package com.cysavan.mediaengine.utils;

import android.content.res.AssetManager;

import com.miriren.common.utils.XLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Copies assets out to storage and writes small files for the media engines.
 */
public class FileHelper {
    private static final String TAG = "FileHelper";
    /**
     * A log file past this size is moved to name.bak when logging starts again.
     */
    private static final long MAX_LOG_SIZE = 10L * 1024 * 1024;

    private FileHelper() {
    }

    /**
     * Writes the stream to destPath, making its folder; the stream is closed.
     */
    public static void CopyAssets2Sdcard(InputStream in, String destPath) throws IOException {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            // A folder that cannot be made surfaces as an IOException from FileOutputStream.
            parent.mkdirs();
        }
        // Both the given stream and the file are closed, also when the copy fails.
        try (InputStream input = in; OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
    }

    /**
     * Copies the asset folder assetDir with its subfolders to destDir. Files already there are kept
     * unless overwrite is true. A missing asset folder copies nothing.
     */
    public static void CopyAssetsFolder2Sdcard(AssetManager assets, String assetDir, String destDir, boolean overwrite) {
        try {
            // AssetManager.list gives an empty array for a plain file, which is how entries with
            // no children are told apart as files.
            String[] names = assets.list(assetDir);
            if (names == null || names.length == 0) {
                return;
            }
            new File(destDir).mkdirs();
            for (String name : names) {
                // Asset paths always use "/"; only the destination uses File.separator.
                String assetPath = assetDir + "/" + name;
                String destPath = destDir + File.separator + name;
                String[] children = assets.list(assetPath);
                if (children != null && children.length > 0) {
                    CopyAssetsFolder2Sdcard(assets, assetPath, destPath, overwrite);
                } else if (overwrite || !new File(destPath).exists()) {
                    CopyAssets2Sdcard(assets.open(assetPath), destPath);
                }
            }
        } catch (IOException e) {
            // One failure ends the copy of this folder only; a subfolder's error is caught in its
            // own call, so the parent goes on.
            XLog.e(TAG, "CopyAssetsFolder2Sdcard " + assetDir + ": " + e.getMessage());
        }
    }

    /**
     * Makes the log file's folder, and moves a log past MAX_LOG_SIZE to name.bak.
     */
    public static void logInit(String logPath) {
        if (logPath == null) {
            return;
        }
        File log = new File(logPath);
        File parent = log.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // isFile skips a missing log or a folder at that path.
        if (log.isFile() && log.length() > MAX_LOG_SIZE) {
            File backup = new File(logPath + ".bak");
            // Only one backup is kept; an older .bak is deleted first.
            backup.delete();
            log.renameTo(backup);
        }
    }

    /**
     * Replaces the whole file with content in UTF-8; false, with a log entry, on an IOException.
     */
    public static boolean saveStringToSDCard(String content, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            XLog.e(TAG, "saveStringToSDCard " + path + ": " + e.getMessage());
            return false;
        }
    }
}
