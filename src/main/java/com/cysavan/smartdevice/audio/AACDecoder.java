/*
 * Runs a native AAC decoder on its own thread: the constructor creates the native instance with a
 * 2048-byte buffer, run() calls the native decode step at audio priority until running is cleared,
 * then release() frees it.
 */
package com.cysavan.smartdevice.audio;

import android.os.Process;

import com.cysavan.smartdevice.base.BaseRunnable;
import com.cysavan.smartdevice.utils.A922LogUtil;

/**
 * A922 AAC数据解码
 */
public class AACDecoder extends BaseRunnable {
    private final String TAG = getClass().getSimpleName();

    public AACDecoder() {
        A922LogUtil.i(TAG,"AACDecoder");
        mDirectBuffer = new byte[2048];
        cPtr = createDecoder(new byte[]{0x15, (byte) 0x88}, 2, mDirectBuffer);
        running.set(true);
    }

    public long getCptr() {
        return cPtr;
    }

    @Override
    public void release() {
        A922LogUtil.i(TAG,"release");
        release(cPtr);
        // Clears the handle so it is not reused after the native free.
        cPtr = 0;
        // Counts down only if still pending, waking any thread waiting for the decoder to stop.
        if (mLatch != null && mLatch.getCount() > 0) {
            mLatch.countDown();
        }
    }

    @Override
    public void run() {
        try {
            int level;
            level = Process.getThreadPriority(0);
            A922LogUtil.i(TAG, "priority: " + level);
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
            level = Process.getThreadPriority(0);
            while(running.get()) {
                doCodecWork(cPtr);
            }
        } catch (Exception e) {
            A922LogUtil.e(TAG, e.getMessage());
        } finally {
            // Frees the native decoder whether the loop ends normally or by exception.
            release();
        }
    }

    private byte[] mDirectBuffer;

    public native long createDecoder(byte[] csd0, int channels, byte[] directBuffer);

    public native void doCodecWork(long cPtr);

    public native void release(long cPtr);
}
