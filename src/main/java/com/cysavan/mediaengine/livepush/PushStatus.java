/*
 * Integer message codes 0 through 4 for push report, start, stop, error and ready.
 */
package com.cysavan.mediaengine.livepush;

/**
 * PushStatus  status
 *
 */
public class PushStatus {
    public static final int MSG_REPORT = 0x00;
    public static final int MSG_START = 0x01;
    public static final int MSG_STOP = 0x02;
    public static final int MSG_ERROR = 0x03;
    public static final int MSG_READY = 0x04;


}
