/*
 * Callback contract delivering a chunk of H.264 data with its timestamp.
 */
package com.cysavan.smartdevice.video;

public interface H264DataCallback {
    void onNewH264Data(byte[] h264Data, int timestampNs);
}
