/*
 * Runs a receive thread for device audio and video. The constructor allocates a 200 KB H.264
 * buffer and a 1 KB AAC buffer and hands them to a native receive loop, whose handle is kept in
 * cPtr. startRecvAudio and startRecvVideo set a flag and open the stream at the stored IP. run
 * keeps calling the native recvLoop while either flag is set and idles otherwise. Listener
 * pointers are passed to the native side, and release frees the native handle and counts down
 * mLatch.
 */
package com.cysavan.smartdevice.sync;

import android.os.Process;

import com.cysavan.smartdevice.A922Engine;
import com.cysavan.smartdevice.base.BaseRunnable;
import com.cysavan.smartdevice.utils.A922LogUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecvData  extends BaseRunnable {

    private final String TAG = getClass().getSimpleName();

    /**
     * H264数据缓冲区大小
     */
    private final int MAX_H264_SIZE = 200 * 1024;
    /**
     * aac音频数据缓冲区大小
     */
    private final int MAX_AAC_SIZE = 1 * 1024;

    private byte[] mH264Buffer;
    private byte[] mAACBuffer;

    private AtomicBoolean recvAudio = new AtomicBoolean(false);
    private AtomicBoolean recvVideo = new AtomicBoolean(false);

    private String ipAddress;

    public RecvData(String ip) {
        A922LogUtil.i(TAG, "RecvData");
        ipAddress = ip;
        mH264Buffer = new byte[MAX_H264_SIZE];
        mAACBuffer = new byte[MAX_AAC_SIZE];

        running.set(true);
        // The returned handle is passed to every later native call in this class; saveData is
        // given as false.
        cPtr = createRecvLoop(mH264Buffer, mH264Buffer.length, mAACBuffer, mAACBuffer.length, false);
    }

    public native long createRecvLoop(byte[] h264Buffer, int h264BufferSize, byte[] aacBuffer,
                                      int aacBufferSize, boolean saveData);

    public native void addRecvDataListener(long ptr, long listenerPtr);

    public native void removeRecvDataListener(long ptr, long listenerPtr);

    public native int startRecvAudio(long ptr, String ip, int port);

    public native int startRecvVideo(long ptr, String ip, int port);

    public native int stopRecvAudio(long ptr);

    public native int stopRecvVideo(long ptr);

    public native int recvLoop(long ptr);

    public native void release(long ptr);

    /**
     * 添加数据回调接口
     * @param listenerPtr 数据监听的指针
     */
    public void addRecvDataListener(long listenerPtr) {
        // A zero pointer is logged and not passed to the native side.
        if(listenerPtr == 0L) {
            A922LogUtil.e(TAG, "addRecvDataListener null");
        } else {
            addRecvDataListener(cPtr, listenerPtr);
        }
    }

    public void remvoeRecvDataListener(long listenerPtr) {
        if(listenerPtr == 0L) {
            A922LogUtil.e(TAG, "remvoeRecvDataListener  null");
        } else {
            removeRecvDataListener(cPtr, listenerPtr);
        }
    }

    public int startRecvAudio() {
        recvAudio.set(true);
        // The flag is set before the native start so run begins calling recvLoop; audio uses port
        // 7890 and video port 7777 at the address given to the constructor.
        return startRecvAudio(cPtr, ipAddress, 7890);
    }

    public int startRecvVideo() {
        recvVideo.set(true);
        return startRecvVideo(cPtr, ipAddress, 7777);
    }

    public int stopRecvAudio() {
        // Clearing the flag lets run fall back to idling once both streams are stopped.
        recvAudio.set(false);
        return stopRecvAudio(cPtr);
    }

    public int stopRecvVideo() {
        recvVideo.set(false);
        return stopRecvVideo(cPtr);
    }

    @Override
    public void run() {
        Thread.currentThread().setName("RecvData");
        try {
            int currentPri = Process.getThreadPriority(0);
            A922LogUtil.i(TAG,"priority: "+currentPri);
            // The priority is logged before and after so the log shows whether the change to
            // foreground priority took effect.
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
            currentPri = Process.getThreadPriority(0);
            A922LogUtil.i(TAG,"priority: "+currentPri);

            while(running.get()) {
                // recvLoop is called only while at least one stream is on; a negative result is
                // logged and the loop carries on.
                if(recvAudio.get() || recvVideo.get()) {
                    int ret = recvLoop(cPtr);
                    if(ret < 0) {
                        A922LogUtil.e(TAG, "recvLoop error: "+ret);
                    }
                } else {
                    // With no stream active the flags are rechecked every 2 seconds, so a new
                    // start can take up to that long to be picked up.
                    Thread.sleep(2000);
                }
            }
        } catch (Exception e) {
            A922LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs whether the loop ends because running was cleared or because of an exception,
            // so the native handle is freed on each exit path.
            release();
        }
    }

    @Override
    public void release() {
        A922LogUtil.i(TAG, "release");
        release(cPtr);
        cPtr = 0;
        CountDownLatch latch = mLatch;
        // Decrements mLatch, if one is set, so a thread awaiting it can proceed once the count
        // reaches zero.
        if(latch != null && latch.getCount() > 0) {
            latch.countDown();
        }
    }

    private void disConnect() {
        A922Engine.Instance().ipAddress = null;
        if(A922Engine.Instance().disConnectCallback != null) {
            A922Engine.Instance().disConnectCallback.onDisConnect();
        }
    }
}
