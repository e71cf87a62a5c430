/*
 * Camera engine for a UVC camera over USB, built on the serenegiant USBMonitor and UVCCamera
 * classes. openCamera registers a monitor. On attach it asks permission for the first device
 * matching the first filter in device_filter. On connect it opens a UVCCamera at width by height.
 * Each frame is repacked into one reused NV21-sized buffer and passed to the listener. mSync
 * guards mUVCCamera between the monitor callbacks and closeCamera, and inUse tells a connect that
 * ends after closing to discard its camera. Flash, zoom, focus, orientation and switch do nothing.
 */
package com.cysavan.publiclib.mediaEngine;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.miriren.common.utils.XLog;
import com.cysavan.publiclib.R;
import com.cysavan.publiclib.mediaEngine.interfaces.ICameraEngine;
import com.cysavan.publiclib.toast.ToastUtils;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;

import java.util.List;

public class USBCameraEngine implements ICameraEngine {

    Context mContext;
    SurfaceTexture mSurfaceTexture;
    UVCCamera mUVCCamera;
    USBMonitor mUSBMonitor;
    /**
     * Allocated once on the first frame and overwritten on every later frame, so the listener
     * receives the same array each time.
     */
    byte[] yuvData;
    byte[] uvData;
    final String TAG = this.getClass().getSimpleName();
    final Object mSync = new Object();
    OnNewFrameListener newFrameListener;
    /**
     * Fixed preview size used both for setPreviewSize and for the buffer math: 1280 by 720 gives
     * 921600 luma bytes and 460800 chroma bytes.
     */
    int width = 1280;
    int height = 720;

    private boolean inUse;

    public USBCameraEngine(Context context) {
        this.mContext = context;
    }


    @Override
    public int openCamera(boolean useSurface, SurfaceTexture surface) {
        inUse = true;
        mUSBMonitor = new USBMonitor(mContext, mDeviceListener);
        mUSBMonitor.register();

        synchronized (mSync) {
            if (mUVCCamera != null) {
                mUVCCamera.startPreview();
            }
        }
        return 0;
    }

    @Override
    public int switchCamera(SurfaceTexture surface) {
        return 0;
    }

    @Override
    public int closeCamera() {
        // Cleared before locking so that an onConnect still in progress sees it and destroys its
        // new camera instead of storing it.
        inUse = false;
        synchronized (mSync) {
            if (mUVCCamera != null) {
                mUVCCamera.stopPreview();
            }
            if (mUSBMonitor != null) {
                mUSBMonitor.unregister();
            }
            // releaseCamera locks mSync again, which is allowed because Java monitors are
            // reentrant.
            releaseCamera();

            if (mUSBMonitor != null) {
                mUSBMonitor = null;
            }

            // Releases the preview texture created in onConnect.
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
        }
        return 0;
    }

    @Override
    public int getPreViewWidth() {
        return width;
    }

    @Override
    public int getPreViewHeight() {
        return height;
    }

    @Override
    public boolean isFrontCamera() {
        return false;
    }

    @Override
    public void setOrientation(int orientation) {
    }

    @Override
    public boolean inUse() {
        return inUse;
    }

    @Override
    public boolean switchFlashLight(Context context) {
        return false;
    }

    @Override
    public void closeFlashLight(Context context) {
    }

    @Override
    public void handleZoom(float change) {
    }

    @Override
    public void handleFocusMetering(int x, int y, FocusCallback focusCallback) {
    }

    @Override
    public String getInfo() {
        return "USB Camera";
    }

    @Override
    public void setOnNewFrameListener(OnNewFrameListener listener) {
        this.newFrameListener = listener;
    }

    private USBMonitor.OnDeviceConnectListener mDeviceListener = new USBMonitor.OnDeviceConnectListener() {

        @Override
        public void onAttach(UsbDevice device) {
            Log.i(TAG, "onAttach");
            // Only the first filter and the first matching device are used; attaching another
            // device still leads to a request for that same first match.
            List<DeviceFilter> deviceFilters = DeviceFilter.getDeviceFilters(mContext, R.xml.device_filter);
            List<UsbDevice> deviceList = mUSBMonitor.getDeviceList(deviceFilters.get(0));
            if (deviceList.size() > 0) {
                mUSBMonitor.requestPermission(deviceList.get(0));
            }
        }

        @Override
        public void onDettach(UsbDevice device) {
            Log.i(TAG, "onDettach");
        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            Log.i(TAG, "onConnect");
            // Drops any earlier camera before a new one is opened for this connection.
            releaseCamera();
            UVCCamera camera = new UVCCamera();

            try {
                camera.open(ctrlBlock);
            } catch (Exception e) {
                XLog.i(TAG, e.toString());
                // Only UnsupportedOperationException aborts here; other failures from open are
                // logged and setup goes on.
                if (e instanceof UnsupportedOperationException) {
                    ToastUtils.show(R.string.usb_open_failed);
                    camera.destroy();
                    return;
                }
            }
            try {
                //MJPEG
                camera.setPreviewSize(width, height, 1);
            } catch (Exception e) {
                XLog.i(TAG, e.toString());
                camera.destroy();
                return;
            }
            // The preview needs a texture target; it is stored so closeCamera can release it,
            // while frames reach the app through the frame callback.
            mSurfaceTexture = new SurfaceTexture(-1);
            camera.setPreviewTexture(mSurfaceTexture);
            camera.setFrameCallback(buffer -> {
                if (newFrameListener != null) {
                    // For 1280 by 720, len is 921600 and uvLen 460800. The loop swaps 230400
                    // chroma pairs, so the output is 1382400 bytes with the chroma order reversed
                    // from the input.
                    int len = width * height;
                    int uvLen = len / 2;
                    if (yuvData == null)
                        yuvData = new byte[len + uvLen];
                    buffer.get(yuvData, 0, len);
                    if (uvData == null)
                        uvData = new byte[uvLen];
                    buffer.get(uvData, 0, uvLen);
                    // swap each chroma byte pair after the luma plane
                    for (int i = 0; i < uvLen; i += 2) {
                        yuvData[len + i] = uvData[i + 1];
                        yuvData[len + i + 1] = uvData[i];
                    }
                    newFrameListener.onNewFrame(yuvData, width, height, 0);
                }
            }, UVCCamera.PIXEL_FORMAT_NV21);

            camera.startPreview();
            synchronized (mSync) {
                // If closeCamera ran during setup, the freshly started camera is destroyed rather
                // than kept.
                if (!inUse) {
                    camera.destroy();
                    return;
                }
                mUVCCamera = camera;
            }
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            Log.i(TAG, "onDisconnect");
            // The monitor stays registered, so a device attached again can go through permission
            // and onConnect once more.
            releaseCamera();
        }

        @Override
        public void onCancel(UsbDevice device) {
            Log.i(TAG, "onCancel");
        }
    };

    /**
     * Close and destroy errors are ignored, and the reference is always cleared, so repeated calls
     * do nothing.
     */
    final void releaseCamera() {
        synchronized (mSync) {
            if (mUVCCamera != null) {
                try {
                    mUVCCamera.close();
                    mUVCCamera.destroy();
                } catch (final Exception e) {
                }
                mUVCCamera = null;
            }
        }
    }
}
