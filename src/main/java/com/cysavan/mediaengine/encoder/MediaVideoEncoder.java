/*
 * Records rendered frames into the H.264 track of a MediaMuxerWrapper. prepare configures the
 * codec for surface input and keeps its input Surface. encode, called from the renderer's GL
 * thread, draws a texture into that Surface through a shared EGL context and requests a drain. End
 * of stream is signalled on the surface. release frees the Surface and EGL context after the base
 * class has released the codec.
 */
package com.cysavan.mediaengine.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.view.Surface;

import com.cysavan.mediaengine.gles.ProgramTextureRGBA;
import com.cysavan.mediaengine.gles.core.EglBase;
import com.cysavan.mediaengine.gles.core.GlUtil;
import com.cysavan.mediaengine.gles.egl.EglBaseFactory;
import com.miriren.common.utils.XLog;

import java.io.IOException;

/**
 * H.264 encoder fed through its input surface: encode draws a texture of the renderer into it.
 */
public class MediaVideoEncoder extends MediaEncoder {
    private static final String TAG = "MediaVideoEncoder";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 25;
    private static final float BPP = 0.25f;

    private final int mWidth;
    private final int mHeight;
    private Surface mSurface;
    private EglBase mEglBase;
    private ProgramTextureRGBA mProgram;

    public MediaVideoEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, int width, int height) {
        super(muxer, listener);
        mWidth = width;
        mHeight = height;
    }

    @Override
    void prepare() throws IOException {
        mTrackIndex = -1;
        mMuxerStarted = mIsEOS = false;
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The bit rate is 0.25 bits per pixel per frame: 1280x720 at 25 fps gives 0.25 × 25 ×
        // 921,600 = 5,760,000 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BPP * FRAME_RATE * mWidth * mHeight));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // One key frame per second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface has to be created after configure and before start.
        mSurface = mMediaCodec.createInputSurface();
        mMediaCodec.start();
        XLog.i(TAG, "prepare finished " + mWidth + "x" + mHeight);
        if (mListener != null) {
            mListener.onPrepared(this);
        }
    }

    /**
     * Draws textureId through mvpMatrix into the encoder, on the caller's GL thread; eglBase is
     * the caller's context, which is current again afterwards. Nothing is drawn while not
     * recording or paused.
     */
    public void encode(int textureId, float[] mvpMatrix, EglBase eglBase) {
        if (!mIsCapturing || mIsPaused || mSurface == null || eglBase == null) {
            return;
        }
        // The EGL context is made on first use, shared with the caller's so that textureId is
        // visible in it, with a window surface on the codec's input. It is kept until release.
        if (mEglBase == null) {
            mEglBase = EglBaseFactory.create(eglBase.getEglBaseContext());
            mEglBase.createSurface(mSurface);
        }
        mEglBase.makeCurrent();
        if (mProgram == null) {
            mProgram = new ProgramTextureRGBA();
        }
        mProgram.setMatrix(GlUtil.IDENTITY_MATRIX, mvpMatrix);
        // The viewport is the encoder size, whatever the caller's own surface size is.
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mProgram.drawFrame(textureId, GlUtil.IDENTITY_MATRIX);
        // swapBuffers hands the drawn frame to the codec; the caller's context is then made
        // current again so its own rendering carries on.
        mEglBase.swapBuffers();
        eglBase.makeCurrent();
        frameAvailableSoon();
    }

    @Override
    protected void signalEndOfInputStream() {
        // Surface input has no input buffers to queue, so end of stream goes through
        // MediaCodec.signalEndOfInputStream; mIsEOS still lengthens the final drain.
        if (mMediaCodec != null) {
            mMediaCodec.signalEndOfInputStream();
        }
        mIsEOS = true;
    }

    @Override
    protected void release() {
        // The codec is stopped first, then the Surface and EGL context it drew through are freed.
        super.release();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mEglBase != null) {
            mEglBase.release();
            mEglBase = null;
        }
    }
}
