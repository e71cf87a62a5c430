/*
 * Stand-in for the camera device's side of a capture session (the camera HAL behind camera2), which Robolectric's
 * camera shadows leave out: while a repeating request runs, the device draws a frame into each of the request's
 * output surfaces ten times a second, until the request is stopped or the session closes. An ImageReader's image
 * of such a frame carries the test pattern (ShadowCameraImage).
 */
package com.cysavan.stubs.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class ShadowCaptureSession extends ShadowCameraCaptureSessionImpl {

    private static final long FRAME_MS = 100;
    private Thread device;
    private int sequence;

    @Implementation
    protected int setRepeatingRequest(CaptureRequest request, CaptureCallback callback, Handler handler) {
        return repeat(request);
    }

    @Implementation
    protected int setSingleRepeatingRequest(CaptureRequest request, Executor executor, CaptureCallback callback) {
        return repeat(request);
    }

    @Implementation
    protected void stopRepeating() {
        stop();
    }

    @Implementation
    protected void abortCaptures() {
        stop();
    }

    @Implementation
    @Override
    protected void close() {
        stop();
        super.close();
    }

    private synchronized int repeat(CaptureRequest request) {
        stop();
        List<Surface> targets = new ArrayList<>(request.getTargets());
        device = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    for (Surface surface : targets) {
                        frame(surface);
                    }
                    Thread.sleep(FRAME_MS);
                }
            } catch (InterruptedException e) {
                // the request stopped
            }
        }, "camera-device");
        device.setDaemon(true);
        device.start();
        return ++sequence;
    }

    private synchronized void stop() {
        if (device != null) {
            device.interrupt();
            device = null;
        }
    }

    /** Draws one frame into the surface; a surface released meanwhile gets none. */
    private static void frame(Surface surface) {
        try {
            if (!surface.isValid()) {
                return;
            }
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.GRAY);
            surface.unlockCanvasAndPost(canvas);
        } catch (IllegalStateException | IllegalArgumentException e) {
            // released
        }
    }
}
