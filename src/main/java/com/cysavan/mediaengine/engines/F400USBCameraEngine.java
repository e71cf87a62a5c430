/*
 * Drives a USB UVC camera and, when the device name contains the F400 product string, an inertial
 * sensor link over the CDC singleton. openCamera picks a target size and registers a USBMonitor.
 * Its listener asks for permission on attach, then on connect opens a UVCCamera, negotiates a
 * preview size and frame rate, reorders each frame's chroma bytes and hands frames to
 * newFrameListener. cameraLock and the busy flag let a close that races a connect discard the
 * half-built camera. onCDCConnected starts the accelerometer, magnetometer and gyroscope streams,
 * whose samples are remapped and forwarded to imuDataCallback.
 */
package com.cysavan.mediaengine.engines;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;

import com.drasarex.usb.IImuData;
import com.drasarex.usb.Size;
import com.drasarex.usb.USBMonitor;
import com.drasarex.usb.UVCCamera;
import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.R;
import com.cysavan.mediaengine.imu.CDC;
import com.cysavan.mediaengine.vslam.ImuDataCallback;
import com.cysavan.publiclib.toast.ToastUtils;
import com.cysavan.publiclib.utils.DeviceUtil;

import java.util.List;

public class F400USBCameraEngine extends USBCameraEngine implements CDC.OnCDCListener{

    /**
     * Upper frame-rate bound for sizes narrower than 1920 and for sizes with no dedicated case in
     * onConnect.
     */
    private static final int MAX_FRAME_RATE = 31;
    private static final int MIN_FRAME_RATE = 1;
    private final String TAG = "F400USBCameraEngine";
    /**
     * Written by the CDC listener callbacks and read on the IMU path; volatile so a change made on
     * another thread is seen.
     */
    private volatile boolean mCDCIsConnected = false;
    /**
     * These three arrays hold the latest sample of each sensor, so every callback can report all
     * three; they stay zero until their sensor first reports.
     */
    private float magnitudeValues[] = new float[3]; // 磁场
    private float accelerometerValues[] = new float[3]; //加速度
    private float gyscopeValues[] = new float[3]; //陀螺仪
    private int preViewRotation = 0;//横竖屏
    private ImuDataCallback imuDataCallback;

    public F400USBCameraEngine(Context context, UsbDevice usbDevice) {
        super(context, usbDevice);
        // CDC is a process-wide singleton, so this engine registers itself as its listener at
        // construction.
        CDC.getInstance().setContext(context.getApplicationContext());
        CDC.getInstance().setOnCDCListener(this);
    }

    @Override
    public int openCamera(int width, SurfaceTexture surfaceTexture) {
        XLog.i(TAG, "openCamera");
        // busy must be true before the monitor can deliver onConnect, which discards its camera
        // when busy is false.
        busy = true; // 标记开始
        // width is a size code, not pixels: 1 gives 1280x720, 2 gives 1920x1080, and any other
        // value keeps the current previewWidth and previewHeight.
        initUsbCameraParam(width);

        // 注册 USBMonitor
        usbMonitor = new USBMonitor(context, mDeviceListener);
        usbMonitor.register();

        synchronized (cameraLock) {
            // uvcCamera is set only by onConnect, so on a first open it is null here and preview
            // starts from onConnect instead.
            if (uvcCamera != null) uvcCamera.startPreview();
        }
        return 0;
    }

    @Override
    public int closeCamera() {
        XLog.i(TAG, "closeCamera");
        // Clearing busy first makes an onConnect still in progress close its camera instead of
        // publishing it.
        busy = false; // 标记结束
        synchronized (cameraLock) {
            if (uvcCamera != null) {
                uvcCamera.stopPreview();
            }
            if (usbMonitor != null) {
                usbMonitor.unregister();
            }

            // releaseCamera takes cameraLock again; Java monitors are reentrant, so this does not
            // block.
            releaseCamera();

            if(usbMonitor != null) usbMonitor = null;

            // The texture was created in onConnect; releasing it here ends the frame path through
            // it.
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            return 0;
        }
    }

    private void initUsbCameraParam(int width) {
        switch (width) {
            case 1:
                previewWidth = 1280;
                previewHeight = 720;
                break;
            case 2:
                previewWidth = 1920;
                previewHeight = 1080;
                break;
            default:
                break;
        }
        XLog.i(TAG, "initUsbCameraParam: %d %d %d",width, previewWidth, previewHeight);
    }

    private USBMonitor.OnDeviceConnectListener mDeviceListener = new USBMonitor.OnDeviceConnectListener() {

        @Override
        public void onAttach(UsbDevice device) {
            XLog.i(TAG, "onAttach");
            // permissionPending stops repeated attach events from issuing several permission
            // requests; detach, disconnect and cancel reset it.
            if (!permissionPending && DeviceUtil.isUVC(device)) {
                permissionPending = true;
                if (usbMonitor != null) usbMonitor.requestPermission(device);
            }
        }

        @Override
        public void onDettach(UsbDevice usbDevice) {
            permissionPending = false;
            XLog.i(TAG, "onDettach");
            HiPlugin.getInstance().unRegisterCamera(F400USBCameraEngine.this);
            if(DeviceUtil.usbDeviceName(usbDevice).contains(MediaEngineConstant.USB_PRODUCT_F400)) {
                CDC.getInstance().CDCDetach();
            }
        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock usbControlBlock, boolean createNew) {
            XLog.i(TAG, "onConnect");
            // A new connection replaces any earlier camera; releaseCamera also detaches CDC, which
            // is then requested again below for the F400.
            releaseCamera();// 释放之前的 UVCCamera

            if (DeviceUtil.usbDeviceName(device).contains(MediaEngineConstant.USB_PRODUCT_F400)) {
                CDC.getInstance().requestUsbPermission();
            }

            UVCCamera uvcCamera_tmp = new UVCCamera();
            try {
                uvcCamera_tmp.open(usbControlBlock);
            } catch (Exception e) {
                XLog.e(TAG, e.toString());
                // Only UnsupportedOperationException ends the connect here; other open errors are
                // logged and setup continues.
                if (e instanceof UnsupportedOperationException) {
                    return;
                }
            }
            try {
                // 选择分辨率
                selectPreviewSize(uvcCamera_tmp);
                // Frame-rate range by size: width below 1920 gets 1 to 31, exactly 1920x1080 gets
                // 1 to 61, 3840x2160 is fixed at 30, and any other size gets 1 to 31; 1280x720,
                // for example, takes the first branch.
                if (previewWidth < 1920) {
                    uvcCamera_tmp.setPreviewSize(previewWidth, previewHeight, MIN_FRAME_RATE, MAX_FRAME_RATE, 1, 1.0f);
                } else if (previewWidth == 1920 && previewHeight == 1080) {
                    uvcCamera_tmp.setPreviewSize(previewWidth, previewHeight, MIN_FRAME_RATE, 61, 1, 1.0f);
                } else if (previewWidth == 3840 && previewHeight == 2160) {
                    uvcCamera_tmp.setPreviewSize(previewWidth, previewHeight, 30, 30, 1, 1.0f);
                } else {
                    uvcCamera_tmp.setPreviewSize(previewWidth, previewHeight, MIN_FRAME_RATE, MAX_FRAME_RATE, 1, 1.0f);
                }

                XLog.i(TAG, "set preview size: %d %d", previewWidth, previewHeight);
            } catch (Exception e) {
                XLog.e(TAG, e.toString());
                try {
                    uvcCamera_tmp.close();
                    uvcCamera_tmp.destroy();
                } catch (Exception ignored) {
                }
                return;
            }
            surfaceTexture = new SurfaceTexture(-1);
            uvcCamera_tmp.setPreviewTexture(surfaceTexture);
            // Reuses frameBuffer and uvBuffer across frames. Both are sized on first use from
            // previewWidth*previewHeight, e.g. 1280x720 gives 921600 luma bytes plus 460800 chroma
            // bytes, and they are reallocated when that size changes.
            uvcCamera_tmp.setFrameCallback((bytebuffer, i) -> {
                if (newFrameListener != null) {
                    final int frameSize = previewWidth * previewHeight;
                    final int uvSize = frameSize / 2;

                    if (frameBuffer == null || frameBuffer.length != frameSize + uvSize) {
                        frameBuffer = new byte[frameSize + uvSize];
                    }
                    bytebuffer.get(frameBuffer, 0, frameSize);
                    if (uvBuffer == null || uvBuffer.length != uvSize) {
                        uvBuffer = new byte[uvSize];
                    }
                    bytebuffer.get(uvBuffer, 0, uvSize);

                    // 交换 UV 数据
                    for (int j = 0; j < uvSize; j+=2) {
                        frameBuffer[frameSize + j] = uvBuffer[j + 1];
                        frameBuffer[frameSize + j + 1] = uvBuffer[j];
                    }
                    int orientation = 0;
                    // Portrait frames are tagged 270 degrees and every other setting 0.
                    if (preViewRotation == MediaEngineConstant.ScreenOrientation.PORTRAIT) {
                        orientation = 270;
                    }
                    newFrameListener.onNewFrame(frameBuffer, previewWidth,
                            previewHeight, orientation);
                }
            }, 5);

            // 开始预览
            uvcCamera_tmp.startPreview();

            // 赋值到成员变量
            synchronized (cameraLock) {
                // A camera closed while it was being set up is released here instead.
                if (!busy) {
                    uvcCamera_tmp.close();
                    uvcCamera_tmp.destroy();
                    return;
                }
                // Published only under the lock and only while busy, so closeCamera either sees
                // this camera or causes it to be discarded above.
                uvcCamera = uvcCamera_tmp;
            }
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            XLog.i(TAG, "onDisconnect");
            // Clearing permissionPending lets a later attach request permission again.
            releaseCamera();
            permissionPending = false;
        }

        @Override
        public void onCancel(UsbDevice device) {
            XLog.i(TAG,"onCancel");
            permissionPending = false;
        }
    };

    private void releaseCamera() {
        XLog.e(TAG, "releaseCamera");
        synchronized (cameraLock) {
            if (uvcCamera != null) {
                try {
                    // Detaching CDC ties the sensor link to the camera's lifetime.
                    CDC.getInstance().CDCDetach();
                    uvcCamera.close();
                    uvcCamera.destroy();
                } catch (Exception e) {
                } finally {
                    // Close or destroy errors are swallowed, and the field is always cleared so
                    // later calls do not touch a released camera.
                    uvcCamera = null;
                }
            }
        }
    }

    private void selectPreviewSize(UVCCamera camera) {
        if (camera != null) {
            XLog.i(TAG, "usb camera support size str: %s", camera.getSupportedSize());
            final List<Size> list = camera.getSupportedSizeList();
            Size size = null;
            // An exact match wins at once; otherwise the same-ratio size closest in width is kept.
            // For a 1920x1080 target with 1280x720, 3840x2160 and 640x480 listed, 1280x720 matches
            // (1280*1080 equals 720*1920), 3840 is farther away, and 640x480 fails the ratio test,
            // so 1280x720 is chosen.
            for (Size sz : list) {
                XLog.i(TAG, "usb camera support size: %d %d %d", sz.width, sz.height, sz.frame_type);
                if (sz.width == previewWidth && sz.height == previewHeight) {
                    size = sz;
                    break;
                } else if (sz.width * previewHeight == sz.height * previewWidth) {
                    // 同宽高比时取宽度最接近的尺寸
                    if (size == null || Math.abs(size.width - previewWidth) > Math.abs(sz.width - previewWidth)) {
                        size = sz;
                    }
                }
            }
            if (null != size) {
                previewWidth = size.width;
                previewHeight = size.height;
            }else {
                // With no exact or same-ratio size, the first listed size is used, which assumes
                // the list is non-empty.
                previewWidth = list.get(0).width;
                previewHeight = list.get(0).height;
                XLog.i(TAG, "special device");
            }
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

    private void startInertialSensor() {
        XLog.e(TAG, "startInertialSensor");
        if (!mCDCIsConnected) {
            ToastUtils.show(R.string.device_connect_failed);
            return;
        }

        // CDC 传感器类型: 2 加速度, 6 磁场, 4 陀螺仪
        int[] sensors = new int[]{2, 6, 4};
        // Samples arrive through iImuData; the start result is only logged.
        if (CDC.getInstance().startSensorA(sensors, iImuData)) {
            XLog.e(TAG, "startSensorA success!");
        } else {
            XLog.e(TAG, "startSensorA failure!");
        }
    }


    private final IImuData iImuData = new IImuData() {

        @Override
        public void onGravityData(float[] gravityData) {
        }

        @Override
        public void onLinearAccData(float[] linearAccData) {
        }

        @Override
        public void onRelativeData(double[] relativeData) {
        }

        @Override
        public void onLightSensorData(float lightSensorData) {
        }

        @Override
        public void onImuData(float[] sensorData, long timestamp, int sensorType) {
            // Other sensor types are ignored, and samples arriving after CDC detaches are dropped.
            if ((sensorType == 6
                    || sensorType == 2
                    || sensorType == 4)) {
                if (!mCDCIsConnected) {
                    return;
                }
                if (sensorType == 2) {//加速度
                    // Remaps axes (x, y, z) to (-x, z, -y) in the caller's array, so (1, 2, 3)
                    // becomes (-1, 3, -2); the gyroscope branch does the same.
                    sensorData[0] *= -1;
                    float y = -sensorData[1];
                    sensorData[1] = sensorData[2];
                    sensorData[2] = y;
                    System.arraycopy(sensorData, 0, accelerometerValues, 0,
                            accelerometerValues.length);
                } else if (sensorType == 4) {//陀螺仪
                    sensorData[0] *= -1;
                    float y = -sensorData[1];
                    sensorData[1] = sensorData[2];
                    sensorData[2] = y;
                    System.arraycopy(sensorData, 0, gyscopeValues, 0,
                            gyscopeValues.length);
                } else if (sensorType == 6) {//磁场  不修正
                    System.arraycopy(sensorData, 0, magnitudeValues, 0,
                            magnitudeValues.length);
                }
                // Every sample of any one sensor reports all three sensors, with the other two at
                // their last stored values.
                if (imuDataCallback != null) {
                    imuDataCallback.onGyroscopeChanged(gyscopeValues[0], gyscopeValues[1], gyscopeValues[2]);
                    imuDataCallback.onMagneticValues(magnitudeValues[0], magnitudeValues[1], magnitudeValues[2]);
                    imuDataCallback.onAccelerometerChanged(accelerometerValues[0], accelerometerValues[1], accelerometerValues[2]);
                }
            }
        }
    };

    @Override
    public void onCDCConnected() {
        XLog.i(TAG, "onCDCConnected");
        mCDCIsConnected = true;
        // The flag is set before starting, because startInertialSensor shows a failure toast and
        // returns when it is false.
        startInertialSensor();
    }

    @Override
    public void onCDCDettached() {
        XLog.i(TAG, "onCDCDettached");
        mCDCIsConnected = false;
    }

    @Override
    public void setOrientation(int or) {
        // Only the PORTRAIT value changes the orientation passed with each frame.
        preViewRotation = or;
    }

    public void setImuDataCallback(ImuDataCallback imuDataCallback) {
        this.imuDataCallback = imuDataCallback;
    }
}
