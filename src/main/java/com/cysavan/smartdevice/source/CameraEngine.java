/*
 * Drives a legacy android.hardware.Camera preview and passes each NV21 frame to an optional YUV
 * listener and an optional encoder. openCamera must come before startPreview, which sets size,
 * format and focus, queues reusable buffers and starts frames flowing into the callback;
 * stopPreview and then closeCamera undo it. The preview size is read in startPreview, so
 * setPreviewSize only matters before that call.
 */
package com.cysavan.smartdevice.source;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.cysavan.smartdevice.utils.A922LogUtil;
import com.cysavan.smartdevice.video.YUVDataCallback;

import java.nio.ByteBuffer;
import java.util.List;

public class CameraEngine {
    private final String TAG = getClass().getSimpleName();
    private Camera camera;
    private SurfaceTexture surfaceTexture;
    private H264EncoderAndPublisher mEncoder;
    private YUVDataCallback yuvDataCallback;

    /**
     * Default preview size; it also sets the buffer size and the values the getters report to the
     * encoder.
     */
    private int previewWidth = 640;
    private int previewHeight = 480;

    public void setEncoder(H264EncoderAndPublisher encoder) {
        mEncoder = encoder;
    }

    public void setYuvDataCallback(YUVDataCallback yuvDataCallback) {
        this.yuvDataCallback = yuvDataCallback;
    }

    public int openCamera(int cameraID) {
        camera = Camera.open(cameraID);
        return 0;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void startPreview() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewWidth, previewHeight);
            List<int[]> fps = parameters.getSupportedPreviewFpsRange();
            for (int[] i : fps) {
                Log.i(TAG, " " + i[0] + " " + i[1]);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            List<Camera.Size> list = parameters.getSupportedPreviewSizes();

            for (Camera.Size size : list) {
                Log.i(TAG, "width: " + size.width + " height: " + size.height);
            }

            List<String> focusModeList = parameters.getSupportedFocusModes();
            // Continuous video focus is preferred, then continuous picture; otherwise the camera's
            // default mode stays.
            if (focusModeList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            else if (focusModeList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            camera.setParameters(parameters);

            // One frame's byte count: NV21 uses 12 bits per pixel, so 640x480 gives 640*480*12/8 =
            // 460800 bytes. Only this array's length is used.
            byte[] bytes = new byte[previewWidth * previewHeight * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8];

            // Three separate arrays are queued, so callback frames do not share one buffer.
            for (int i = 0; i < 3; i++) {
                camera.addCallbackBuffer(new byte[bytes.length]);
            }
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] bytes, Camera camera) {
                    // The buffer is requeued only after use; the encoder gets a clone because it
                    // keeps the frame after this call returns.
                    if (yuvDataCallback != null) {
                        yuvDataCallback.onNewYUVData(ByteBuffer.wrap(bytes), previewWidth, previewHeight);
                    }

                    if (mEncoder != null) {
                        mEncoder.inputFrame(bytes.clone());
                    }
                    camera.addCallbackBuffer(bytes);
                }
            });
            // Preview needs a target; an offscreen SurfaceTexture lets frames reach the callback
            // with nothing shown on screen.
            surfaceTexture = new SurfaceTexture(-1);
            camera.setPreviewTexture(surfaceTexture);

            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            A922LogUtil.e(TAG,e.getMessage());
        }
    }

    public void stopPreview() {
        if (camera != null) {
            // The callback is cleared first, so no further frames reach the encoder once stopping
            // begins.
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
        }
    }

    public void closeCamera() {
        // The null check makes repeated close calls harmless.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }
}
