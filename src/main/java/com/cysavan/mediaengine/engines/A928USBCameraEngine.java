/*
 * Drives a USB UVC camera that also reports keys and IMU samples. openCamera sets a target
 * resolution and registers a USBMonitor. Its listener requests permission when a device is
 * attached, and on connect it opens the camera, picks a supported size, starts preview with a
 * frame callback and starts the key and IMU streams. Each frame is repacked with its chroma byte
 * pairs swapped and handed to newFrameListener together with a rotation. cameraLock guards
 * uvcCamera, and busy (set by openCamera, cleared by closeCamera) decides whether a camera that
 * finishes setup in onConnect is kept or destroyed.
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
import com.cysavan.mediaengine.vslam.ImuDataCallback;
import com.cysavan.publiclib.utils.DeviceUtil;

import java.nio.ByteBuffer;
import java.util.List;

public class A928USBCameraEngine extends USBCameraEngine {
    private final String TAG = "A928USBCameraEngine";
    private ImuDataCallback imuDataCallback;
    private OnKeyEventListener mOnKeyEventListener = null;

    /**
     * These three arrays are reused for every IMU sample: the gyroscope values come from offsets 0
     * to 2, the accelerometer from 3 to 5 and the magnetometer from 6 to 8.
     */
    private float[] magnitudeValues = new float[3];           //mag
    private float[] accelerometerValues = new float[3];       //acc
    private float[] gyscopeValues = new float[3];             //gyr


    public A928USBCameraEngine(Context context, UsbDevice device) {
        super(context, device);
    }

    /**
     * Set by setOrientation and read by handleFrame, which maps PORTRAIT to a rotation of 270 and
     * every other value to 0.
     */
    private int preViewRotation = 0;

    /**
     * Type 1 targets 1280x720 and type 2 targets 1920x1080. Any other value leaves the previous
     * previewWidth and previewHeight unchanged. These are only targets, because selectPreviewSize
     * may replace them with the nearest size the camera supports.
     */
    private void initUsbCameraParam(int resolutionType) {
        switch (resolutionType) {
            case 1: {
                previewWidth = 1280;
                previewHeight = 720;
                break;
            }
            case 2: {
                previewWidth = 1920;
                previewHeight = 1080;
                break;
            }
            default:
                break;
        }
        XLog.i(TAG, "initUsbCameraParam: %d %d %d", resolutionType, previewWidth, previewHeight);
    }

    @Override
    public int openCamera(int resolutionType, SurfaceTexture surfaceTexture) {
        XLog.i(TAG, "openCamera");
        // busy must be true before any connect callback reaches its final check, or the freshly
        // set up camera is destroyed instead of kept.
        busy = true;

        initUsbCameraParam(resolutionType);

        // A new monitor is created on each open, and its listener drives the whole permission and
        // connect sequence.
        usbMonitor = new USBMonitor(context, mDeviceListener);
        usbMonitor.register();

        // Preview starts here only if a camera is already held. Otherwise onConnect starts it once
        // the device connects.
        synchronized (cameraLock) {
            if (null != uvcCamera) {
                XLog.i(TAG, "openCamera startPreview");
                uvcCamera.startPreview();
            } else {
                XLog.i(TAG, "openCamera mUVCCamera == null");
            }
        }
        XLog.i(TAG, "openCamera finish");
        return 0;
    }

    @Override
    public int closeCamera() {
        XLog.i(TAG, "closeCamera");
        // Clearing busy first makes an onConnect that is still setting up destroy its camera
        // instead of storing it after this close.
        busy = false;

        synchronized (cameraLock) {
            if (null != uvcCamera) {
                uvcCamera.stopPreview();
            }
            if (usbMonitor != null) {
                usbMonitor.unregister();
            }
            // releaseCamera takes cameraLock again. This is allowed because Java monitors are
            // reentrant.
            releaseCamera();
            if (usbMonitor != null) {
                usbMonitor = null;
            }
            // The texture created in onConnect is released here so that the next connect starts
            // with a fresh one.
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            XLog.i(TAG, "closeCamera finish");
        }
        return 0;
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
     * Stops the key and IMU streams, then closes and destroys the camera. Exceptions are swallowed
     * so that uvcCamera is always nulled once a camera was held.
     */
    private void releaseCamera() {
        synchronized (cameraLock) {
            if (null != uvcCamera) {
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

    /**
     * An exact width and height match wins and ends the loop. Otherwise, among sizes with the same
     * aspect ratio (compared by cross-multiplying, with no division), it keeps the one whose width
     * is closest to the target. For example, with a target of 1920x1080 and sizes 1280x720 and
     * 3840x2160, both are 16:9 and their differences are 640 and 1920, so 1280x720 is chosen. If
     * no size shares the ratio, the first listed size is used.
     */
    private void selectPreviewSize(UVCCamera uvcCamera) {
        if (uvcCamera != null) {
            XLog.i(TAG, "usb camera support size str: %s", uvcCamera.getSupportedSize());

            List<Size> supportedSizeList = uvcCamera.getSupportedSizeList();

            Size tempSize = null;
            for (Size size : supportedSizeList) {
                XLog.i(TAG, "usb camera support size: %d %d %d", size.width, size.height, size.frame_type);
                if (size.width == previewWidth && size.height == previewHeight) {
                    tempSize = size;
                    break;
                } else if ((size.width * previewHeight) == (size.height * previewWidth)) {
                    // The strict comparison keeps the earlier size when two sizes are equally
                    // close.
                    if (tempSize == null || Math.abs(tempSize.width - previewWidth) > Math.abs(size.width - previewWidth)) {
                        tempSize = size;
                    }
                }
            }

            if (tempSize != null) {
                previewWidth = tempSize.width;
                previewHeight = tempSize.height;
            } else {
                if (supportedSizeList != null) {
                    previewWidth = supportedSizeList.get(0).width;
                    previewHeight = supportedSizeList.get(0).height;

                    XLog.i(TAG, "special device");
                }
            }
        }
    }


    public void setImuDataCallback(ImuDataCallback imuDataCallback) {
        this.imuDataCallback = imuDataCallback;
    }

    public void setOnKeyEventListener(OnKeyEventListener listener) {
        mOnKeyEventListener = listener;
    }

    public interface OnKeyEventListener {
        void onKeyDown(int keyCode, KeyEvent event);

        void onKeyUp(int keyCode, KeyEvent event);
    }


    @Override
    public void setOrientation(int mDegree) {
        preViewRotation = mDegree;
    }

    private USBMonitor.OnDeviceConnectListener mDeviceListener = new USBMonitor.OnDeviceConnectListener() {

        @Override
        public void onAttach(UsbDevice device) {
            XLog.i(TAG, "onAttach");
            // Only UVC devices trigger a request, and permissionPending stops a second request
            // while one is outstanding.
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
            // On detach, this engine is removed from HiPlugin's registry.
            HiPlugin.getInstance().unRegisterCamera(A928USBCameraEngine.this);
        }

        @Override
        public void onCancel(UsbDevice device) {
            XLog.i(TAG, "onCancel");
            permissionPending = false;
        }

        @Override
        public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, boolean triggeredByUser) {
            XLog.i(TAG, "onConnect");
            // Any camera from an earlier connection is released before a new one is opened.
            releaseCamera();

            UVCCamera camera = new UVCCamera();
            try {
                camera.open(ctrlBlock);
            } catch (final Exception e) {
                XLog.e(TAG, e.toString());
                // Only UnsupportedOperationException aborts setup here. Other open failures are
                // logged and setup continues.
                if (e instanceof UnsupportedOperationException) {
                    return;
                }
            }
            try {
                selectPreviewSize(camera);
                // Uses the size chosen by selectPreviewSize. If this fails, the camera is closed
                // and destroyed, and uvcCamera stays null.
                camera.setPreviewSize(previewWidth, previewHeight, 1);
                XLog.i(TAG, "set preview size: %d %d", previewWidth, previewHeight);
            } catch (Exception ex) {
                XLog.e(TAG, ex.toString());
                try {
                    camera.close();
                    camera.destroy();
                } catch (Exception ignored) {
                }
                return;
            }

            // The texture is kept in a field so that closeCamera can release it.
            surfaceTexture = new SurfaceTexture(-1);
            camera.setPreviewTexture(surfaceTexture);

            camera.setFrameCallback((frame, size) -> {
                handleFrame(frame, size);
            }, 5);

            XLog.i(TAG, "onConnect startPreview");
            camera.startPreview();


            try {
                // If stabilisation or the key/IMU start fails, the preview that was just started
                // is stopped and the camera is discarded.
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
                    public void onImuData(float[] data, long timestampNs, int data_source) {
                        // Samples are forwarded only when data_source is 0 and permissionPending
                        // is true. That flag stays true from the permission request until a
                        // cancel, detach or disconnect, so samples flow while the device is
                        // connected. The callbacks fire in the order gyroscope, magnetometer,
                        // accelerometer.
                        if (data_source == 0 && permissionPending) {
                            System.arraycopy(data, 6, magnitudeValues, 0, magnitudeValues.length);  //mag
                            System.arraycopy(data, 3, accelerometerValues, 0, accelerometerValues.length);  //acc
                            System.arraycopy(data, 0, gyscopeValues, 0, gyscopeValues.length);  //gyro
                            if (imuDataCallback != null) {
                                imuDataCallback.onGyroscopeChanged(gyscopeValues[0], gyscopeValues[1], gyscopeValues[2]);
                                imuDataCallback.onMagneticValues(magnitudeValues[0], magnitudeValues[1], magnitudeValues[2]);
                                imuDataCallback.onAccelerometerChanged(accelerometerValues[0], accelerometerValues[1], accelerometerValues[2]);
                            }
                        }
                    }

                    @Override
                    public void onLinearAccData(float[] values) {
                    }

                    @Override
                    public void onGravityData(float[] values) {
                    }

                    @Override
                    public void onRelativeData(double[] values) {
                    }

                    @Override
                    public void onLightSensorData(float lux) {
                    }
                });
                XLog.i(TAG, "set preview size: %d %d", previewWidth, previewHeight);
            } catch (final Exception e) {
                XLog.i(TAG, e.toString());
                try {
                    camera.stopPreview();
                    camera.close();
                    camera.destroy();
                } catch (final Exception ignored) {
                }
                return;
            }

            synchronized (cameraLock) {
                // A camera closed while it was being set up is released here instead.
                if (!busy) {
                    camera.close();
                    camera.destroy();
                    return;
                }
                // The camera is published only after every setup step has succeeded, and only
                // under the lock that closeCamera also holds.
                uvcCamera = camera;
            }
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            XLog.i(TAG, "onDisconnect");
            // Clearing permissionPending lets the next attach request permission again and stops
            // IMU forwarding.
            releaseCamera();
            permissionPending = false;
        }
    };

    /**
     * Frame sizes are derived from the current preview size, and frameSize is not used. For
     * example, at 1280x720 ySize is 921600, uvSize is 460800 and the buffer holds 1382400 bytes.
     */
    private void handleFrame(ByteBuffer frame, long frameSize) {
        if (null != newFrameListener) {
            int rotateWidth = previewWidth;
            int rotateHeight = previewHeight;
            int ySize = rotateWidth * rotateHeight;
            int uvSize = ySize / 2;

            // The buffers are reallocated whenever the preview size no longer matches their length.
            if (frameBuffer == null || frameBuffer.length != ySize + uvSize) {
                frameBuffer = new byte[ySize + uvSize];
            }
            frame.get(frameBuffer, 0, ySize);//取出前面为Y

            if (uvBuffer == null || uvBuffer.length != uvSize) {
                uvBuffer = new byte[uvSize];
            }
            // The chroma bytes are read after the Y plane, continuing from the buffer position
            // that the first get advanced.
            frame.get(uvBuffer, 0, uvSize);
            // swap the two bytes of each interleaved chroma pair
            for (int i = 0; i < uvSize; i += 2) {
                frameBuffer[ySize + i] = uvBuffer[i + 1];
                frameBuffer[ySize + i + 1] = uvBuffer[i];
            }
            int rotate = 0;
            if (preViewRotation == MediaEngineConstant.ScreenOrientation.PORTRAIT) {
                rotate = 270;
            }
            // The same frameBuffer array is passed on every frame and is overwritten by the next
            // one, so a listener that keeps data must copy it.
            newFrameListener.onNewFrame(frameBuffer, previewWidth, previewHeight, rotate);
        }
    }
}
