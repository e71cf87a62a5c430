/*
 * Callback interface for one data transfer: its start, percentage progress and outcome.
 */
package com.cysavan.smartdevice.ftp4j;

/**
 * 数据传输的监听
 */
public interface FTPDataTransferListener {

    void started();

    // 已传输的百分比
    void transferred(int percentage);

    void completed();

    void aborted();

    void failed();
}
