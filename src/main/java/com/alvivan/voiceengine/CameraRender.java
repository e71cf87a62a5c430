/*
 * Runs a looper thread that owns an EGL context. On that thread it latches frames from an external
 * OES SurfaceTexture, filters them with BeltazoZhiBoSDKRenderer and passes the resulting YUV bytes
 * on. Public calls made on other threads only post messages to RenderHandler, which runs them on
 * the render thread, so all GL work happens there. mReadyFence guards mReady, mRunning and the
 * hand-off of mHandler between startRender, run and stopRender. A typical order is setOutputSize
 * and the other setters, then startRender, getSurfaceTexture, frameAvailable for each frame,
 * onResume to rebuild the context, and stopRender to tear everything down.
 */
package com.alvivan.voiceengine;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES11Ext;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.beltazo.zhibosdk.BeltazoZhiBoSDKRenderer;
import com.alvivan.voiceengine.video.GlUtil;
import com.alvivan.webrtc.EglBase;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class CameraRender implements Runnable {
    private static final String TAG = "";
    private static final boolean VERBOSE = false;

    private EglBase eglBase;
    /**
     * Target size for the filter output and the YUV frames. The renderer setup reads it, and so
     * does every rendered frame, so set it before startRender.
     */
    private int mOutputWidth;
    private int mOutputHeight;

    /**
     * Set by startRender and cleared by run when the looper exits, both under mReadyFence; while
     * it is true, a second startRender does nothing.
     */
    private boolean mRunning;
    /**
     * Volatile because it is assigned on the render thread and read on callers' threads. It is
     * null before run creates it and becomes null again after the looper exits.
     */
    private volatile RenderHandler mHandler;
    private final Context mContext;

    public void setOutputSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /**
     * Message codes that RenderHandler handles. MSG_FRAME_AVAILABLE carries the render flag in
     * arg1 and the SurfaceTexture in obj.
     */
    private static final int MSG_START_CAPTURE = 0;
    private static final int MSG_FRAME_AVAILABLE = 2;
    private static final int MSG_SET_TEXTURE_ID = 3;
    private static final int MSG_UPDATE_SHARED_CONTEXT = 4;
    private static final int MSG_STOP_CAPTURE = 10;
    private static final int MSG_QUIT = 15;

    /**
     * True from the moment run has created mHandler until the looper exits. Every public request
     * except startRender is dropped while it is false.
     */
    private boolean mReady;

    /**
     * Texture name the input SurfaceTexture is attached to; handleUpdateSharedContext regenerates
     * it in the new context.
     */
    protected int mSurfaceTextureId = -1;
    private SurfaceTexture mSurfaceTexture = null;

    /**
     * Texture and SurfaceTexture that serve only as the window for the render thread's EGL
     * surface.
     */
    private  int mOutTextureId = -1;
    private SurfaceTexture mOutSurfaceTexture = null;


    /**
     * Lock and monitor for the start and stop hand-off with the render thread.
     */
    private Object mReadyFence = new Object();

    private byte[] mOutData = null;
    private int orientation = 90;
    private int mFps = 15;

    private boolean isFrontCamera = true;
    public CameraRender(Context context) {
        mContext = context;

        if(mBeltazoZhiBoSDKRenderer==null) {
            mBeltazoZhiBoSDKRenderer = new BeltazoZhiBoSDKRenderer();
        }

    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    public void setFirstCamera(boolean isFront) {
        isFrontCamera = isFront;
    }

    /**
     * Creates an external OES texture and returns a SurfaceTexture wrapping it.
     */
    public SurfaceTexture getSurfaceTexture() {
        // While the render thread runs, the texture is made there, in the context that latches it.
        RenderHandler handler = mHandler;
        // When called on any other thread, the call is re-run on the render thread through a
        // FutureTask, and the caller blocks in task.get. Inside call the looper check fails, so
        // the recursion ends after one step. Any failure, including interruption, is rethrown
        // wrapped in a RuntimeException.
        if (handler != null && Looper.myLooper() != handler.getLooper()) {
            FutureTask<SurfaceTexture> task = new FutureTask<SurfaceTexture>(new Callable<SurfaceTexture>() {
                @Override
                public SurfaceTexture call() {
                    return getSurfaceTexture();
                }
            });
            handler.post(task);
            try {
                return task.get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Otherwise needs a current GL context on the calling thread, since the name comes from GL.
        mSurfaceTextureId= GlUtil.generateTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        // Each call replaces mSurfaceTextureId and mSurfaceTexture, which onDrawFrame and
        // handleUpdateSharedContext then use.
        mSurfaceTexture =new SurfaceTexture(mSurfaceTextureId);
        return mSurfaceTexture;
    }

    /**
     * Starts the render thread, waits until it is ready and asks it to prepare rendering.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startRender() {
        // The mRunning check and the thread start happen under one lock, so a second call returns
        // early instead of starting a second looper.
        synchronized (mReadyFence) {
            if (mRunning) {
                Log.w(TAG, "Encoder thread already running");
                return;
            }
            mRunning = true;
            new Thread(this, "TextureRender").start();
            // Waits in a loop because wait can wake spuriously. run sets mReady only after
            // mHandler exists, so mHandler is non-null below.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    /* not expected */
                }
            }
        }

        // This is the first message on the new looper, so prepareEncoder builds the context before
        // any frame or texture request queued after it.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START_CAPTURE, 0, 0, null));
    }

    /**
     * Tells the render thread to release its resources and quit, then waits until it has exited.
     */
    public void stopRender() {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }

        // STOP is queued before QUIT, so releaseRender runs on the render thread before the looper
        // ends. Frames already queued are handled first.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_CAPTURE, 0, 0, null));
        mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT, 0, 0, null));
        synchronized (mReadyFence) {
            // The 500 ms timeout only re-checks the flag. The call still blocks until run clears
            // mReady after the looper has quit.
            while (mReady) {
                try {
                    mReadyFence.wait(500);
                } catch (InterruptedException ie) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Asks the render thread to recreate its EGL context and output surface.
     */
    public void onResume() {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }

        // The render thread handles this in handleUpdateSharedContext; obj is null.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_SHARED_CONTEXT,
                0, 0, null));


    }
    /**
     * setBeautyLevel writes beautyLevelNew from any thread. onDrawFrame copies it into
     * beautyLevel, so the filter is reconfigured only when the level changes.
     */
    private float beautyLevel = 0f;
    private float beautyLevelNew = 0f;
    public void setBeautyLevel(float level){
        // A level below 0 or above 1 is dropped, and the previous level stays in effect; for
        // example, 1.5 changes nothing.
        if(level<0||level>1) {
            return;
        }

        this.beautyLevelNew = level;
    }

    @Override
    public void run() {
        // The looper must exist before the handler is built, because a Handler binds to the
        // current thread's looper.
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new RenderHandler(this);
            mReady = true;
            mReadyFence.notify();
        }
        // Blocks here handling messages until MSG_QUIT calls quit.
        Looper.loop();

        Log.d(TAG, "Encoder thread exiting");
        synchronized (mReadyFence) {
            // Clearing both flags lets a later startRender launch a fresh thread, and the notify
            // wakes stopRender.
            mReady = mRunning = false;
            mHandler = null;
            mReadyFence.notify();
        }
    }

    /**
     * Queues a frame-available notification for the render thread.
     */
    public void frameAvailable(SurfaceTexture st, boolean bRender) {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }

        // arg1 carries bRender as 1 or 0, and RenderHandler turns it back into a boolean with
        // arg1==1.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_FRAME_AVAILABLE,
                bRender?1:0, 0, st));

    }

    /**
     * Creates a new output texture and SurfaceTexture only while mOutSurfaceTexture is null and
     * returns it. If one already exists, the result is null.
     */
    private SurfaceTexture CreateSurface()
    {
        SurfaceTexture surfaceTexture = null;
        if (mOutSurfaceTexture == null) {
            mOutTextureId = GlUtil.generateTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            mOutSurfaceTexture = new SurfaceTexture(mOutTextureId);
            surfaceTexture = mOutSurfaceTexture;
        }
       return surfaceTexture;
    }

    /**
     * Latches the latest camera frame and, when bRender is set, applies the beauty filter
     * and passes the resulting YUV data on.
     */
    public void onDrawFrame(SurfaceTexture st, boolean bRender) {
        if (mSurfaceTexture == null) {
            return;
        }
        // The context must be current on this thread before updateTexImage writes the newest frame
        // into mSurfaceTextureId.
        eglBase.makeCurrent();

        mSurfaceTexture.updateTexImage();

        // When bRender is false, the frame is still latched, so the buffer queue keeps draining,
        // but nothing is filtered or sent.
        if (bRender) {
            // Example: after setBeautyLevel(0.6), the two values differ, so the three setters
            // receive 0.6 once. Later frames skip this block until the level changes again.
            if (beautyLevelNew != beautyLevel) {
                beautyLevel = beautyLevelNew;
                mBeltazoZhiBoSDKRenderer.setBeautyLevel(beautyLevelNew);
                mBeltazoZhiBoSDKRenderer.setWhiten(beautyLevelNew);
                mBeltazoZhiBoSDKRenderer.setRedden(beautyLevelNew);
            }

            mBeltazoZhiBoSDKRenderer.drawFrame(mSurfaceTextureId, mOutputWidth, mOutputHeight);

            // getYUVData returns the filtered frame at the output size. When it returns null, the
            // frame is dropped.
            byte[] data = mBeltazoZhiBoSDKRenderer.getYUVData();
            if (data != null) {
                // Sent with the current orientation value, 1 for the front camera or 0 otherwise,
                // and the wall-clock time at which it is sent.
                api.inputVideoFrame(data, data.length, mOutputWidth, mOutputHeight, 3, orientation, isFrontCamera ? 1 : 0, System.currentTimeMillis());
            }
        }
    }

    /**
     * Rebuilds the GL side. The SDK renderer is released and the input texture detached while the
     * old context is still current. Then the context and output surface are recreated, the input
     * SurfaceTexture is attached to a fresh texture name, and the renderer is initialized again.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void handleUpdateSharedContext(EGLContext newSharedContext) {
        Log.d(TAG, "handleUpdatedSharedContext " + newSharedContext);
        if (eglBase != null) {
            mBeltazoZhiBoSDKRenderer.release();
            if (mSurfaceTexture != null) {
                // Must run before eglBase.release, since detaching needs the context the texture
                // is attached to.
                mSurfaceTexture.detachFromGLContext();
            }
            eglBase.release();
            eglBase = null;
        }

        // Released so that CreateSurface below builds a new SurfaceTexture instead of returning
        // null.
        if (mOutSurfaceTexture != null) {
            mOutSurfaceTexture.release();
            mOutSurfaceTexture = null;
        }

        try {
            eglBase = EglBase.create(null);
            eglBase.createSurface(CreateSurface());
            eglBase.makeCurrent();
            if (mSurfaceTexture != null) {
                mSurfaceTextureId = GlUtil.generateTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                mSurfaceTexture.attachToGLContext(mSurfaceTextureId);
            }
            int contextVsersion = 2;
            if (mContext != null) {
                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x30002 gives 3
                // and 0x20000 gives 2.
                contextVsersion = am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000 ? 3 : 2;
            }
            mBeltazoZhiBoSDKRenderer.initialize(mContext , contextVsersion, 1);
            mBeltazoZhiBoSDKRenderer.setCameraFaceFront(isFrontCamera);
            mBeltazoZhiBoSDKRenderer.setDrawRotate180(false);
            mBeltazoZhiBoSDKRenderer.updateSurfaceSize(mContext, mOutputWidth, mOutputHeight);
            // -1 is outside the accepted range of 0 to 1, so the next rendered frame sees a change
            // and pushes the current level into the reinitialized renderer.
            beautyLevel = -1f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the render thread for MSG_START_CAPTURE. It creates the EGL context on an offscreen
     * SurfaceTexture surface, makes it current, and initializes the SDK renderer with the GL ES
     * version (2 when there is no Context), the camera facing, no 180 rotation and the output
     * size. Failures are only printed.
     */
    public void prepareEncoder(EGLContext sharedContext) { 
        try {
            eglBase = EglBase.create(null);

            eglBase.createSurface(CreateSurface());
            eglBase.makeCurrent();

            if (mContext != null) {
                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                int glesVsersion = am.getDeviceConfigurationInfo().reqGlEsVersion;
                int contextVsersion  = glesVsersion >= 0x30000 ? 3 : 2;
                mBeltazoZhiBoSDKRenderer.initialize(mContext , contextVsersion, 1);
            } else {
                mBeltazoZhiBoSDKRenderer.initialize(mContext , 2, 1);
            }


            mBeltazoZhiBoSDKRenderer.setCameraFaceFront(isFrontCamera);
            mBeltazoZhiBoSDKRenderer.setDrawRotate180(false);
            mBeltazoZhiBoSDKRenderer.updateSurfaceSize(mContext, mOutputWidth, mOutputHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for MSG_STOP_CAPTURE and releases the EGL context, the output SurfaceTexture and the
     * SDK renderer. mSurfaceTexture is not released here.
     */
    private void releaseRender() {
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
        if (mOutData != null) {
            mOutData = null;
        }
        if (mOutSurfaceTexture!=null) {
            mOutSurfaceTexture.release();
            mOutSurfaceTexture = null;
        }
        mBeltazoZhiBoSDKRenderer.release();
    }

    private BeltazoZhiBoSDKRenderer mBeltazoZhiBoSDKRenderer = null;

    /**
     * Holds the render only weakly, so a pending message does not keep a dropped CameraRender
     * alive. Messages that arrive after it has been collected are logged and ignored.
     */
    public static class RenderHandler extends Handler {
        private WeakReference<CameraRender> mWeakRender;

        /**
         * Creates a handler for the given render.
         */
        public RenderHandler(CameraRender render) {
            mWeakRender = new WeakReference<CameraRender>(render);
        }

        @Override  // runs on render thread
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;

            Object obj = inputMessage.obj;
            int arg1 = inputMessage.arg1;

            CameraRender render = mWeakRender.get();
            if (render == null) {
                Log.w(TAG, "EncoderHandler.handleMessage: render is null");
                return;
            }

            switch (what) {
                case MSG_START_CAPTURE:
                    render.prepareEncoder((EGLContext)obj);
                    break;
                case MSG_FRAME_AVAILABLE:
                    render.onDrawFrame((SurfaceTexture)obj, arg1==1);
                    break;
                case MSG_STOP_CAPTURE:
                    render.releaseRender();
                    break;
                case MSG_QUIT:
                    // Ends Looper.loop in run, which then clears the ready state and wakes
                    // stopRender.
                    Looper.myLooper().quit();
                    break;
                case MSG_UPDATE_SHARED_CONTEXT:
                    render.handleUpdateSharedContext((EGLContext)obj);
                    break;
                default:
                    // An unknown message code throws on the render thread.
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }
}
