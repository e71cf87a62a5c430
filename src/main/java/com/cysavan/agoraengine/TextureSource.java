/*
 * Feeds YUV frames and their SLAM tracking data into an Agora texture video source. A dedicated GL
 * thread does the rendering, and callers start it before pushing frames through inputVideoFrame.
 * That method copies each frame under a lock and wakes the thread's loop. The loop draws the
 * frame, a status banner and the markers into an offscreen framebuffer. It then passes the
 * framebuffer's texture id to the consumer Agora supplied in onInitialize, at most once per 50 ms.
 * A pending picture request is served from that same framebuffer before the texture is sent.
 */
package com.cysavan.agoraengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.drasarex.sdk.vslam.FailedInfo;
import com.drasarex.sdk.vslam.MarkerInfo;
import com.drasarex.sdk.vslam.SlamInfo;
import com.miriren.common.utils.XLog;
import com.cysavan.publiclib.gles.Program2dMarks;
import com.cysavan.publiclib.gles.Program3dArrow;
import com.cysavan.publiclib.gles.ProgramCircleMarkers;
import com.cysavan.publiclib.gles.ProgramFailedMarkers;
import com.cysavan.publiclib.gles.ProgramIconMarkers;
import com.cysavan.publiclib.gles.ProgramPoints;
import com.cysavan.publiclib.gles.ProgramStatus;
import com.cysavan.publiclib.gles.ProgramYUVFrame;
import com.cysavan.publiclib.gles.core.EglCore;
import com.cysavan.publiclib.gles.core.GlUtil;
import com.cysavan.publiclib.mediaEngine.interfaces.IMediaEngine;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class TextureSource implements IVideoSource {
    private static final String TAG = "AgoraTextureSource";
    /**
     * Volatile because onDispose may clear it from another thread while draw runs on the render
     * thread.
     */
    volatile IVideoFrameConsumer consumer;
    private Context mContext;
    private LocalVideoThread videoThread;
    private boolean mHasStarted;
    /**
     * One-shot capture request: draw serves it on the next sent frame and then clears it, so each
     * takePicture call yields a single bitmap.
     */
    private IMediaEngine.TakePicture takePicture;

    public TextureSource(Context context) {
        mContext = context;
    }

    public void takePicture(IMediaEngine.TakePicture takePicture) {
        this.takePicture = takePicture;
    }

    @Override
    public int getBufferType() {
        // Declaring texture buffers is why draw hands the consumer a GL texture id through
        // consumeTextureFrame rather than pixel bytes.
        return MediaIO.BufferType.TEXTURE.intValue();
    }

    @Override
    public boolean onInitialize(IVideoFrameConsumer consumer) {
        XLog.i(TAG, "onInitialize");
        this.consumer = consumer;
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
        // While this is null, draw renders and sends nothing, yet incoming frames are still copied
        // and the loop still wakes.
        consumer = null;
    }

    public void startThread() {
        videoThread = new LocalVideoThread();
        // Set before start so the loop condition in run already holds when the thread begins.
        mHasStarted = true;
        videoThread.start();
    }

    public void stopThread() {
        // Cleared before the interrupt so that, once the interrupted await leads run to call
        // release, the loop test fails and the thread exits.
        mHasStarted = false;
        videoThread.interrupt();
        videoThread = null;
    }

    public void inputVideoFrame(byte[] frame, int size, int width, int height, int rotation,
                                int cropped, long timestamp, SlamInfo slamInfo) {
        if (videoThread != null) {
            videoThread.inputVideoFrame(frame, size, width, height, rotation, cropped, timestamp, slamInfo);
        }
    }

    /**
     * mEglCore is assigned inside prepare on the render thread, so this can return null even right
     * after startThread, until that thread has run prepare.
     */
    public EGLContext getEGLContext() {
        if (videoThread != null && videoThread.mEglCore != null) {
            return videoThread.mEglCore.getEGLContext();
        } else {
            XLog.i(TAG, "getEGLContext null");
            return null;
        }
    }


    /**
     * Owns the EGL context and every GL program; run creates them in prepare, uses them in draw
     * and frees them in release, all on this thread.
     */
    class LocalVideoThread extends Thread {

        /**
         * Minimum milliseconds between sent frames. With 30 fps input (33 ms apart), frames at 0,
         * 66 and 133 ms are sent while those at 33 and 100 ms are skipped, giving about 15 fps.
         */
        private final int INTERVAL = 50;

        private ByteBuffer frameBuffer;

        /**
         * Three GL names from GlUtil.createFrameBuffer: index 0 is the texture sent to Agora, 1
         * the framebuffer drawn into, 2 the renderbuffer, matching how release deletes them.
         */
        private int[] textureIds;

        private int frameWidth;
        private int frameHeight;

        private long frameTimestamp;

        /**
         * Starting at zero lets the first frame always pass the interval test.
         */
        private long lastFrameTime = 0;

        /**
         * The renderer's own copy of the tracking data, replaced on each input; draw reads only
         * this copy.
         */
        private SlamInfo mSlamInfo;

        private ProgramYUVFrame programYUVFrame;

        private Program2dMarks program2dMarks;

        private Program3dArrow program3dArrow;

        private ProgramCircleMarkers programCircleMarkers;

        private ProgramFailedMarkers programFailedMarkers;

        private ProgramIconMarkers programIconMarkers;


        private ProgramStatus programStatus;

        private ProgramPoints programPoints;

        /**
         * run holds this lock through the whole of draw, so inputVideoFrame blocks until the
         * thread is back in await and a frame cannot change mid-render.
         */
        private ReentrantLock mLock = new ReentrantLock();
        private Condition mNewFrameCond = mLock.newCondition();

        private EglCore mEglCore;

        private EGLSurface mEglSurface;

        public LocalVideoThread() {
        }

        public void inputVideoFrame(byte[] frame, int size, int width, int height, int rotation,
                                    int cropped, long timestamp, SlamInfo slamInfo) {
            mLock.lock();
            try {
            if (frameBuffer == null || frameBuffer.capacity() < size) {
                // The buffer is reallocated whenever a frame needs more room than it has.
                frameBuffer = ByteBuffer.allocateDirect(size);
            }
            // The buffer only grows, so its capacity may exceed size; resetting the position
            // before and after the copy makes drawYUV read from byte 0.
            frameBuffer.position(0);
            frameBuffer.put(frame, 0, size);
            frameBuffer.position(0);
            frameWidth = width;
            frameHeight = height;
            frameTimestamp = timestamp;
            try {
                // Copied so the caller can go on using its own SlamInfo; if cloning fails, the
                // previous frame's tracking data stays paired with the new pixels.
                mSlamInfo = slamInfo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // Signals are not queued: if run is between iterations, this wake-up is missed and the
            // next input's signal draws whatever is stored by then.
            mNewFrameCond.signal();
            } finally {
                mLock.unlock();
            }
        }


        public void release() {
            mEglCore.makeNothingCurrent();
            mEglCore.releaseSurface(mEglSurface);

            // Stays null when no frame was ever drawn, leaving no framebuffer objects to delete.
            if (textureIds != null) {
                GLES20.glDeleteTextures(1, textureIds, 0);
                GLES20.glDeleteFramebuffers(1, textureIds, 1);
                GLES20.glDeleteRenderbuffers(1, textureIds, 2);
            }
            mEglCore.release();

            program2dMarks.release();
            programPoints.release();
            programYUVFrame.release();

            programIconMarkers.release();

            program3dArrow.release();

            programStatus.release();

            programCircleMarkers.release();

            programFailedMarkers.release();
        }

        private void prepare() {
            mEglCore = new EglCore();
            // The 1x1 pbuffer only gives the context something to be current on; real drawing
            // targets the framebuffer in textureIds.
            mEglSurface = mEglCore.createOffscreenSurface(1,1);
            mEglCore.makeCurrent(mEglSurface);

            programYUVFrame = new ProgramYUVFrame();

            programPoints = new ProgramPoints();

            program2dMarks = new Program2dMarks();

            programIconMarkers = new ProgramIconMarkers(mContext);

            program3dArrow = new Program3dArrow();

            programStatus = new ProgramStatus(mContext);

            programCircleMarkers = new ProgramCircleMarkers();

            programFailedMarkers = new ProgramFailedMarkers(mContext);
            XLog.i(TAG, "prepare");
        }

        @Override
        public void run() {
            // Negative values raise scheduling priority; -10 is well above the default of 0.
            android.os.Process.setThreadPriority(-10);

            prepare();
            while (mHasStarted) {
                try {
                    mLock.lock();
                    // Waits for the signal from inputVideoFrame; an interrupt from stopThread
                    // surfaces here as InterruptedException.
                    mNewFrameCond.await();
                    draw();
                } catch (Exception e) {
                    XLog.i(TAG, e.toString());
                    // Only an interrupt tears down GL; any other exception from draw is logged and
                    // the loop goes back to waiting.
                    if (e instanceof InterruptedException) {
                        release();
                    }
                } finally {
                    mLock.unlock();
                }
            }
            XLog.i(TAG, "leave run");
        }

        public void draw() {
            if (textureIds == null) {
                // Created on the first draw at that frame's size and never resized afterwards.
                textureIds = GlUtil.createFrameBuffer(frameWidth, frameHeight);
            }

            long timeMillis = System.currentTimeMillis();
            // Read once so that a concurrent onDispose cannot null it between this test and
            // consumeTextureFrame.
            IVideoFrameConsumer frameConsumer = consumer;
            if (frameConsumer != null && timeMillis - lastFrameTime >= INTERVAL) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, textureIds[1]);
                int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
                // An incomplete framebuffer is only logged; drawing continues regardless.
                if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                    XLog.e(TAG, "frame buffer status: " + status);
                }
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
                programYUVFrame.drawYUV(frameBuffer, frameWidth, frameHeight, GlUtil.IDENTITY_MATRIX);
                // uiState 0, 2 and 3 each select a status banner; any other value, such as 1,
                // draws none.
                if (mSlamInfo.uiState == 0) {
                    programStatus.showStatus(ProgramStatus.Status.INIT);
                    programStatus.drawFrame(GlUtil.IDENTITY_MATRIX);
                } else if (mSlamInfo.uiState == 2) {
                    programStatus.showStatus(ProgramStatus.Status.LOST);
                    programStatus.drawFrame(GlUtil.IDENTITY_MATRIX);
                } else if (mSlamInfo.uiState == 3) {
                    programStatus.showStatus(ProgramStatus.Status.UNSUPPORTED);
                    programStatus.drawFrame(GlUtil.IDENTITY_MATRIX);
                }
                // Markers are drawn only when state[0] is 2; otherwise the sent texture holds just
                // the frame and any banner.
                if (mSlamInfo.state[0] == 2) {
                    // Advanced once per rendered frame, whether or not an arrow marker is present.
                    program3dArrow.updateRotation();

                    for (MarkerInfo markerInfo : mSlamInfo.markers) {
                        // Box, circle and icon markers get identity model and projection matrices;
                        // marker types not listed here are skipped.
                        if (markerInfo.type == MarkerInfo.MarkType.MARK_BOX) {
                            float modelMat[] = new float[16];
                            Matrix.setIdentityM(modelMat, 0);
                            program2dMarks.setMatrix(modelMat, GlUtil.IDENTITY_MATRIX);
                            program2dMarks.updateMarkerInfo(markerInfo);
                            program2dMarks.drawFrame(GlUtil.IDENTITY_MATRIX);
                        } else if (markerInfo.type == MarkerInfo.MarkType.MARK_CIRCLE) {
                            float modelMat[] = new float[16];
                            Matrix.setIdentityM(modelMat, 0);
                            programCircleMarkers.setMatrix(modelMat, GlUtil.IDENTITY_MATRIX);
                            programCircleMarkers.updateMarkerInfo(markerInfo);
                            programCircleMarkers.drawFrame(GlUtil.IDENTITY_MATRIX);
                        } else if (markerInfo.type == MarkerInfo.MarkType.MARK_ICON) {
                            float modelMat[] = new float[16];
                            Matrix.setIdentityM(modelMat, 0);
                            programIconMarkers.setMatrix(modelMat, GlUtil.IDENTITY_MATRIX);
                            programIconMarkers.updateMarkerInfo(markerInfo);
                            programIconMarkers.drawFrame(GlUtil.IDENTITY_MATRIX);
                        } else if (markerInfo.type == MarkerInfo.MarkType.MARK_ARROW) {
                            float modelMat[] = new float[16];
                            // Only the arrow uses the tracker's model-view and projection
                            // matrices; copying keeps whatever setMatrix does with its array away
                            // from mSlamInfo.mvMatrix.
                            System.arraycopy(mSlamInfo.mvMatrix, 0, modelMat, 0, modelMat.length);
                            program3dArrow.setMatrix(modelMat, mSlamInfo.projectMatrix);
                            program3dArrow.updateMarkerInfo(markerInfo);
                            program3dArrow.drawFrame(GlUtil.IDENTITY_MATRIX);
                        }
                    }

                    // Failed markers are drawn after the regular ones, each with identity
                    // matrices.
                    for (FailedInfo failedInfo : mSlamInfo.failedMarkers) {
                        float modelMat[] = new float[16];
                        Matrix.setIdentityM(modelMat, 0);
                        programFailedMarkers.setMatrix(modelMat, GlUtil.IDENTITY_MATRIX);
                        programFailedMarkers.updateMarkerInfo(failedInfo);
                        programFailedMarkers.drawFrame(GlUtil.IDENTITY_MATRIX);
                    }

                }

                //截图
                if (takePicture != null) {
                    // Reads the still-bound framebuffer after the overlays are drawn, so the
                    // picture includes them; at 4 bytes per RGBA pixel, 1280x720 needs 3,686,400
                    // bytes.
                    final ByteBuffer mPixelBuf = ByteBuffer.allocateDirect(
                            frameWidth * frameHeight * 4);
                    mPixelBuf.order(ByteOrder.LITTLE_ENDIAN);
                    GLES20.glReadPixels(0, 0, frameWidth, frameHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mPixelBuf);
                    mPixelBuf.rewind();
                    Bitmap bmp = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                    bmp.copyPixelsFromBuffer(mPixelBuf);
                    // glReadPixels returns rows bottom-up, so flip vertically
                    android.graphics.Matrix matrix = new android.graphics.Matrix();
                    matrix.setScale(1, -1);
                    Bitmap flipped = Bitmap.createBitmap(bmp, 0, 0, frameWidth, frameHeight, matrix,
                            false);
                    // The callback gets the flipped copy; only the unflipped source bitmap is
                    // recycled here.
                    takePicture.onTakePicture(flipped);
                    bmp.recycle();
                    takePicture = null;
                }

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

                mEglCore.makeCurrent(mEglSurface);
                // Viewport state persists, so this size applies to the next frame's drawing into
                // the framebuffer.
                GLES20.glViewport(0,0,frameWidth,frameHeight);
                // Hands over textureIds[0], the texture behind the framebuffer drawn above, as a
                // 2D texture with rotation 0 and the input frame's timestamp.
                frameConsumer.consumeTextureFrame(textureIds[0], MediaIO.PixelFormat.TEXTURE_2D.intValue(),
                        frameWidth, frameHeight, 0, frameTimestamp, GlUtil.IDENTITY_MATRIX);
                // Updated only after a send, so skipped frames do not push back the next one.
                lastFrameTime = timeMillis;
            }
        }
    }
}
