package com.cysavan.presentation.filebrowser.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * Intents that open a local file in another app
 */
public class OpenFile {

    /** Views the file with the app registered for its type (from the file's extension) */
    public static Intent openFiles(Context context, String filePath) {
        String name = new File(filePath).getName();
        int dot = name.lastIndexOf('.');
        // No dot gives an empty extension. Locale.ROOT keeps the lower-casing independent of the
        // device language, so "a.tar.GZ" gives "gz".
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return viewIntent(context, filePath, type == null ? "*/*" : type);
    }

    /** Lets the user pick any app that views files */
    public static Intent showOpenTypeDialog(Context context, String filePath) {
        return Intent.createChooser(viewIntent(context, filePath, "*/*"), null);
    }

    private static Intent viewIntent(Context context, String filePath, String type) {
        // The authority must match the manifest's provider and the file must lie in its paths, or
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting from a non-activity context; the read grant lets the other app
        // open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, type);
        return intent;
    }
}
