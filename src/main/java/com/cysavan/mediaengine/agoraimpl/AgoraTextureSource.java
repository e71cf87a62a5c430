/*
 * Acts as the Agora custom video source and as the preview surface's callback, pushing rendered
 * local frames to Agora as textures. Agora hands over its frame consumer in onInitialize and takes
 * it back in onDispose. startThread creates the LocalVideoThread renderer, and inputVideoFrame,
 * inputVideoFrameGLES and takePicture are forwarded to it. The renderer calls back into this
 * object to draw the preview and to pass each frame to the consumer. The consumer field is set by
 * Agora's callbacks and read on the render thread. Input arriving before startThread or after
 * stopThread is dropped.
 */
package com.cysavan.mediaengine.agoraimpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.api.AbstractLocalRenderer;
import com.cysavan.mediaengine.api.AbstractSurfaceCallback;
import com.cysavan.mediaengine.api.IMediaEngine;
import com.cysavan.mediaengine.gles.core.EglBase;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.vslam.SlamInfo;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;

/**
 * Agora 自定义视频源：以纹理形式把本地渲染帧交给 MediaIO，
 * 同时作为 SurfaceHolder 回调负责预览上屏
 */
@SuppressWarnings("FieldCanBeLocal")
public class AgoraTextureSource extends AbstractSurfaceCallback implements IVideoSource {
    private static final String TAG = "AgoraTextureSource";

    private final Context mContext;
    private final String gamePath;
    private LocalVideoThread videoThread;
    /**
     * A null value means rendered frames are not passed to Agora, either before onInitialize or
     * after onDispose.
     */
    public IVideoFrameConsumer frameConsumer;

    public AgoraTextureSource(Context context, String gamePath) {
        this.mContext = context;
        this.gamePath = gamePath;
    }

    @Override
    public boolean onInitialize(IVideoFrameConsumer iVideoFrameConsumer) {
        XLog.i(TAG, "onInitialize");
        this.frameConsumer = iVideoFrameConsumer;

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

    @Override
    public void onDispose() {
        XLog.i(TAG, "onDispose");
        // Clearing the consumer makes consumeTextureFrame skip any frames the render thread still
        // produces after disposal.
        this.frameConsumer = null;
    }

    @Override
    public int getBufferType() {
        // TEXTURE matches how frames are delivered, through consumeTextureFrame rather than byte
        // buffers.
        return MediaIO.BufferType.TEXTURE.intValue();
    }

    @Override
    public int getCaptureType() {
        return MediaIO.CaptureType.CAMERA.intValue();
    }

    @Override
    public int getContentHint() {
        return MediaIO.ContentHint.DETAIL.intValue();
    }

    /**
     * 开始本地视频流渲染
     */
    public void startThread(int size) {
        videoThread = new LocalVideoThread(mContext, gamePath, size);
        videoThread.start();
        videoThread.startRenderer();
    }

    /**
     * 停止本地视频流渲染
     */
    public void stopThread() {
        // The null check lets stopThread be called repeatedly or before startThread with no
        // effect.
        if(videoThread != null) {
            videoThread.stopRenderer();
            videoThread.interrupt();
            videoThread = null;
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        // Returns null when no render thread is running, so callers must check.
        return videoThread != null ? videoThread.getSurfaceTexture() : null;
    }

    public void inputVideoFrame(byte[] data, int format, int width, int height, int rotation, int frameSize, long timestamp, SlamInfo poseMsg) {
        // Without a running thread the frame is ignored silently rather than queued.
        if(videoThread != null) {
            videoThread.inputVideoFrame(data, format, width, height, rotation, frameSize, timestamp, poseMsg);
        }
    }

    public void inputVideoFrameGLES(SurfaceTexture surfaceColor, int textureId, float[] mtx, int videoWidth, int videoHeight, int rotateMode, int format, long timeStampNs) {
        if(videoThread != null) {
            videoThread.inputVideoFrameGLES(surfaceColor, textureId, mtx, videoWidth, videoHeight, rotateMode, format, timeStampNs);
        }
    }



    public void takePicture(IMediaEngine.TakePicture frame) {
        if(videoThread != null) {
            videoThread.takePicture(frame);
        }
    }

    /**
     * LocalVideoThread 为Agora提供上屏机制和视频输入机制
     * 调用Agora不同的MediaIO调用方法
     */
    public class LocalVideoThread extends AbstractLocalRenderer {

        public LocalVideoThread(Context context, String gamePath, int size) {
            super(context, gamePath, size);
        }

        @Override
        public void drawDefaultPreview(Bitmap bitmap) {
            // Routes drawing to the outer callback, which owns the preview surface.
            AgoraTextureSource.this.drawBitmap(bitmap);
        }

        @Override
        public void drawToPreview(int texture, EglBase eglBase) {
            AgoraTextureSource.this.render(texture, eglBase);
        }

        @Override
        public void consumeTextureFrame(int width, EGLContext sharedContext, int pixelFormat, int rotateMode, long timeStampNs) {
            // Reading the field once into a local keeps it from becoming null between the check
            // and the call if onDispose runs concurrently.
            IVideoFrameConsumer consumer = frameConsumer;
            if(consumer != null) {
                // Every frame is tagged TEXTURE_2D and sent with the identity matrix.
                consumer.consumeTextureFrame(width, MediaIO.PixelFormat.TEXTURE_2D.intValue(), pixelFormat, rotateMode, 0, timeStampNs, GlUtil.IDENTITY_MATRIX);
            }
        }
    }
}
