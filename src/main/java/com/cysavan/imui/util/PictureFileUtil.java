/*
 * Opens a file picker from a given activity. The chosen file comes back to that activity under the
 * supplied request code.
 */
package com.cysavan.imui.util;

import android.app.Activity;

import com.nbsp.materialfilepicker.MaterialFilePicker;

public class PictureFileUtil {

    /**
     * 打开文件.
     */
    public static void openFile(Activity context, int requestCode) {
        // The picker is started as an activity for result, so the caller's onActivityResult must
        // check requestCode. Directory filtering and hidden files are both turned on.
        new MaterialFilePicker()
                .withActivity(context)
                .withRequestCode(requestCode)
                .withFilterDirectories(true) // Set directories filterable
                .withHiddenFiles(true) // Show hidden files and folders
                .start();
    }

    public static void openGalleryPic(Activity context, int requestCode) {
    }


    public static void openGalleryAudio(Activity context, int requestCode) {
    }


}
