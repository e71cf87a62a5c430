/*
 * Drives screen capture through the platform MediaProjection API and exposes the result as a
 * camera engine whose frames arrive on a caller-supplied SurfaceTexture. openCamera sizes the
 * texture, wraps it in a Surface and starts ScreenCaptureService, which calls start with the
 * display density. start, the permission result, projection setup and release run as messages on a
 * dedicated setup thread. A helper activity asks the user for capture consent and sends its result
 * back to that thread. Once a projection and a Surface both exist, a virtual display renders into
 * the Surface, and listener callbacks are posted through a handler on the main looper.
 */
package com.cysavan.mediaengine.engines;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.Window;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.R;
import com.cysavan.mediaengine.api.AbstractCameraEngine;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class ScreenCaptureEngine extends AbstractCameraEngine {
  private static final String TAG = "ScreenCaptureEngine";
  public static final String START_SCREENSHARING =
      "com.cysavan.miriren.action.START_SCREENSHARING";
  public static final String STOP_SCREENSHARING =
      "com.cysavan.miriren.action.STOP_SCREENSHARING";
  public static final String SCREENSHARING_CALCEL =
      "com.cysavan.miriren.action.SCREENSHARING_CANCEL";
  public static final String SCREENSHARING_ERROR =
      "com.cysavan.miriren.action.SCREENSHARING_ERROR";

  /**
   * Values stored in mState; only IDLE, INITIALIZING, INITIALIZED, STOPPING and CAPTURING are ever
   * set.
   */
  public static final int SCREEN_STATE_IDLE = 0x0;
  public static final int SCREEN_STATE_INITIALIZING = 0x1;
  public static final int SCREEN_STATE_INITIALIZED = 0x2;
  public static final int SCREEN_STATE_STOPPING = 0x3;
  public static final int SCREEN_STATE_CAPTURING = 0x4;

  /**
   * Message codes for MainHandler, a separate namespace from the states, so sharing the value 4
   * with SCREEN_STATE_CAPTURING is harmless.
   */
  public static final int SCREEN_RECORD_STARTED = 0x4;
  public static final int SCREEN_RECORD_FAILED = 0x5;
  public static final int SCREEN_RECORD_CANCELLED = 0x6;

  /**
   * Sent as arg1 of failure or cancel messages and passed on to the listener.
   */
  public static final int SCREEN_ERROR_SYSTEM_UNSUPPORTED = -1;
  public static final int SCREEN_ERROR_PERMISSION_DENIED = -2;

  public static final int MEDIA_PROJECTION_REQUEST_CODE = 1001;
  /**
   * Message codes handled only by the setup thread's handler.
   */
  private static final int MSG_SCREEN_START_SCREEN_ACTIVITY = 1;
  private static final int MSG_SCREEN_INIT_PROJECTION = 2;
  private static final int MSG_SCREEN_START = 3;
  private static final int MSG_SCREEN_RELEASE = 4;
  private static final int MSG_SCREEN_QUIT = 5;

  /**
   * When a release message carries this arg1, the setup thread also quits after tearing down the
   * projection.
   */
  private static final int RELEASE_SCREEN_THREAD = 0x1;

  /**
   * Transparent helper whose only job is to show the system capture-consent dialog and forward the
   * answer to the engine's setup thread.
   */
  public static class ScreenCaptureAssistantActivity extends Activity
  {
    /**
     * Set by doScreenSetup just before this activity is launched, and cleared once the result is
     * handled; onCreate assumes it is non-null.
     */
    @SuppressLint("StaticFieldLeak")
    public static ScreenCaptureEngine mScreenCapture=null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);

      if (mScreenCapture.mMediaProjectManager == null) {
        mScreenCapture.mMediaProjectManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
      }
      // The request code is checked again in initProjection, so any other code is logged and
      // ignored there.
      startActivityForResult(mScreenCapture.mMediaProjectManager.createScreenCaptureIntent(),
              MEDIA_PROJECTION_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
      // The result is forwarded only while a session is still pending; if stop or release has
      // already reset the state to IDLE, the answer is dropped.
      if (ScreenCaptureAssistantActivity.mScreenCapture!= null && ScreenCaptureAssistantActivity.mScreenCapture.mState.get() != SCREEN_STATE_IDLE ) {
        Message message = new Message();
        message.what = MSG_SCREEN_INIT_PROJECTION;
        message.arg1 = requestCode;
        message.arg2 = resultCode;

        // The Intent does not fit in arg1/arg2, so it is left on the engine for the setup thread
        // to read when it handles MSG_SCREEN_INIT_PROJECTION.
        mScreenCapture.mProjectionIntent = data;

        // clear existing messages that haven't been processed yet
        mScreenCapture.mScreenSetupHandler.removeMessages(MSG_SCREEN_INIT_PROJECTION);
        mScreenCapture.mScreenSetupHandler.sendMessage(message);
      }
      // Drops the static reference so the activity no longer holds the engine once the round trip
      // is done.
      ScreenCaptureAssistantActivity.mScreenCapture=null;
      finish();
    }
  }

  private final Context mContext;
  private Handler mScreenSetupHandler;
  private HandlerThread mScreenSetupThread;

  private MediaProjection mMediaProjection;
  public MediaProjectionManager mMediaProjectManager;
  private int mScreenDensity;
  private Surface mSurface;
  private VirtualDisplay mVirtualDisplay;
  private final AtomicInteger mState;
  public Intent mProjectionIntent;
  /**
   * Sixteen-element 4x4 matrix handed to every frame callback alongside the texture.
   */
  private final float[] mInputMatrix = new float[16];

  private OnScreenCaptureListener mOnScreenCaptureListener;
  private Handler mMainHandler;

  /**
   * Holds the engine weakly, so a pending callback does not keep it alive; messages arriving after
   * it is collected are dropped.
   */
  public static class MainHandler extends Handler{
    private final WeakReference<ScreenCaptureEngine> weakCapture;

    public MainHandler(ScreenCaptureEngine captureEngine) {
      weakCapture = new WeakReference<>(captureEngine);
    }


    @Override
    public void handleMessage(Message msg) {
      ScreenCaptureEngine captureEngine = weakCapture.get();
      if (captureEngine == null) {
        return;
      }

      switch (msg.what){
        case SCREEN_RECORD_STARTED:
          XLog.e(TAG, "ScreenCapture onStarted");
          if (captureEngine.mOnScreenCaptureListener != null) {
            captureEngine.mOnScreenCaptureListener.onStarted();
          }
          break;
        case SCREEN_RECORD_FAILED:
          XLog.e(TAG, "ScreenCapture onError");
          if (captureEngine.mOnScreenCaptureListener != null) {
            captureEngine.mOnScreenCaptureListener.onError(msg.arg1);
          }
          break;
        case SCREEN_RECORD_CANCELLED:
          XLog.e(TAG, "ScreenCapture onCancelled");
          if (captureEngine.mOnScreenCaptureListener != null) {
            captureEngine.mOnScreenCaptureListener.onCancelled();
          }
          break;
      }
    }
  }

    public ScreenCaptureEngine(Context context) {
    mContext = context.getApplicationContext();
    mMainHandler = new MainHandler(this);
    mState = new AtomicInteger(SCREEN_STATE_IDLE);
    initScreenSetupThread();
  }

  private void initScreenSetupThread() {
    // The second argument is the thread priority; all setup steps run serially on this thread, so
    // they never overlap.
    mScreenSetupThread = new HandlerThread("screen_setup_thread", 5);
    mScreenSetupThread.start();
    mScreenSetupHandler = new Handler(mScreenSetupThread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case MSG_SCREEN_START_SCREEN_ACTIVITY:
            doScreenSetup();
            break;
          case MSG_SCREEN_INIT_PROJECTION:
            // Reads the Intent stored by the helper activity before it posted this message.
            initProjection(msg.arg1, msg.arg2, mProjectionIntent);
            break;
          case MSG_SCREEN_START:
            startScreenCapture();
            break;
          case MSG_SCREEN_RELEASE:
            doScreenRelease(msg.arg1);
            break;
          case MSG_SCREEN_QUIT:
            // Ends the looper, which lets the join in quitThread return.
            mScreenSetupThread.quit();
            break;
        }
      }
    };
  }

  /**
   * Blocks the caller until the setup thread has finished, then drops any listener callbacks still
   * queued on the main handler.
   */
  private void quitThread() {
    try {
      if (mScreenSetupThread != null) {
        // Returns only after MSG_SCREEN_QUIT has been processed, so callers must queue that quit
        // (directly or through a release message) first.
        mScreenSetupThread.join();
      }
    } catch (InterruptedException e) {
      XLog.e(TAG, "quitThread " + Log.getStackTraceString(e));
    } finally {
      mScreenSetupThread = null;
    }

    if (mMainHandler != null)
    {
      mMainHandler.removeCallbacksAndMessages(null);
      mMainHandler = null;
    }

  }

  /**
   * Runs on the setup thread after start; it publishes this engine to the helper activity and then
   * opens it.
   */
  private void doScreenSetup() {
    XLog.i(TAG, "doScreenSetup");
    if (mMediaProjectManager == null) {
      mMediaProjectManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    final Intent intent = new Intent(mContext,ScreenCaptureAssistantActivity.class);
    // Required because the activity is started from the application context rather than from an
    // activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ScreenCaptureAssistantActivity.mScreenCapture=this;
    mContext.startActivity(intent);
  }

  /**
   * Runs on the setup thread: the state becomes IDLE first, then the virtual display and
   * projection are torn down, and the thread quits only if arg1 equals RELEASE_SCREEN_THREAD.
   */
  private void doScreenRelease(int arg1) {
    XLog.i(TAG, "doScreenRelease");
    mState.set(SCREEN_STATE_IDLE);
    if (mVirtualDisplay != null) {
      mVirtualDisplay.release();
    }

    if (mMediaProjection != null) {
      mMediaProjection.stop();
    }

    mVirtualDisplay = null;
    mMediaProjection = null;

    if (arg1 == RELEASE_SCREEN_THREAD) {
      mScreenSetupHandler.sendEmptyMessage(MSG_SCREEN_QUIT);
    }
  }

  /**
   * Stopping the service leads to its onDestroy, which calls stop on this engine; the Surface is
   * released here afterwards.
   */
  @Override
  public int closeCamera() {
    busy = false;

    Intent intent = new Intent(mContext, ScreenCaptureService.class);
    mContext.stopService(intent);

    if (mSurface != null) {
      mSurface.release();
      mSurface = null;
    }
    return 0;
  }

  @Override
  public String getInfo() {
    return mContext.getString(R.string.label_screencapture);
  }

  /**
   * Called on the setup thread with the consent result; a denial posts a cancel with
   * SCREEN_ERROR_PERMISSION_DENIED and then stops.
   */
  public final void initProjection(int requestCode, int resultCode, Intent data) {
    XLog.i(TAG, "initProjection");
    if (requestCode != MEDIA_PROJECTION_REQUEST_CODE) {
      XLog.e(TAG, "Unknown request code: " + requestCode);
      return;
    }

    if (resultCode != Activity.RESULT_OK) {
      XLog.e(TAG, "Screen Cast Permission Denied, resultCode: " + resultCode);
      Message message = mMainHandler.obtainMessage(SCREEN_RECORD_CANCELLED, SCREEN_ERROR_PERMISSION_DENIED, 0);
      mMainHandler.sendMessage(message);
      stop();
      return;
    }

    mMediaProjection = mMediaProjectManager.getMediaProjection(resultCode, data);
    // Capture starts as soon as both pieces exist; if openCamera has not supplied a Surface yet,
    // the state is parked at INITIALIZED.
    if (mSurface != null) {
      // try to startCapture
      startScreenCapture();
    } else {
      mState.set(SCREEN_STATE_INITIALIZED);
    }
  }

  @Override
  public int openCamera(int w, SurfaceTexture texture) {
    busy = true;
    // mode 2 selects 1080p, anything else 720p
    if (w == 2) {
      previewWidth = 1920;
      previewHeight = 1080;
    } else {
      previewWidth = 1280;
      previewHeight = 720;
    }
    // The buffer size is set before the Surface is made, so the virtual display renders at the
    // preview size, for example 1920x1080 when w is 2.
    texture.setDefaultBufferSize(previewWidth, previewHeight);
    mSurface = new Surface(texture);
    // The service then calls start with the device density, which begins the consent flow.
    Intent intent = new Intent(mContext, ScreenCaptureService.class);
    mContext.startService(intent);
    // Every frame the virtual display draws into the texture is forwarded to newFrameListener at
    // the preview size.
    texture.setOnFrameAvailableListener(frameTexture -> {
      dispatchTextureFrame(frameTexture);
    });
    return 0;
  }

  private void dispatchTextureFrame(SurfaceTexture texture) {
    if (newFrameListener != null) {
      newFrameListener.onTextureFrame(texture, mInputMatrix, previewWidth, previewHeight, 0);
    }
  }

  /**
   * In the first branch a release that also quits the thread is queued; in the else branch only a
   * quit is queued. Both branches then block in quitThread until the setup thread ends, so this
   * must not be called from that thread.
   */
  public void release() {
    if (mState.get() != SCREEN_STATE_IDLE || mScreenSetupThread == null || !mScreenSetupThread.isAlive()) {
      Message message = new Message();
      message.what = MSG_SCREEN_RELEASE;
      message.arg1 = RELEASE_SCREEN_THREAD;
      mState.set(SCREEN_STATE_STOPPING);

      // clear existing messages that haven't been processed yet
      mScreenSetupHandler.removeMessages(MSG_SCREEN_RELEASE);
      mScreenSetupHandler.sendMessage(message);

      quitThread();
    } else {
      mScreenSetupHandler.removeMessages(MSG_SCREEN_QUIT);
      mScreenSetupHandler.sendEmptyMessage(MSG_SCREEN_QUIT);

      quitThread();
    }
  }

  public void setOnScreenCaptureListener(OnScreenCaptureListener l) {
    mOnScreenCaptureListener = l;
  }

  /**
   * Returns false when a session is already in progress or the platform is below Lollipop; the
   * latter case also reports SCREEN_ERROR_SYSTEM_UNSUPPORTED to the listener.
   */
  public boolean start(int densityDpi) {
    XLog.i(TAG, "start");
    if (mState.get() != SCREEN_STATE_IDLE) {
      return false;
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      Message message = mMainHandler.obtainMessage(SCREEN_RECORD_FAILED, SCREEN_ERROR_SYSTEM_UNSUPPORTED, 0);
      mMainHandler.sendMessage(message);
      return false;
    }

    // Kept for createVirtualDisplay, which runs later on the setup thread.
    mScreenDensity = densityDpi;
    mState.set(SCREEN_STATE_INITIALIZING);

    // clear existing messages that haven't been processed yet
    mScreenSetupHandler.removeMessages(MSG_SCREEN_START_SCREEN_ACTIVITY);
    mScreenSetupHandler.sendEmptyMessage(MSG_SCREEN_START_SCREEN_ACTIVITY);
    return true;
  }

  /**
   * A no-op when already IDLE; otherwise it marks STOPPING and queues a release.
   */
  public void stop() {
    XLog.i(TAG, "stop");
    if (mState.get() == SCREEN_STATE_IDLE) {
      return;
    }

    Message message = new Message();
    message.what = MSG_SCREEN_RELEASE;
    // This value differs from RELEASE_SCREEN_THREAD, so this release leaves the setup thread
    // running for a later start.
    message.arg1 = SCREEN_ERROR_PERMISSION_DENIED;
    mState.set(SCREEN_STATE_STOPPING);

    // clear existing messages that haven't been processed yet
    mScreenSetupHandler.removeMessages(MSG_SCREEN_RELEASE);
    mScreenSetupHandler.sendMessage(message);
  }

  /**
   * Needs both mMediaProjection and mSurface; callers reach it only after initProjection has
   * obtained the projection.
   */
  private void startScreenCapture() {
    mVirtualDisplay = mMediaProjection.createVirtualDisplay(
            "ScreenCapture",
            previewWidth,
            previewHeight,
            mScreenDensity,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
            mSurface,
            null /*Callbacks*/,
            null /*Handler*/);

    // After this the engine reports onStarted, which the service turns into a START_SCREENSHARING
    // broadcast.
    mState.set(SCREEN_STATE_CAPTURING);

    Message message = mMainHandler.obtainMessage(SCREEN_RECORD_STARTED, 0, 0);
    mMainHandler.sendMessage(message);
  }

  public interface OnScreenCaptureListener {
    void onStarted();
    void onCancelled();
    void onError(int errCode);
  }
}
