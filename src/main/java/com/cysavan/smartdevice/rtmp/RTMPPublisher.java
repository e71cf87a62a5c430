/*
 * Holds one native RTMP connection and runs it on a worker thread. The constructor opens the
 * connection. run() sends a two-byte audio config block, then pushes data until the running flag
 * clears, reconnecting after each failed send. It always releases the native handle when it exits.
 */
package com.cysavan.smartdevice.rtmp;

import com.cysavan.smartdevice.base.BaseRunnable;
import com.cysavan.smartdevice.utils.A922LogUtil;

public class RTMPPublisher extends BaseRunnable {
    private final String TAG = getClass().getSimpleName();
    private RTMPStateCallback stateCallback;

    public RTMPPublisher(String url) {
        A922LogUtil.i(TAG, "RTMPPublisher");
        running.set(true);
        Integer state = 0;
        // The returned handle, stored in cPtr, is what every later native call takes.
        cPtr = init(url, 2, state);

        if(state != 0) {
            if(stateCallback != null) stateCallback.onError(-1);
            A922LogUtil.e(TAG, "连接 RTMP 服务器失败！");
            running.set(false);
        }else {
            A922LogUtil.i(TAG, "连接 RTMP 服务器成功");
            if(stateCallback != null) stateCallback.onStart();
        }
    }


    @Override
    public void run() {
        try {
            byte[] config = {0x15, (byte) 0x88 };
            int ret = sendAacSpec(cPtr, config, config.length);
            // A nonzero send result waits two seconds and reconnects; the loop continues whatever
            // reconnect returns, so only clearing running ends it.
            while (running.get()) {
                ret = sendData(cPtr);
                if (ret != 0) {
                    Thread.sleep(2000);
                   ret = reconnect(cPtr);
                   A922LogUtil.i(TAG, "reconnect: " + ret);
                }
            }
        } catch (Exception e) {
            A922LogUtil.e(TAG, e.getMessage());
        }finally {
            // Runs on both normal exit and exception, so the handle is released and a waiting
            // stop() is let go once per run.
            release();
            if(stateCallback != null) stateCallback.onStop();
        }
    }

    public void setStateCallback(RTMPStateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }


    /**
     * The native result is discarded here.
     */
    public void reconnect() {
        reconnect(cPtr);
    }

    @Override
    public void release() {
        A922LogUtil.i(TAG, "release");
        release(cPtr);
        // Zeroing the field stops later calls from passing the released handle again.
        cPtr = 0l;
        if (mLatch != null && mLatch.getCount() > 0) {
            mLatch.countDown();
        }
    }

    public native static long init(String path, int endpoint, Integer state);

    public native static int sendSpsAndPps(long connHandler, byte[] sps, int sps_len, byte[] pps, int pps_len);

    public native static int sendVideoData(long connHandler, byte[] data, int len, long timeStamp);

    public native static int sendAacSpec(long connHandler, byte[] data, int len);

    public native static int sendData(long connHandler);

    public native static int release(long connHandler);

    public native static int reconnect(long connHandler);
}
