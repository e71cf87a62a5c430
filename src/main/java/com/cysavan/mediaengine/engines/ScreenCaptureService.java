/*
 * Service whose lifetime brackets one screen-sharing session of the current ScreenCaptureEngine,
 * which starts and stops it. On creation it reads the display density, finds the engine through
 * MediaEngineHolder and registers a listener that turns its callbacks into app broadcasts. Each
 * start command asks the engine to begin capture, and destruction stops the engine and broadcasts
 * the stop.
 */
package com.cysavan.mediaengine.engines;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.MediaEngineHolder;
import com.cysavan.mediaengine.api.ICameraEngine;

public class ScreenCaptureService extends Service {
  private static final String TAG = "ScreenCaptureService";

  private ScreenCaptureEngine mScreenCapture;

  /**
   * Density read at creation and refreshed on configuration changes; it is passed to the engine
   * only when a start command arrives.
   */
  private int mScreenDensity;

  private void deInitModules() {
    XLog.i(TAG, "deInitModules");
    if (mScreenCapture != null) {
      mScreenCapture.stop();
      mScreenCapture =  null;
    }

    // Sent even when no engine was found, so receivers always see a stop for each service
    // lifetime.
    sendStopScreenSharingBroadcast();
  }

  private void initModules() {
    XLog.i(TAG, "initModules");
    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(displayMetrics);
    mScreenDensity = displayMetrics.densityDpi;

    ICameraEngine engine = MediaEngineHolder.getInstance().getCameraEngine();
    // Only a ScreenCaptureEngine is wired up; any other engine leaves mScreenCapture null, and
    // start and stop then do nothing.
    if (engine != null && engine instanceof ScreenCaptureEngine) {
      mScreenCapture = (ScreenCaptureEngine) engine;
      mScreenCapture.setOnScreenCaptureListener(new ScreenCaptureEngine.OnScreenCaptureListener() {
        @Override
        public void onStarted() {
          XLog.i(TAG, "Screen Record Started");
          sendStartScreenSharingBroadcast();
        }

        @Override
        public void onCancelled() {
          XLog.i(TAG, "Screen Record Cancelled");
          sendScreenSharingCancelledBroadcast();
        }

        @Override
        public void onError(int errCode) {
          XLog.e(TAG, "onError " + errCode);
          sendScreenSharingErrorBroadcast(errCode);
        }
      });
    }
  }

  private void sendScreenSharingCancelledBroadcast() {
    Intent intent = new Intent(ScreenCaptureEngine.SCREENSHARING_CALCEL);
    sendBroadcast(intent);
  }

  private void sendScreenSharingErrorBroadcast(int errCode) {
    Intent intent = new Intent(ScreenCaptureEngine.SCREENSHARING_ERROR);
    // Receivers read the code from the "errorCode" extra, for example -1 when the platform is
    // unsupported.
    intent.putExtra("errorCode", errCode);
    sendBroadcast(intent);
  }

  private void sendStartScreenSharingBroadcast() {
    Intent intent = new Intent(ScreenCaptureEngine.START_SCREENSHARING);
    sendBroadcast(intent);
  }

  private void sendStopScreenSharingBroadcast() {
    Intent intent = new Intent(ScreenCaptureEngine.STOP_SCREENSHARING);
    sendBroadcast(intent);
  }

  @Override
  public IBinder onBind(final Intent intent) {
    return null;
  }

  private void startCapture() {
    XLog.i(TAG, "startCapture");
    if (mScreenCapture != null) {
      // The boolean result is ignored; a repeated start command while a session is active is
      // refused by the engine because its state is not IDLE.
      mScreenCapture.start(mScreenDensity);
    }
  }

  private void stopCapture() {
    XLog.i(TAG, "stopCapture");
    if (mScreenCapture != null) {
      mScreenCapture.stop();
    }
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(displayMetrics);
    final int width  = displayMetrics.widthPixels;
    final int height = displayMetrics.heightPixels;
    mScreenDensity = displayMetrics.densityDpi;
    XLog.i(TAG, "onConfigurationChanged " + newConfig.orientation + " "
        + width + "X" + height + ":" + mScreenDensity);
  }

  @Override
  public void onCreate() {
    initModules();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    XLog.i(TAG, "Service onDestroy");
    deInitModules();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Each start command triggers startCapture, including the first one after onCreate has wired
    // up the engine.
    startCapture();
    return super.onStartCommand(intent, flags, startId);
  }

}
