/*
 * Builds the file-browser listing for a single folder.
 */
package com.cysavan.presentation.filebrowser.utils;

import com.cysavan.presentation.filebrowser.entity.FileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileBrowserUtils {

    /**
     * The visible files and folders of a folder, folders first, each group by name
     */
    public static ArrayList<FileEntity> getFileListByDirPath(String path) {
        ArrayList<FileEntity> result = new ArrayList<>();
        // listFiles returns null when the path is not a readable folder, which yields an empty
        // list.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return result;
        }
        // Sorting happens before hidden entries are dropped, so FileComparator's order carries
        // through to the result.
        Arrays.sort(files, new FileComparator());
        for (File f : files) {
            if (!f.isHidden()) {
                result.add(new FileEntity(f));
            }
        }
        return result;
    }
}
