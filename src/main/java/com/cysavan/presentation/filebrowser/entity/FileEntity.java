/*
 * Wraps one File for the browser lists; isDirectory asks the file system on each call, while the
 * name and absolute path come from the File itself.
 */
package com.cysavan.presentation.filebrowser.entity;

import java.io.File;

/**
 * A file or folder shown in the file browser
 */
public class FileEntity {
    private final File file;

    public FileEntity(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }
}
