package com.cysavan.mediaengine.api;

import android.content.Context;
import android.graphics.SurfaceTexture;

/**
 * A video source: phone camera, USB camera, glasses camera or screen capture. Frames reach the
 * listener as NV21 bytes or as a texture frame.
 */
public interface ICameraEngine {

    /**
     * resolution 1 opens 1280x720, 2 opens 1920x1080.
     */
    int openCamera(int resolution, SurfaceTexture surfaceTexture);

    int closeCamera();

    String getInfo();

    boolean inUse();

    boolean isFrontCamera();

    int getPreViewWidth();

    int getPreViewHeight();

    int getOrientation();

    void setOrientation(int orientation);

    void setOnNewFrameListener(OnNewFrameListener listener);

    boolean switchFlashLight(Context context);

    void closeFlashLight(Context context);

    void handleFocusMetering(int x, int y, FocusCallback callback);

    void handleZoom(float d);

    interface OnNewFrameListener {
        /**
         * NativeCameraEngine reuses one array for later frames of the same size, so a listener
         * that keeps the bytes must copy them before returning. There the rotation is 270 in
         * portrait and 0 otherwise.
         */
        void onNewFrame(byte[] data, int width, int height, int rotation);

        void onTextureFrame(SurfaceTexture surfaceTexture, float[] matrix, int width, int height, int rotation);

        void onError(int code);
    }

    interface FocusCallback {
        void onComplete(boolean success, String msg);
    }
}
