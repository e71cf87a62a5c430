/*
 * Runs a USB video-class camera and turns its frames into NV21 byte arrays for newFrameListener.
 * openCamera sets busy, picks a target size from the preview type and registers a USBMonitor. Its
 * listener asks for permission when a UVC device attaches, and on connect it opens, sizes and
 * starts a UVCCamera. closeCamera clears busy, stops the preview, unregisters the monitor and
 * releases the camera and texture. cameraLock guards uvcCamera, and busy lets onConnect drop a
 * camera when closeCamera ran while it was being set up.
 */
package com.cysavan.mediaengine.engines;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;

import com.drasarex.usb.Size;
import com.drasarex.usb.USBMonitor;
import com.drasarex.usb.UVCCamera;
import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.api.AbstractCameraEngine;
import com.cysavan.publiclib.utils.DeviceUtil;

import java.util.List;

public class USBCameraEngine extends AbstractCameraEngine {
    private final String TAG = "USBCameraEngine";

    public final Context context;
    /**
     * Guards uvcCamera and the teardown in closeCamera against the USB callbacks that set or
     * release it.
     */
    public final Object cameraLock = new Object();
    /**
     * Set when a permission request goes out so later attach events do not request again; cleared
     * on detach, disconnect or cancel.
     */
    public boolean permissionPending = false;

    /**
     * Value from setOrientation, read on every frame to pick the rotation passed to the listener.
     */
    private int preViewRotation = 0;

    public USBCameraEngine(Context context, UsbDevice device) {
        this.context = context;
        usbDevice = device;
    }

    public final UsbDevice usbDevice;
    public USBMonitor usbMonitor;
    public UVCCamera uvcCamera;
    public SurfaceTexture surfaceTexture;
    /**
     * frameBuffer holds the NV21 output given to the listener; uvBuffer is scratch space for the
     * raw chroma bytes.
     */
    public byte[] frameBuffer;
    public byte[] uvBuffer;

    /**
     * Type 1 targets 1280x720 and type 2 targets 1920x1080; any other type keeps the current size,
     * which selectPreviewSize later matches against what the camera supports.
     */
    private void initUsbCameraParam(int previewType) {
        switch (previewType) {
            case 1:
                previewWidth = 1280;
                previewHeight = 720;
                break;
            case 2:
                previewWidth = 1920;
                previewHeight = 1080;
                break;
        }
        XLog.i(TAG,"initUsbCameraParam: %d %d %d", previewType, previewWidth, previewHeight);
    }

    private void releaseCamera() {
        synchronized (cameraLock) {
            if (uvcCamera != null) {
                try {
                    // The field is cleared in finally, so a close or destroy that throws still
                    // leaves no camera reference behind.
                    uvcCamera.close();
                    uvcCamera.destroy();
                } catch (Exception ignored) {
                } finally {
                    uvcCamera = null;
                }
            }
        }
    }

    /**
     * 根据preview_width && preview_height选择一种合适的尺寸
     */
    private void selectPreviewSize(UVCCamera uvcCamera) {
        if (uvcCamera == null) {
            return;
        }
        String supportedSize = uvcCamera.getSupportedSize();
        XLog.i(TAG,"usb camera support size str: %s", supportedSize);
        List<Size> supportedSizeList = uvcCamera.getSupportedSizeList();
        Size finallySize = null;
        for (Size size : supportedSizeList) {
            XLog.i(TAG,"usb camera support size: %d %d %d", size.width, size.height, size.frame_type);
            if (size.width == previewWidth && size.height == previewHeight) {
                finallySize = size;
                break;
            } else if (size.width * previewHeight == size.height * previewWidth) {
                if (finallySize == null) {
                    finallySize = size;
                } else {
                    // 都符合的时候选个最接近的
                    if (Math.abs(finallySize.width - previewWidth) > Math.abs(size.width - previewWidth)) {
                        finallySize = size;
                    }
                }
            }
        }
        if (finallySize != null) {
            previewWidth = finallySize.width;
            previewHeight = finallySize.height;
        } else if (supportedSizeList != null) {
            previewWidth = supportedSizeList.get(0).width;
            previewHeight = supportedSizeList.get(0).height;
            XLog.i(TAG,"special device");
        }
    }

    public int getDeviceId() {
        return usbDevice.getDeviceId();
    }

    @Override
    public int openCamera(int previewType, SurfaceTexture surfaceTexture) {
        XLog.i(TAG,"openCamera");

        // busy is set before the monitor is registered so that onConnect, which checks it, keeps
        // the camera it opens.
        busy = true;
        initUsbCameraParam(previewType);

        usbMonitor = new USBMonitor(context, mDeviceListener);
        usbMonitor.register();

        // A camera still held from an earlier connection has its preview restarted here; otherwise
        // the camera arrives later through onConnect.
        synchronized (cameraLock) {
            if (uvcCamera != null) {
                uvcCamera.startPreview();
            }
        }

        return 0;
    }

    @Override
    public int closeCamera() {
        XLog.i(TAG,"closeCamera");

        // Cleared before taking the lock so an onConnect still setting up a camera destroys it
        // instead of storing it.
        busy = false;

        synchronized (cameraLock) {
            if (uvcCamera != null) {
                uvcCamera.stopPreview();
            }
            // Unregistering before releasing the camera stops further connect callbacks during
            // teardown.
            if (usbMonitor != null) {
                usbMonitor.unregister();
            }
            releaseCamera();
            if (usbMonitor != null) {
                usbMonitor = null;
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }

        return 0;
    }

    @Override
    public String getInfo() {
        return DeviceUtil.usbDeviceName(usbDevice);
    }

    private USBMonitor.OnDeviceConnectListener mDeviceListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(UsbDevice device) {
            XLog.i(TAG,"onAttach");

            // Permission is requested once per pending cycle, and only for devices
            // DeviceUtil.isUVC accepts.
            if (!permissionPending && DeviceUtil.isUVC(device)) {
                permissionPending = true;
                if (usbMonitor != null) {
                    usbMonitor.requestPermission(device);
                }
            }
        }

        @Override
        public void onDettach(UsbDevice device) {
            permissionPending = false;

            XLog.i(TAG,"onDettach");
            // Calls HiPlugin's unRegisterCamera with this engine when the device is detached.
            HiPlugin.getInstance().unRegisterCamera(USBCameraEngine.this);
        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            XLog.i(TAG,"onConnect");

            // Drops any earlier camera before opening the new one.
            releaseCamera();

            UVCCamera camera = new UVCCamera();
            try {
                camera.open(ctrlBlock);
            } catch (Exception e) {
                XLog.e(TAG,e.toString());

                // Only UnsupportedOperationException aborts here; other open failures are logged
                // and setup goes on.
                if (e instanceof UnsupportedOperationException) {
                    return;
                }
            }

            try {
                //设置预览尺寸
                selectPreviewSize(camera);
                camera.setPreviewSize(previewWidth, previewHeight, 1);
                XLog.i(TAG,"set preview size: %d %d", previewWidth, previewHeight);
            } catch (Exception e) {
                XLog.e(TAG,e.toString());
                // A failed size setup closes and destroys the half-opened camera and returns,
                // leaving uvcCamera unchanged.
                try {
                    camera.close();
                    camera.destroy();
                } catch (Exception ignored) {
                }
                return;
            }

            surfaceTexture = new SurfaceTexture(-1);
            camera.setPreviewTexture(surfaceTexture);

            // Both buffers are reused across frames and made again when the preview size changes.
            camera.setFrameCallback((frame, frameIndex) -> {
                //转换格式
                if (newFrameListener != null) {
                    //YUV420sp -> NV21
                    int ySize = previewWidth * previewHeight;
                    // For 1280x720 the Y plane is 921600 bytes and chroma 460800, so frameBuffer
                    // holds 1382400 bytes.
                    int uvSize = ySize / 2;
                    if (frameBuffer == null || frameBuffer.length != ySize + uvSize) {
                        frameBuffer = new byte[ySize + uvSize];
                    }
                    frame.get(frameBuffer, 0, ySize);
                    if (uvBuffer == null || uvBuffer.length != uvSize) {
                        uvBuffer = new byte[uvSize];
                    }
                    frame.get(uvBuffer, 0, uvSize);
                    // Swaps each chroma pair, so raw U0 V0 U1 V1 is written as V0 U0 V1 U1 after
                    // the Y plane.
                    for (int i = 0; i < uvSize; i += 2) {
                        frameBuffer[ySize + i] = uvBuffer[i + 1];
                        frameBuffer[ySize + i + 1] = uvBuffer[i];
                    }

                    //如果是竖屏，则需要旋转270
                    int rotation = 0;
                    // Portrait gives a rotation of 270; every other orientation gives 0.
                    if (preViewRotation == MediaEngineConstant.ScreenOrientation.PORTRAIT) {
                        rotation = 270;
                    }
                    newFrameListener.onNewFrame(frameBuffer, previewWidth, previewHeight, rotation);
                }
            }, 5);
            camera.startPreview();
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
            XLog.i(TAG,"onDisconnect");
            // Frees the camera and allows a new permission request when the device comes back.
            releaseCamera();
            permissionPending = false;
        }

        @Override
        public void onCancel(UsbDevice device) {
            XLog.i(TAG,"onCancel");
            // A denied or cancelled request clears the flag so the next attach can ask again.
            permissionPending = false;
        }
    };

    @Override
    public void setOrientation(int orientation) {
        preViewRotation = orientation;
    }
}
