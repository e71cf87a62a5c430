/*
 * Callbacks an RTMP connection uses to report start, errors and stop.
 */
package com.cysavan.smartdevice.rtmp;

public interface RTMPStateCallback {
    void onStart();
    void onError(int err_code);
    void onStop();
}
