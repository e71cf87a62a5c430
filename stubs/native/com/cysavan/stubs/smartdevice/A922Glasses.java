/*
 * Stand-in for the A922 glasses and their link (what libsmartdevice-jni talks to): while a stream is on, the receive
 * loop hands each decoder registered with it one unit per frame interval; the decoders turn a unit into what the
 * native codecs give the app (a grey NV21 picture whose luma counts the frames, or a frame of silent PCM). Switched
 * on, the glasses announce themselves on the Wi-Fi once a second, as the device does: "sn=..&name=..&ssid=.." to UDP
 * port 6000 of the broadcast address, or of the address that the setting smartdevice.host names.
 */
package com.cysavan.stubs.smartdevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class A922Glasses {
    public static final String NAME = "A922";
    static final String SN = "A922-0001";
    static final String SSID = "A922-0001";
    static final int ANNOUNCE_PORT = 6000;
    static final int ANNOUNCE_INTERVAL_MS = 1000;
    static final int WIDTH = 640;
    static final int HEIGHT = 480;
    static final int FRAME_INTERVAL_MS = 50;

    private static final AtomicLong handles = new AtomicLong();
    static final Map<Long, BlockingQueue<Integer>> videoDecoders = new ConcurrentHashMap<>();
    static final Map<Long, BlockingQueue<Integer>> audioDecoders = new ConcurrentHashMap<>();

    private static Thread announcer;

    private A922Glasses() {
    }

    /** The glasses are switched on: they announce themselves until switched off. */
    public static synchronized void switchOn() {
        if (announcer != null) {
            return;
        }
        announcer = new Thread(() -> {
            byte[] message = ("sn=" + SN + "&name=" + NAME + "&ssid=" + SSID).getBytes(StandardCharsets.UTF_8);
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setBroadcast(true);
                InetAddress to = InetAddress.getByName(System.getProperty("smartdevice.host", "255.255.255.255"));
                while (!Thread.currentThread().isInterrupted()) {
                    socket.send(new DatagramPacket(message, message.length, to, ANNOUNCE_PORT));
                    Thread.sleep(ANNOUNCE_INTERVAL_MS);
                }
            } catch (IOException | InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "a922-announce");
        announcer.setDaemon(true);
        announcer.start();
    }

    public static synchronized void switchOff() {
        if (announcer != null) {
            announcer.interrupt();
            announcer = null;
        }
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
        switchOff();
        videoDecoders.clear();
        audioDecoders.clear();
    }
}
