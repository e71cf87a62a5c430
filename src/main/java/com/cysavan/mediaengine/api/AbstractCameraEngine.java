/*
 * Base for ICameraEngine implementations. The preview size (default 1280x720), orientation,
 * front-camera flag, busy flag and frame listener live in public fields that subclasses set and
 * the getters return. Flash, focus metering and zoom do nothing, and switchFlashLight reports
 * false, unless a subclass overrides them.
 */
package com.cysavan.mediaengine.api;

import android.content.Context;

public abstract class AbstractCameraEngine implements ICameraEngine {

  public OnNewFrameListener newFrameListener;
  /**
   * Its value is what inUse reports.
   */
  public boolean busy;
  public int      previewWidth = 1280;
  public int      previewHeight = 720;
  public int      orientation = 0;
  public boolean  frontCamera = false;

  @Override public int getPreViewHeight() {
    return previewHeight;
  }

  @Override public int getPreViewWidth() {
    return previewWidth;
  }

  @Override
  public void setOnNewFrameListener(OnNewFrameListener onNewFrameListener) {
    this.newFrameListener = onNewFrameListener;
  }

  @Override public boolean inUse() {
    return busy;
  }

  @Override public boolean isFrontCamera() {
    return frontCamera;
  }

  @Override public int getOrientation() {
    return orientation;
  }

  @Override
  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  @Override
  public boolean switchFlashLight(Context context) {
    return false;
  }

  @Override
  public void closeFlashLight(Context context) {

  }

  @Override
  public void handleFocusMetering(int x, int y,FocusCallback callback) {
  }

  @Override
  public void handleZoom(float d) {
  }
}
