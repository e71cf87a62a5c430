/*
 * External video capture for the RTC engine, also acting as the surface callback of the local
 * render view. The engine hands over a VideoFrameConsumer through onInitialize and withdraws it in
 * onDispose. Frames fed in through inputVideoFrame and inputVideoFrameGLES go to a
 * LocalVideoThread, which passes rendered textures to that consumer and draws the local preview.
 * videoThread exists only between startThread and stopThread; outside that window every input,
 * surface and picture request is ignored or returns null.
 */
package com.cysavan.mediaengine.hisrtcimpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;

import com.miriren.common.utils.XLog;
import com.cysavan.cctalk.video.VideoCaptureExternal;
import com.cysavan.cctalk.video.VideoFrameConsumer;
import com.cysavan.mediaengine.api.AbstractLocalRenderer;
import com.cysavan.mediaengine.api.AbstractSurfaceCallback;
import com.cysavan.mediaengine.api.IMediaEngine;
import com.cysavan.mediaengine.gles.core.EglBase;
import com.cysavan.mediaengine.vslam.SlamInfo;

public class HisRtcTextureSource extends AbstractSurfaceCallback
        implements VideoCaptureExternal {

    private final String TAG = getClass().getSimpleName();
    /**
     * Written by the engine through onInitialize and onDispose and read on the render thread,
     * hence volatile; while it is null, rendered textures are dropped.
     */
    private volatile VideoFrameConsumer mConsumer = null;
    private LocalVideoThread videoThread;
    private final Context mContext;
    private final String gamePath;

    public HisRtcTextureSource(Context context, String gamePath) {
        super();
        mContext = context;
        this.gamePath = gamePath;
    }

    /**
     * Inner, non-static renderer, so consumeTextureFrame can reach the outer mConsumer; preview
     * drawing is delegated to render and drawBitmap.
     */
    public class LocalVideoThread extends AbstractLocalRenderer {

        public LocalVideoThread(Context context,String gamePath, int previewWidth) {
            super(context,gamePath,previewWidth);
        }

        @Override
        public void consumeTextureFrame(int textureId, EGLContext eglContext, int width, int height, long timestamp) {
            // Reading the field once keeps a concurrent onDispose from nulling it between the
            // check and the call.
            VideoFrameConsumer consumer = mConsumer;
            if (consumer != null) {
                consumer.consumeTextureFrame(textureId, eglContext, width, height, timestamp);
            }
        }

        @Override
        public void drawToPreview(int textureId, EglBase eglBase) {
            render(textureId, eglBase);
        }

        @Override
        public void drawDefaultPreview(Bitmap bitmap) {
            drawBitmap(bitmap);
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        if (videoThread != null) {
            return videoThread.getSurfaceTexture();
        }
        return null;
    }

    public void inputVideoFrame(byte[] bytes, int textureId, int width, int height,
                                int stride, int pixelFormat, long mHostTimeNs, SlamInfo slamInfo) {
        if (videoThread != null) {
            videoThread.inputVideoFrame(bytes, textureId, width, height, stride, pixelFormat, mHostTimeNs, slamInfo);
        }
    }

    public void inputVideoFrameGLES(SurfaceTexture surfaceTexture, int textureId, float[] bytes, int width, int height, int stride, int mGLTextureTarget, long mHostTimeNs) {
        if (videoThread != null) {
            videoThread.inputVideoFrameGLES(surfaceTexture, textureId, bytes, width, height, stride, mGLTextureTarget, mHostTimeNs);
        }
    }

    @Override
    public void onDispose() {
        XLog.i(TAG, "onDispose");
        mConsumer = null;
    }

    @Override
    public boolean onInitialize(VideoFrameConsumer consumer) {
        XLog.i(TAG, "onInitialize");
        mConsumer = consumer;
        return true;
    }

    @Override
    public boolean onStart() {
        XLog.i(TAG, "onStart");
        return true;
    }

    @Override
    public void onStop() {
        XLog.i(TAG, "onStop");
    }

    /**
     * Each call builds a fresh thread with the given preview width; start runs it before
     * startRenderer is called on it.
     */
    public void startThread(int previewWidth) {
        XLog.i(TAG, "startThread");
        videoThread = new LocalVideoThread(mContext, gamePath, previewWidth);
        videoThread.start();
        videoThread.startRenderer();
    }

    /**
     * Stops the renderer, interrupts the thread and drops the reference, so a second call or any
     * later input is a no-op.
     */
    public void stopThread() {
        XLog.i(TAG, "stopThread");
        if (videoThread != null) {
            videoThread.stopRenderer();
            videoThread.interrupt();
            videoThread = null;
        }
    }

    /**
     * Does nothing before startThread() or after stopThread().
     */
    public void takePicture(IMediaEngine.TakePicture takePicture) {
        if (videoThread != null) {
            videoThread.takePicture(takePicture);
        }
    }

    @Override
    public int getBufferType() {
        return 0;
    }
}
