/*
 * Stand-in for the native side of UpDownloadManager (libmiriren_common_jni): uploads to and downloads from the file
 * service of the IM core stand-in (ImAttachments). Its callers hand the transfer's key first.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.manager.UpDownloadManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UpDownloadManager.class)
public class ShadowUpDownloadManager {

    @Implementation
    protected void nativeUploadRequest(String absolutePath, String keyName) {
        ImAttachments.get().upload(absolutePath, keyName);
    }

    @Implementation
    protected void nativeDownloadRequest(String ossUrl, String localFilePath, String fileType) {
        ImAttachments.get().download(ossUrl, localFilePath, fileType);
    }
}
