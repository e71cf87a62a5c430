/*
 * Lists the asset files in one folder whose names start with a prefix and end with a suffix,
 * sorted by the number between the two.
 */
package com.cysavan.presentation.utils;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssetsUtils {

    /**
     * The names of the pictures in an assets folder named prefix + number + suffix, in number
     * order (icon_2 before icon_10)
     */
    public static List<String> getAssetPicPath(Context context, String dir, String prefix, String suffix) {
        List<String> result = new ArrayList<>();
        // A trailing slash is dropped, so "pics/" and "pics" list the same folder.
        String folder = dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir;
        try {
            // list returns bare file names, not paths, so the result holds names relative to the
            // folder.
            String[] names = context.getAssets().list(folder);
            if (names != null) {
                for (String name : names) {
                    if (name.startsWith(prefix) && name.endsWith(suffix)) result.add(name);
                }
            }
        } catch (IOException ignored) {
            // no such folder: no pictures
        }
        // When both middles parse, names compare as numbers, so icon_2 comes before icon_10. When
        // either middle fails to parse, as with icon_a against icon_3, plain string order decides.
        Collections.sort(result, (a, b) -> {
            Long na = number(a, prefix, suffix);
            Long nb = number(b, prefix, suffix);
            if (na != null && nb != null) return na.compareTo(nb);
            return a.compareTo(b);
        });
        return result;
    }

    /**
     * Parses the text between prefix and suffix. It returns null when that text is not a whole
     * number, including when it is empty, as for a name that is just prefix plus suffix.
     */
    private static Long number(String name, String prefix, String suffix) {
        try {
            return Long.parseLong(name.substring(prefix.length(), name.length() - suffix.length()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
