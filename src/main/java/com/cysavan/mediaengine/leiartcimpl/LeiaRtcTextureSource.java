/*
 * Feeds locally rendered video into an RTC engine as a custom video source. The engine hands over
 * a frame consumer through onInitialize, and each texture the inner renderer thread produces is
 * pushed to that consumer. The renderer thread lives in a field; startThread creates it with the
 * EGL context given to the constructor, and stopThread tears it down. Camera frames, GLES frames
 * and picture requests are forwarded to that thread and dropped while none is running.
 */
package com.cysavan.mediaengine.leiartcimpl;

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

import org.leiartc.IVideoFrameConsumer;
import org.leiartc.IVideoSource;
import org.leiartc.VideoCaptureType;
import org.leiartc.VideoContentHint;
import org.leiartc.VideoFrame;
import org.leiartc.VideoPixelFormat;

public class LeiaRtcTextureSource extends AbstractSurfaceCallback implements IVideoSource {
    private static final String TAG = "LeiaTextureSource";
    /**
     * Set and cleared by engine callbacks but read on the renderer thread, hence volatile; once
     * onDispose clears it, later frames are discarded.
     */
    public volatile IVideoFrameConsumer frameConsumer;
    private LocalVideoThread videoThread;
    private Context mContext;
    private EGLContext mEGLContext;
    private String gamePath;

    public LeiaRtcTextureSource(Context context, EGLContext eglContext, String gamePath) {
        this.mContext = context;
        this.mEGLContext = eglContext;
        this.gamePath = gamePath;
    }

    @Override
    public int getVideoContentHint() {
        // The engine takes these enums as int ordinals, so each getter returns ordinal() rather
        // than the enum itself.
        return VideoContentHint.CONTENT_HINT_DETAILS.ordinal();
    }

    @Override
    public boolean onInitialize(IVideoFrameConsumer frameConsumer) {
        XLog.i(TAG, "onInitialize");
        this.frameConsumer = frameConsumer;
        return true;
    }

    //开始 采集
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
        frameConsumer = null;
    }

    @Override
    public int getBufferType() {
        return VideoPixelFormat.VIDEO_PIXEL_NV21.ordinal();
    }

    @Override
    public int getVideoCaptureType() {
        return VideoCaptureType.VIDEO_CAPTURE_CAMERA.ordinal();
    }

    /**
     * Null until startThread runs, and again after stopThread.
     */
    public SurfaceTexture getSurfaceTexture() {
        if (videoThread != null) {
            return videoThread.getSurfaceTexture();
        }
        return null;
    }

    public void startThread(int mode) {
        videoThread = new LocalVideoThread(mContext, gamePath, mode);
        videoThread.start();
        videoThread.startRenderer();
    }

    public void stopThread() {
        if (videoThread != null) {
            // The renderer is told to stop before the thread is interrupted; clearing the field
            // then turns every forwarding method into a no-op.
            videoThread.stopRenderer();
            videoThread.interrupt();
            videoThread = null;
        }
    }

    public class LocalVideoThread extends AbstractLocalRenderer {

        public LocalVideoThread(Context context, String gamePath, int mode) {
            // Hands the renderer the EGL context that was given to the outer constructor.
            super(context, getEglContext(LeiaRtcTextureSource.this), gamePath, mode);
        }


        @Override
        public void consumeTextureFrame(int textureID, EGLContext sharedContext, int width, int height, long timeStampNanos) {
            // Reads the volatile field once, so onDispose clearing it between the null check and
            // the call cannot cause a NullPointerException.
            IVideoFrameConsumer consumer = frameConsumer;
            if (consumer != null) {
                // Frames go out as RGB textures with rotation 0 and the identity transform. The
                // timestamp is System.nanoTime at delivery, not timeStampNanos.
                consumer.consumeTextureVideoFrame(textureID, VideoFrame.TextureBuffer.Type.RGB.ordinal(),
                        width, height, 0, GlUtil.IDENTITY_MATRIX, false, System.nanoTime());
            }
        }

        @Override
        public void drawDefaultPreview(Bitmap bmp) {
            // Preview drawing is delegated to the outer object's surface callback base class.
            LeiaRtcTextureSource.this.drawBitmap(bmp);

        }

        @Override
        public void drawToPreview(int pipeTextureId, EglBase rootEglBase) {
            LeiaRtcTextureSource.this.render(pipeTextureId, rootEglBase);
        }
    }

    public void takePicture(IMediaEngine.TakePicture callback) {
        if (videoThread != null) {
            videoThread.takePicture(callback);
        }
    }

    /**
     * As with takePicture and inputVideoFrameGLES, the frame is dropped when no renderer thread
     * exists.
     */
    public void inputVideoFrame(byte[] data, int format, int width, int height, int rotate, int id, long timestamp, SlamInfo slamInfo) {
        if (videoThread != null) {
            videoThread.inputVideoFrame(data, format, width, height, rotate, id, timestamp, slamInfo);
        }
    }

    public void inputVideoFrameGLES(SurfaceTexture sf, int textureId, float[] mtx, int width, int height, int target, int id, long timestamp) {
        if (videoThread != null) {
            videoThread.inputVideoFrameGLES(sf, textureId, mtx, width, height, target, id, timestamp);
        }
    }

    /**
     * Static accessor the inner thread's constructor uses to reach the outer object's context.
     */
    public static EGLContext getEglContext(LeiaRtcTextureSource captureSource) {
        return captureSource.mEGLContext;
    }
}
