/*
 * Sorts File entries for a listing: directory-versus-file group first, then case-insensitive name.
 */
package com.cysavan.presentation.filebrowser.utils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {
    /**
     * 排序：文件夹在前，文件在后
     */
    @Override
    public int compare(File o1, File o2) {
        if (o1 == o2) {
            return 0;
        }
        if (o1.isDirectory() && o2.isFile()) {
            return -1;
        }
        if (o1.isFile() && o2.isDirectory()) {
            return 1;
        }
        // Also reached when either path is neither a file nor a directory, such as a missing one.
        return o1.getName().compareToIgnoreCase(o2.getName());
    }
}
