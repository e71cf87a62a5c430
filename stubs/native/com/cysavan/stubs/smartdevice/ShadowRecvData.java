/*
 * Stand-in for the native receive loop of libsmartdevice-jni (RecvData): the glasses' video and audio streams, as
 * A922Glasses plays them; each recvLoop call waits one frame interval and passes a unit to the registered decoders
 * of the streams that are on.
 */
package com.cysavan.stubs.smartdevice;

import com.cysavan.smartdevice.sync.RecvData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Robolectric shadow of RecvData. Each recvLoop call sleeps one frame interval and offers the next
 * frame number to each listener's A922Glasses queue. It prefers the video decoder queue while
 * video is on, otherwise the audio one while audio is on.
 */
@Implements(RecvData.class)
public class ShadowRecvData {
    private final Set<Long> listeners = ConcurrentHashMap.newKeySet();
    private volatile boolean video;
    private volatile boolean audio;
    private int frame;

    @Implementation
    protected long createRecvLoop(byte[] h264Buffer, int h264BufferSize, byte[] aacBuffer, int aacBufferSize,
                                  boolean saveData) {
        return A922Glasses.newHandle();
    }

    @Implementation
    protected void addRecvDataListener(long ptr, long listenerPtr) {
        listeners.add(listenerPtr);
    }

    @Implementation
    protected void removeRecvDataListener(long ptr, long listenerPtr) {
        listeners.remove(listenerPtr);
    }

    @Implementation
    protected int startRecvAudio(long ptr, String ip, int port) {
        audio = true;
        return 0;
    }

    @Implementation
    protected int startRecvVideo(long ptr, String ip, int port) {
        video = true;
        return 0;
    }

    @Implementation
    protected int stopRecvAudio(long ptr) {
        audio = false;
        return 0;
    }

    @Implementation
    protected int stopRecvVideo(long ptr) {
        video = false;
        return 0;
    }

    @Implementation
    protected int recvLoop(long ptr) {
        A922Glasses.sleep(A922Glasses.FRAME_INTERVAL_MS);
        frame++;
        for (long listener : listeners) {
            BlockingQueue<Integer> queue = video ? A922Glasses.videoDecoders.get(listener) : null;
            if (queue == null && audio) {
                queue = A922Glasses.audioDecoders.get(listener);
            }
            if (queue != null) {
                queue.offer(frame);
            }
        }
        return 0;
    }

    @Implementation
    protected void release(long ptr) {
        listeners.clear();
        video = false;
        audio = false;
    }
}
