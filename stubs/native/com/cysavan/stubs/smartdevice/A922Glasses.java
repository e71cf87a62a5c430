/*
 * Stand-in for the A922 glasses and their link (what libsmartdevice-jni talks to): while a stream is on, the receive
 * loop hands each decoder registered with it one unit per frame interval; the decoders turn a unit into what the
 * native codecs give the app (a grey NV21 picture whose luma counts the frames, or a frame of silent PCM).
 */
package com.cysavan.stubs.smartdevice;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

final class A922Glasses {
    static final int WIDTH = 640;
    static final int HEIGHT = 480;
    static final int FRAME_INTERVAL_MS = 50;

    private static final AtomicLong handles = new AtomicLong();
    static final Map<Long, BlockingQueue<Integer>> videoDecoders = new ConcurrentHashMap<>();
    static final Map<Long, BlockingQueue<Integer>> audioDecoders = new ConcurrentHashMap<>();

    private A922Glasses() {
    }

    static long newHandle() {
        return handles.incrementAndGet();
    }

    /** The next unit for a decoder, or null after a short wait, so the decode loops don't spin. */
    static Integer next(Map<Long, BlockingQueue<Integer>> decoders, long handle) {
        BlockingQueue<Integer> queue = decoders.get(handle);
        if (queue == null) {
            sleep(FRAME_INTERVAL_MS);
            return null;
        }
        try {
            return queue.poll(FRAME_INTERVAL_MS * 2, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    static void register(Map<Long, BlockingQueue<Integer>> decoders, long handle) {
        decoders.put(handle, new LinkedBlockingQueue<>());
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void reset() {
        videoDecoders.clear();
        audioDecoders.clear();
    }
}
