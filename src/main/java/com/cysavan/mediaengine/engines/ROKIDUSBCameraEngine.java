/*
 * Drives a USB video camera and its key and IMU streams through a USBMonitor listener. openCamera
 * sets busy and registers the monitor; the listener asks permission on attach and, on connect,
 * opens a UVCCamera, fits the preview size, installs a frame callback that reorders each frame's
 * chroma for the frame listener, and starts key and IMU delivery. The finished camera is stored in
 * uvcCamera under cameraLock only while busy is still true. closeCamera clears busy before tearing
 * down, and permissionPending, shared by the listener callbacks, gates both permission requests
 * and IMU forwarding.
 */
package com.cysavan.mediaengine.engines;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.view.KeyEvent;

import com.drasarex.usb.IImuData;
import com.drasarex.usb.IKeyEvent;
import com.drasarex.usb.Size;
import com.drasarex.usb.USBMonitor;
import com.drasarex.usb.UVCCamera;
import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.api.ICameraEngine;
import com.cysavan.mediaengine.vslam.ImuDataCallback;
import com.cysavan.publiclib.utils.DeviceUtil;

import java.util.List;

public class ROKIDUSBCameraEngine extends USBCameraEngine {
    private final String TAG = "ROKIDUSBCameraEngine";
    private OnKeyEventListener mOnKeyEventListener = null;

    /**
     * Scratch arrays overwritten on every IMU sample and read right away by the callbacks, so no
     * values are kept between samples.
     */
    private float[] magnitudeValues = new float[3];
    private float[] accelerometerValues = new float[3];
    private float[] gyscopeValues = new float[3];
    /**
     * Read on every frame to pick the rotation passed with it, so a new value applies from the
     * next frame.
     */
    private int preViewRotation = 0;
    private ImuDataCallback imuDataCallback;

    public ROKIDUSBCameraEngine(Context context, UsbDevice UVCDevice) {
        super(context, UVCDevice);
    }

    @Override
    public int  openCamera(int width, SurfaceTexture surfaceTexture) {
        XLog.i(TAG, "openCamera");
        // busy must be true before the monitor is registered, or onConnect would discard the
        // camera it just built.
        busy =true;
        initUsbCameraParam(width);
        usbMonitor = new USBMonitor(context, mDeviceListener);
        usbMonitor.register();
        synchronized (cameraLock) {
            if (uvcCamera != null) {
                XLog.i(TAG, "openCamera startPreview");
                uvcCamera.startPreview();
            } else {
                XLog.i(TAG, "openCamera mUVCCamera == null");
            }
        }
        XLog.i(TAG, "openCamera finish");
        return 0;
    }

    private void initUsbCameraParam(int width) {
        // Only 1 (1280x720) and 2 (1920x1080) are mapped; any other value keeps the current
        // preview size.
        switch (width) {
            case 1 :
                previewWidth = 1280;
                previewHeight = 720;
                break;
            case 2 :
                previewWidth = 1920;
                previewHeight = 1080;
                break;
        }
        XLog.i(TAG, "initUsbCameraParam: %d %d %d", width,previewWidth,previewHeight);
    }

    @Override
    public int closeCamera() {
        XLog.i(TAG, "closeCamera");
        busy = false;
        synchronized (cameraLock) {
            if (uvcCamera != null) {
                uvcCamera.stopPreview();
            }
            if (usbMonitor != null) {
                usbMonitor.unregister();
            }
            releaseCamera();
            if (usbMonitor != null) {
                usbMonitor = null;
            }
            if (surfaceTexture != null) {
                // This texture is the one created in onConnect for the preview.
                surfaceTexture.release();
                surfaceTexture = null;
            }
            XLog.i(TAG, "closeCamera finish");
        }
        return 0;
    }

    private void releaseCamera() {
        // Java monitors are reentrant, so closeCamera can call this while it already holds
        // cameraLock.
        synchronized (cameraLock) {
            if (uvcCamera != null) {
                try {
                    uvcCamera.stopKeyImu();
                    uvcCamera.close();
                    uvcCamera.destroy();
                } catch (final Exception e) {
                }
                uvcCamera = null;
                XLog.i(TAG, "releaseCamera finish");
            }
        }
    }

    private USBMonitor.OnDeviceConnectListener mDeviceListener = new USBMonitor.OnDeviceConnectListener() {

        /**
         * called when device attached
         */
        @Override
        public void onAttach(UsbDevice device) {
            XLog.i(TAG, "onAttach");
            // Only one permission request is in flight at a time. The flag is cleared by
            // onDettach, onDisconnect and onCancel but not by onConnect, so it stays true while a
            // camera is connected.
            if (!permissionPending && DeviceUtil.isUVC(device)) {
                permissionPending = true;
                if (usbMonitor != null) {
                    usbMonitor.requestPermission(device);
                } else {
                    XLog.i(TAG, "onAttach mUSBMonitor == null");
                }
            }
        }

        @Override
        public void onDettach(UsbDevice device) {
            permissionPending = false;
            XLog.i(TAG, "onDettach");
            HiPlugin.getInstance().unRegisterCamera(ROKIDUSBCameraEngine.this);
        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean
                createNew) {
            XLog.i(TAG, "onConnect");
            // Any previous camera is released before a new one is opened on the same engine.
            releaseCamera();
            final UVCCamera camera = new UVCCamera();
            try {
                camera.open(ctrlBlock);
            } catch (Exception e) {
                XLog.e(TAG, e.toString());
                // Only UnsupportedOperationException aborts here; other open failures are logged
                // and setup continues with this camera.
                if (e instanceof UnsupportedOperationException) {
                    return;
                }
            }
            try {
                // This may replace previewWidth and previewHeight with a supported size, and the
                // frame callback then sizes its buffers from those values.
                selectPreviewSize(camera);
                camera.setPreviewSize(previewWidth, previewHeight, 1);
                XLog.i(TAG, "set preview size: %d %d", previewWidth, previewHeight);
            } catch (Exception e) {
                XLog.e(TAG, e.toString());
                try {
                    camera.close();
                    camera.destroy();
                } catch (Exception ignored) {
                }
                 return;
            }

            // Kept in the field so closeCamera can release it.
            surfaceTexture = new SurfaceTexture(-1);
            camera.setPreviewTexture(surfaceTexture);
            camera.setFrameCallback((buffer, timeStamp) -> {
                if (newFrameListener != null) {
                    // For 1280x720, length is 921600 and length_uv is 460800, so frameBuffer holds
                    // 1382400 bytes. The first get fills the luma plane, and the second reads the
                    // chroma bytes that follow it into uvBuffer.
                    int length = previewWidth * previewHeight;
                    int length_uv = length / 2;
                    // Buffers are reused across frames and reallocated when previewWidth or
                    // previewHeight change.
                    if (frameBuffer == null || frameBuffer.length != length + length_uv) {
                        frameBuffer = new byte[length + length_uv];
                    }
                    buffer.get(frameBuffer, 0, length);
                    if (uvBuffer == null || uvBuffer.length != length_uv) {
                        uvBuffer = new byte[length_uv];
                    }
                    buffer.get(uvBuffer, 0, length_uv);

                    // swap the order of each interleaved chroma byte pair
                    for (int i = 0; i < length_uv; i = i + 2) {
                        frameBuffer[length + i] = uvBuffer[i + 1];
                        frameBuffer[length + i + 1] = uvBuffer[i];
                    }

                    // PORTRAIT yields 270 degrees; every other orientation yields 0.
                    int degree = preViewRotation == MediaEngineConstant.ScreenOrientation.PORTRAIT ? 270 :
                            0;
                    newFrameListener.onNewFrame(frameBuffer, previewWidth, previewHeight, degree);
                }
            }, 5);

            XLog.i(TAG, "onConnect startPreview");
            camera.startPreview();
            try {
                // If setEis or startKeyImu throws, the camera is stopped, closed and destroyed and
                // never stored in uvcCamera.
                camera.setEis(true);
                camera.startKeyImu(new IKeyEvent() {
                    @Override
                    public void onKeyDown(int keyCode, KeyEvent event) {
                        XLog.i(TAG, "onKeyDown: %d", keyCode);
                        if (mOnKeyEventListener != null) {
                            mOnKeyEventListener.onKeyDown(keyCode, event);
                        } else {
                            XLog.i(TAG, "mOnKeyEventListener == null");
                        }
                    }

                    @Override
                    public void onKeyUp(int keyCode, KeyEvent event) {
                        XLog.i(TAG, "onKeyUp: %d", keyCode);
                        if (mOnKeyEventListener != null) {
                            mOnKeyEventListener.onKeyUp(keyCode, event);
                        }
                    }
                }, new IImuData() {

                    @Override
                    public void onImuData(float[] buf, long imuTimestamp, int cameraTimestamp) {
                        // Only samples with cameraTimestamp 0 are forwarded, and only while
                        // permissionPending is true. buf is read as gyroscope at 0-2,
                        // accelerometer at 3-5 and magnetometer at 6-8, so it must hold at least
                        // nine values.
                        if (cameraTimestamp == 0 && permissionPending) {
                            System.arraycopy(buf, 6, magnitudeValues, 0, magnitudeValues.length);
                                  System.arraycopy(buf, 3, accelerometerValues, 0, accelerometerValues.length);
                            System.arraycopy(buf, 0, gyscopeValues, 0, gyscopeValues.length);

                                // 回调获取到的陀螺仪，加速度，地磁值；
                            if (imuDataCallback != null) {
                                // Callbacks always run in the same order: gyroscope, then
                                // magnetic, then accelerometer.
                                imuDataCallback.onGyroscopeChanged(gyscopeValues[0], gyscopeValues[1], gyscopeValues[2]);
                                imuDataCallback.onMagneticValues(magnitudeValues[0], magnitudeValues[1], magnitudeValues[2]);
                                imuDataCallback.onAccelerometerChanged(accelerometerValues[0], accelerometerValues[1], accelerometerValues[2]);
                            }
                        }
                    }

                    @Override
                    public void onLinearAccData(float[] floats) {

                    }

                    @Override
                    public void onGravityData(float[] floats) {
                    }

                    @Override
                    public void onRelativeData(double[] doubles) {

                    }

                    @Override
                    public void onLightSensorData(float value) {

                    }
                });

                XLog.i(TAG, "set preview size: %d %d", previewWidth, previewHeight);
            } catch (Exception e) {
                XLog.i(TAG, e.toString());
                try {
                    camera.stopPreview();
                } catch (final Exception ignored) {
                }
                try {
                    camera.stopKeyImu();
                } catch (final Exception ignored) {
                }
                try {
                    camera.close();
                    camera.destroy();
                } catch (final Exception ignored) {
                }
                return;
            }

            // The camera is published only after it is fully set up, so code holding cameraLock
            // sees either null or a started camera.
            synchronized (cameraLock) {
                // A camera closed while it was being set up is released here instead.
                if (!busy) {
                    camera.close();
                    camera.destroy();
                    return;
                }
                uvcCamera = camera;
            }
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            XLog.i(TAG, "onDisconnect");
            releaseCamera();
            // Clearing the flag lets the next attach request permission again.
            permissionPending = false;
        }

        @Override
        public void onCancel(UsbDevice device) {
            XLog.i(TAG, "onCancel");
            permissionPending = false;
        }
    };

    @Override
    public void setOrientation(int orientation) {
        this.preViewRotation = orientation;
    }

    /**
     * An exact match wins at once. Otherwise the size with the same aspect ratio and the width
     * closest to the request is kept; ties go to the earlier entry because the test is strict. For
     * example, a 1920x1080 request with 640x480, 1280x720 and 3840x2160 listed rejects 640x480
     * (691200 vs 921600), accepts 1280x720 (1382400 both, width off by 640), and keeps it over
     * 3840x2160 (off by 1920).
     */
    private void selectPreviewSize(UVCCamera camera) {
        if (camera == null) {
            return;
        }
        Size currentSize = null;
        List<Size> supportedSizes = null;
        XLog.i(TAG, "usb camera support size str: %s", camera.getSupportedSize());
        supportedSizes = camera.getSupportedSizeList();
        for (Size size : supportedSizes) {
            XLog.i(TAG, "usb camera support size: %d %d %d", size.width, size.height, size
                    .frame_type);
            if (size.width == previewWidth && size.height == previewHeight) {
                currentSize = size;
                break;
            } else if (size.width * previewHeight == size.height * previewWidth) {
                if (currentSize == null || Math.abs(currentSize.width - previewWidth) > Math.abs
                        (size.width - previewWidth)) {
                    currentSize = size;
                }
            }
        }
        if (currentSize != null) {
            previewWidth = currentSize.width;
            previewHeight = currentSize.height;
        } else if (supportedSizes != null) {
            previewWidth = supportedSizes.get(0).width;
            previewHeight = supportedSizes.get(0).height;
            XLog.i(TAG, "special device");
        }
    }

    @Override
    public int getDeviceId() {
        return usbDevice.getDeviceId();
    }

    @Override
    public String getInfo() {
        return DeviceUtil.usbDeviceName(usbDevice);
    }


    /**
     * onKeyDown logs when no listener is set; onKeyUp is dropped without logging.
     */
    public interface OnKeyEventListener {
        void onKeyDown(int keyCode, KeyEvent event);

        void onKeyUp(int keyCode, KeyEvent event);
    }

    /**
     * The field is read on each key event, so the listener can be set or replaced after
     * connecting; null stops delivery.
     */
    public void setOnKeyEventListener(OnKeyEventListener keyEventListener) {
        this.mOnKeyEventListener = keyEventListener;
    }

    /**
     * Read on each IMU sample, so it can be set or replaced after connecting; null stops delivery.
     */
    public void setImuDataCallback(ImuDataCallback imuDataCallback) {
        this.imuDataCallback = imuDataCallback;
    }
}
