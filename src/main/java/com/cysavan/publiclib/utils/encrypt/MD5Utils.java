/*
 * Computes a file's MD5 digest by streaming it through MessageDigest in 8 KB chunks and renders
 * the 16-byte result as hex text. A null path, a directory or any read error gives null rather
 * than an exception.
 */
package com.cysavan.publiclib.utils.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Utils {

    /**
     * The file's MD5 as 32 lower-case hex digits, or null when it can't be read.
     */
    public static String getFileMD5(File file) {
        if (file == null || !file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking gives a value of 0..255 and %02x pads it, so every byte adds exactly two
                // characters; a byte of 10 prints as "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
