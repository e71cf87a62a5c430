// Stand-in for the UVC camera driver (com.drasarex.usb), a device no registry serves. A plain camera: once
// opened on a granted device it offers the usual UVC sizes and, while previewing, delivers NV12 frames of the
// chosen size (a luma ramp over neutral chroma) about 15 times a second, and resting IMU samples when asked.
package com.drasarex.usb;

import android.graphics.SurfaceTexture;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class UVCCamera {
    private static final int[][] SIZES = {{640, 480}, {1280, 720}, {1920, 1080}};

    private USBMonitor.UsbControlBlock ctrlBlock;
    private int width = 1280;
    private int height = 720;
    private IFrameCallback frameCallback;
    private IImuData imuData;
    private Thread previewThread;
    private volatile boolean previewing;

    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        if (ctrlBlock == null) {
            throw new UnsupportedOperationException("no usb control block");
        }
        this.ctrlBlock = ctrlBlock;
    }

    public String getSupportedSize() {
        StringBuilder sb = new StringBuilder("{\"formats\":[{\"size\":[");
        for (int i = 0; i < SIZES.length; i++) {
            sb.append(i == 0 ? "" : ",").append('"').append(SIZES[i][0]).append('x').append(SIZES[i][1]).append('"');
        }
        return sb.append("]}]}").toString();
    }

    public List<Size> getSupportedSizeList() {
        List<Size> list = new ArrayList<>();
        for (int[] s : SIZES) {
            list.add(new Size(7, s[0], s[1]));
        }
        return list;
    }

    public void setPreviewSize(int width, int height, int format) {
        setPreviewSize(width, height, 1, 31, format, 1.0f);
    }

    public synchronized void setPreviewSize(int width, int height, int minFps, int maxFps, int format, float bandwidth) {
        if (ctrlBlock == null) {
            throw new IllegalStateException("camera not opened");
        }
        for (int[] s : SIZES) {
            if (s[0] == width && s[1] == height) {
                this.width = width;
                this.height = height;
                return;
            }
        }
        throw new IllegalArgumentException("unsupported size " + width + "x" + height);
    }

    public void setPreviewTexture(SurfaceTexture texture) {
    }

    public synchronized void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        this.frameCallback = callback;
    }

    public void setEis(boolean enabled) {
    }

    public synchronized void startKeyImu(IKeyEvent keyEvent, IImuData imuData) {
        this.imuData = imuData;
    }

    public synchronized void stopKeyImu() {
        this.imuData = null;
    }

    public synchronized void startPreview() {
        if (ctrlBlock == null || previewing) {
            return;
        }
        previewing = true;
        previewThread = new Thread(this::deliverFrames, "UVCCamera-preview");
        previewThread.start();
    }

    public void stopPreview() {
        Thread thread;
        synchronized (this) {
            previewing = false;
            thread = previewThread;
            previewThread = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join(500);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void close() {
        stopPreview();
        synchronized (this) {
            ctrlBlock = null;
        }
    }

    public void destroy() {
        close();
        synchronized (this) {
            frameCallback = null;
            imuData = null;
        }
    }

    private void deliverFrames() {
        long index = 0;
        while (previewing) {
            IFrameCallback callback;
            IImuData imu;
            int w;
            int h;
            synchronized (this) {
                callback = frameCallback;
                imu = imuData;
                w = width;
                h = height;
            }
            if (callback != null) {
                ByteBuffer frame = ByteBuffer.allocateDirect(w * h * 3 / 2);
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        frame.put((byte) ((x + y + index) & 0xff));
                    }
                }
                while (frame.hasRemaining()) {
                    frame.put((byte) 128);
                }
                frame.flip();
                callback.onFrame(frame, System.nanoTime());
            }
            if (imu != null) {
                imu.onImuData(new float[]{0f, 0f, 0f, 0f, 9.81f, 0f, 0f, 0f, 0f}, System.nanoTime(), 0);
            }
            index++;
            try {
                Thread.sleep(66);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
