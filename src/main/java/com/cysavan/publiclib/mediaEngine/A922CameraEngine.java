/*
 * Adapts a networked device reached through the A922Engine singleton to the ICameraEngine
 * interface. startScanning wraps each newly found device in an engine and hands it to the
 * callback, and stopScanning stops the scanner and clears the shared scannedIps list. openCamera
 * connects and starts video reception, then forwards YUV frames to the registered listener.
 * closeCamera detaches that callback, stops video and releases the engine, and flash, zoom, focus
 * and orientation calls do nothing.
 */
package com.cysavan.publiclib.mediaEngine;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.cysavan.publiclib.mediaEngine.interfaces.ICameraEngine;
import com.cysavan.smartdevice.A922Engine;
import com.cysavan.smartdevice.sync.A922DeviceInfo;
import com.cysavan.smartdevice.video.YUVDataCallback;

import java.util.ArrayList;
import java.util.List;

public class A922CameraEngine implements ICameraEngine {
    private ICameraEngine.OnNewFrameListener onNewFrameListener;
    private A922DeviceInfo mDeviceInfo;
    private boolean inUse;

    // IPs of devices already reported during the current scan
    static List<String> scannedIps = new ArrayList<>();

    public interface ScannerA922Callback {
        public void scanned(ICameraEngine engine);
    }

    protected static void startScanning(final ScannerA922Callback callback) {
        A922Engine.Instance().startScannerDevice(info -> {
            // A device found again under an IP already in the list is ignored until stopScanning
            // clears the list, so each IP yields one engine per scan.
            if (!scannedIps.contains(info.getIp())) {
                scannedIps.add(info.getIp());
                A922CameraEngine engine = new A922CameraEngine(info);
                if (callback != null){
                    callback.scanned(engine);
                }
            }
        });

    }

    protected static void stopScanning(){
        A922Engine.Instance().stopScannerDevice();
        scannedIps.clear();
    }

    public A922CameraEngine(A922DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    @Override
    public int openCamera(boolean needVideoFrame, SurfaceTexture texture) {
        int ret = -1;
        // inUse is set before connecting, so it stays true even when connect or startRecvVideo
        // throws and -1 is returned.
        inUse = true;
        try {
            A922Engine.Instance().connect(mDeviceInfo);
            ret = A922Engine.Instance().startRecvVideo(null,20);
            // The frame callback is attached only when startRecvVideo returns 0, and any other
            // return value is passed back to the caller unchanged.
            if (ret == 0){
                A922Engine.Instance().setYUVDataCallback(yuvDataCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public int closeCamera() {
        inUse = false;
        // Detaching the callback first means no frames reach the listener while video is being
        // stopped and the engine released.
        A922Engine.Instance().setYUVDataCallback(null);
        A922Engine.Instance().stopRecvVideo();
        A922Engine.Instance().release();
        return 0;
    }

    @Override
    public void closeFlashLight(Context context) {

    }

    @Override
    public boolean switchFlashLight(Context context) {
        return false;
    }

    /**
     * Frames are passed on with their width and height and a fixed value of 0 as the last
     * argument, and they are dropped while no listener is set.
     */
    private YUVDataCallback yuvDataCallback  = new YUVDataCallback() {
        @Override
        public void onNewYUVData(byte[] data, int width, int height) {
            if (onNewFrameListener != null){
                onNewFrameListener.onNewFrame(data,width,height,0);
            }
        }
    };

    @Override
    public boolean inUse() {
        return inUse;
    }

    @Override
    public int switchCamera(SurfaceTexture surfaceTexture) {
        return 0;
    }

    @Override
    public String getInfo() {
        return mDeviceInfo.getName();
    }

    @Override
    public boolean isFrontCamera() {
        return false;
    }

    @Override
    public void handleZoom(float rate) {

    }

    @Override
    public int getPreViewWidth() {
        // The preview size is a fixed 1280x720 and is not read from the device.
        return 1280;
    }

    @Override
    public int getPreViewHeight() {
        return 720;
    }

    @Override
    public void setOnNewFrameListener(OnNewFrameListener onNewFrameListener) {
        this.onNewFrameListener = onNewFrameListener;
    }

    @Override
    public void handleFocusMetering(int x, int y, FocusCallback callback) {

    }

    @Override
    public void setOrientation(int orientation) {

    }

}
