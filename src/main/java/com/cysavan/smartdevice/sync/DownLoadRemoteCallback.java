package com.cysavan.smartdevice.sync;

/**
 * 同步数据回调接口
 */
public interface DownLoadRemoteCallback {
    // 下载成功的回调
    void onComplete();

    // 下载失败的回调
    void onFail();

    // 下载进度回调
    void onProgress(int percent);
}
