/*
 * Callback that receives available storage space updates as a float value.
 */
package com.cysavan.smartdevice.sync;

public interface StorageStatusCallback {
    // 可用存储空间更新
    void storageStatusUpdate(float storage);
}
