/*
 * Base class for stoppable worker threads. stop clears the running flag, then blocks for up to two
 * seconds on a fresh latch, which a subclass's release counts down when its run ends.
 */
package com.cysavan.smartdevice.base;

import com.cysavan.smartdevice.utils.A922LogUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseRunnable implements Runnable {
    private final String TAG = getClass().getSimpleName();
    public AtomicBoolean running = new AtomicBoolean(false);
    public CountDownLatch mLatch;
    public long cPtr = 0;

    public abstract void release();

    public void stop() {
        A922LogUtil.i(TAG,"stop");
        running.set(false);
        // The latch is created only here, so if run finished before this point, stop waits the
        // full two seconds.
        mLatch = new CountDownLatch(1);
        try {
            mLatch.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        A922LogUtil.i(TAG,"stop leave");
    }

    public long getCPtr() {
        return cPtr;
    }
}
