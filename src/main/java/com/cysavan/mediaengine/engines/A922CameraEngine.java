/*
 * Adapts the shared A922 device engine to the camera engine API. A static scan reports each newly
 * seen device IP once, wrapping it in a new camera engine for the callback; stopScan stops
 * scanning and clears the seen IPs so devices can be reported again. openCamera connects, starts
 * video reception and only then installs the YUV callback, which copies each frame into a reused
 * array and forwards it with a rotation.
 */
package com.cysavan.mediaengine.engines;

import android.graphics.SurfaceTexture;

import com.cysavan.mediaengine.MediaEngineConstant;
import com.cysavan.mediaengine.api.AbstractCameraEngine;
import com.cysavan.mediaengine.api.ICameraEngine;
import com.cysavan.smartdevice.A922Engine;
import com.cysavan.smartdevice.sync.A922DeviceInfo;
import com.cysavan.smartdevice.video.YUVDataCallback;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class A922CameraEngine extends AbstractCameraEngine {

    private final String TAG = "A922CameraEngine";

    private A922DeviceInfo mDeviceInfo;

    private final YUVDataCallback yuvDataCallback = new YUVDataCallback() {
        @Override
        public void onNewYUVData(ByteBuffer data, int width, int height) {
            previewWidth = width;
            previewHeight = height;
            if (newFrameListener != null) {
                // The array is reallocated only when the frame size changes, so the listener
                // receives the same array on later frames.
                if (yuvData == null || yuvData.length != data.capacity()) {
                    yuvData = new byte[data.capacity()];
                }
                data.get(yuvData);
                // Portrait orientation reports rotation 270; any other orientation reports 0.
                int rotation = (orientation == MediaEngineConstant.ScreenOrientation.PORTRAIT) ? 270 : 0;
                newFrameListener.onNewFrame(yuvData, width, height, rotation);
            }
        }
    };

    /**
     * Shared by all instances and keyed by IP, so a device already seen is skipped until stopScan
     * clears the list.
     */
    public static List<String> scannedIps = new ArrayList<>();

    private byte[] yuvData;

    public A922CameraEngine(A922DeviceInfo device) {
        mDeviceInfo = device;
    }

    public static void startScan(ScannerA922Callback callback) {
        A922Engine.Instance().startScannerDevice(device -> {
            if (!scannedIps.contains(device.getIp())) {
                scannedIps.add(device.getIp());
                A922CameraEngine camera = new A922CameraEngine(device);
                if (callback != null) {
                    callback.scanned(camera);
                }
            }
        });
    }

    /**
     * 释放资源
     */
    public static void stopScan() {
        A922Engine.Instance().stopScannerDevice();
        scannedIps.clear();
    }

    public interface ScannerA922Callback {
        void scanned(ICameraEngine engine);
    }

    @Override
    public int closeCamera() {
        busy = false;
        // Clearing the callback before stopping reception keeps frames from reaching the listener
        // during shutdown.
        A922Engine.Instance().setYUVDataCallback(null);
        A922Engine.Instance().stopRecvVideo();
        A922Engine.Instance().release();
        return 0;
    }

    @Override
    public String getInfo() {
        return mDeviceInfo.getName();
    }

    @Override
    public int openCamera(int width, SurfaceTexture texture) {
        busy = true;
        // Stays -1 if connect or startRecvVideo throws, since the exception is only printed.
        int ret = -1;
        try {
            A922Engine.Instance().connect(mDeviceInfo, false);
            ret = A922Engine.Instance().startRecvVideo(null, 20);
            if (ret == 0) {
                A922Engine.Instance().setYUVDataCallback(yuvDataCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
