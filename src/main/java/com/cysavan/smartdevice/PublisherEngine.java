/*
 * Wraps one camera and one H.264 encoder-publisher behind a single shared instance, with the
 * native library loaded when the class loads. init() must run first to build the thread pool and
 * the camera wrapper. start(url) opens the camera, sizes the encoder from the preview, wires the
 * camera's frames into it and runs it on the pool. stop() tears this down and clears the encoder
 * so start can run again.
 */
package com.cysavan.smartdevice;

import android.os.Build;

import com.cysavan.smartdevice.source.CameraEngine;
import com.cysavan.smartdevice.source.H264EncoderAndPublisher;
import com.cysavan.smartdevice.video.YUVDataCallback;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PublisherEngine {
    private ThreadPoolExecutor threadPoolExecutor;
    private CameraEngine cameraEngine;
    private H264EncoderAndPublisher h264Encoder;

    static {
        System.loadLibrary("smartdevice-jni");
    }

    /**
     * The holder class gives lazy, thread-safe creation, because the JVM initializes it on the
     * first call here.
     */
    public static PublisherEngine Instance() {
        return SingletonHolder._instance;
    }

    private static class SingletonHolder {
        static final PublisherEngine _instance = new PublisherEngine();
    }

    public void init() {
        // With an unbounded queue the pool never grows past its four core threads.
        threadPoolExecutor = new ThreadPoolExecutor(4, 10, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        cameraEngine = new CameraEngine();
    }

    public int start(String url) {
        // A second start while an encoder exists does nothing and still returns 0.
        if (h264Encoder == null) {
            int cameraId;
            if (Build.MODEL.equals("G200") || (Build.MODEL.equals("MSM8996 for arm64")))
                cameraId = 1;
            else
                cameraId = 0;

            cameraEngine.openCamera(cameraId);
            cameraEngine.startPreview();
            h264Encoder = new H264EncoderAndPublisher(url, cameraEngine.getPreviewWidth(),
                    cameraEngine.getPreviewHeight());
            cameraEngine.setEncoder(h264Encoder);
            threadPoolExecutor.execute(h264Encoder);
        }
        return 0;
    }

    public void stop() {
        if (h264Encoder != null) {
            cameraEngine.stopPreview();
            cameraEngine.closeCamera();
            h264Encoder.stop();

            // remove only drops the task if it is still waiting in the queue; an encoder that is
            // already running ends through stop().
            threadPoolExecutor.remove(h264Encoder);
            h264Encoder = null;
        }
    }

    public void startCamera() {
        cameraEngine.openCamera(0);
        cameraEngine.startPreview();
    }

    public void stopCamera() {
        cameraEngine.stopPreview();
        cameraEngine.closeCamera();
    }

    public void release() {
        threadPoolExecutor.shutdown();
    }

    /**
     * Does nothing before init(), since cameraEngine is still null then.
     */
    public void setYUVDataCallback(YUVDataCallback callback) {
        if (cameraEngine != null) {
            cameraEngine.setYuvDataCallback(callback);
        }
    }

}
