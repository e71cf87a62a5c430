/*
 * Integer message codes for push events: report, start, stop, error and ready.
 */
package com.cysavan.hisrtcengine.leialive;

public class PushStatus {
    public final static int MSG_REPORT = 0;
    public final static int MSG_START = 1;
    public final static int MSG_STOP = 2;
    public final static int MSG_ERROR = 3;
    public final static int MSG_READY = 4;
}
