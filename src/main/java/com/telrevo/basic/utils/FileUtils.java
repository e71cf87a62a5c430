package com.telrevo.basic.utils;

import java.io.File;

public class FileUtils {

    private FileUtils() {
        // Throws so that not even reflection can create an instance; all members are static.
        throw new AssertionError();
    }

    /**
     * @return true when the path names an existing file (not a folder)
     */
    public static boolean isFileExist(String filePath) {
        if (StringUtils.isBlank(filePath)) {
            return false;
        }
        File file = new File(filePath);
        // A folder at the path gives false.
        return file.exists() && file.isFile();
    }
}
