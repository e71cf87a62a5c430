/*
 * Passes upload and download requests straight to native methods: upload sends a local path and
 * key name, download a URL, a destination path and a file type, and neither returns anything.
 */
package com.miriren.common.manager;

public class UpDownloadManager {
    public void upload(String absolutePath, String keyName){
        nativeUploadRequest(absolutePath, keyName);
    }

    public void download(String downloadUrl, String localFilePath, String fileType){
        nativeDownloadRequest(downloadUrl, localFilePath, fileType);
    }

    //JNI interfaces
    private native void nativeUploadRequest(String absolutePath, String keyName);
    private native void nativeDownloadRequest(String ossUrl, String localFilePath, String fileType);
}
