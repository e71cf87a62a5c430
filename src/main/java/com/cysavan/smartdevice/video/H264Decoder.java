/*
 * Runs a native H.264 decoder on its own thread, bound to the Surface given at construction. The
 * constructor creates the native decoder and keeps its handle in cPtr. run raises the thread to
 * video priority and calls doCodecWork with that handle until the running flag is cleared. When
 * the loop ends or an exception is thrown, release frees the native decoder, zeroes the handle and
 * counts down the latch.
 */
package com.cysavan.smartdevice.video;

import android.os.Process;
import android.view.Surface;

import com.cysavan.smartdevice.base.BaseRunnable;
import com.cysavan.smartdevice.utils.A922LogUtil;

import java.util.concurrent.CountDownLatch;

public class H264Decoder extends BaseRunnable {

    private final String TAG = getClass().getSimpleName();

    /**
     * 绑定ANWindow
     * @param windowObj java层Surface对象
     */
    public H264Decoder(Surface windowObj) {
        A922LogUtil.i(TAG, "H264Decoder");
        // The flag is set before the decoder exists, so the loop in run starts active.
        running.set(true);
        cPtr = createDecoder(windowObj);
    }

    @Override
    public void release() {
        A922LogUtil.i(TAG, "release");
        release(cPtr);
        cPtr = 0L;
        CountDownLatch latch = this.mLatch;
        if(latch !=null && latch.getCount()> 0) mLatch.countDown();
    }


    @Override
    public void run() {
        Thread.currentThread().setName("H264Decoder");
        try {
            int priority = Process.getThreadPriority(0);
            A922LogUtil.i(TAG, "priority: " + priority);
            Process.setThreadPriority(Process.THREAD_PRIORITY_VIDEO);
            priority = Process.getThreadPriority(0);
            A922LogUtil.i(TAG, "priority: " + priority);
            while (running.get()) {
                doCodecWork(cPtr);
            }
        } catch (Exception e) {
            A922LogUtil.e(TAG, e.getMessage());
        } finally {
            release();
        }

    }

    public native long createDecoder(Surface surface);
    public native void doCodecWork(long cPtr);
    public native void release(long cPtr);

}
