/*
 * Feeds PCM frames to a native AAC encoder that streams to the given address on port 8001. Callers
 * push frames with inputPCMData into an unbounded queue. Meanwhile run, on its own thread,
 * connects once and then passes the queued frames one at a time to the native side. The
 * constructor creates the native handle. After stop, run clears the queue, then disconnects and
 * releases that handle, so an instance serves a single run.
 */
package com.cysavan.smartdevice.audio;

import com.cysavan.smartdevice.utils.A922LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A922 AAC数据编码
 */
public class AACEncoder implements Runnable {
    private final String TAG = getClass().getSimpleName();

    public AACEncoder(String ip) {
        mIpAddress = ip;
        running.set(true);
        cPtr = createEncoder();
    }

    //存储待编码的PCM数据包，此队列不设上限
    private BlockingQueue<byte[]> frameQueue = new LinkedBlockingQueue<>();
    private String mIpAddress;
    //运行状态
    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Frames offered after stop or a failed connect are dropped instead of queued.
     */
    public void inputPCMData(byte[] frame) {
        if (!running.get()) {
            return;
        }
        frameQueue.offer(frame);
    }

    @Override
    public void run() {
        try {
            // A nonzero result skips the loop, but finally still disconnects and releases the
            // handle.
            if (doConnect(cPtr, mIpAddress, 8001) != 0) {
                running.set(false);
                A922LogUtil.e(TAG, "连接失败");
            }

            while (running.get()) {
                //请求队列里的下一个包
                byte[] frame = frameQueue.poll();
                if (frame != null) {
                    inputPCMFrame(cPtr, frame, frame.length);
                }
                // Only one frame is taken per 20 ms pass, which limits draining to about 50 frames
                // a second.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            frameQueue.clear();
            disConnect(cPtr);
            release(cPtr);
        }
    }

    public void stop() {
        running.set(false);
    }

    private long cPtr;

    public native long createEncoder();

    public native int doConnect(long cPtr, String ip, int port);

    public native void inputPCMFrame(long cPtr, byte[] data, int len);

    public native int disConnect(long cPtr);

    public native void release(long cPtr);
}
