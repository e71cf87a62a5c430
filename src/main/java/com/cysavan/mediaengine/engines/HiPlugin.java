package com.cysavan.mediaengine.engines;

import android.hardware.usb.UsbDevice;

import com.cysavan.mediaengine.api.ICameraEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide list of the camera engines the user can pick from, and the screen capture engine.
 * A cursor marks the camera in use: reversing moves it to the next camera in the list.
 */
public class HiPlugin {

    private final List<ICameraEngine> cameraList = new ArrayList<>();
    private ICameraEngine screenCapture;
    private int current = 0;

    private HiPlugin() {
    }

    private static class SingletonHolder {
        static final HiPlugin INSTANCE = new HiPlugin();
    }

    public static HiPlugin getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * This returns the list itself, not a copy.
     */
    public synchronized List<ICameraEngine> getCameraList() {
        return cameraList;
    }

    public synchronized void registerCamera(ICameraEngine engine) {
        // A camera already in the list, compared by equals, is not added again.
        if (engine != null && !cameraList.contains(engine)) {
            cameraList.add(engine);
        }
    }

    /**
     * A camera put at the head is the one the next nextCameraEngine(true) opens.
     */
    public synchronized void registerCameraAtHead(ICameraEngine engine) {
        if (engine != null && !cameraList.contains(engine)) {
            cameraList.add(0, engine);
        }
    }

    public synchronized void unRegisterCamera(ICameraEngine engine) {
        int index = cameraList.indexOf(engine);
        if (index >= 0) {
            cameraList.remove(index);
            // This keeps the cursor on the same camera when an earlier one is removed. Example:
            // with the cursor at 2, removing index 0 moves it to 1.
            if (index < current) {
                current--;
            }
        }
    }

    public synchronized void unRegisterUSBCamera(UsbDevice device) {
        Iterator<ICameraEngine> it = cameraList.iterator();
        while (it.hasNext()) {
            ICameraEngine engine = it.next();
            if (device != null && engine instanceof USBCameraEngine
                    && ((USBCameraEngine) engine).getDeviceId() == device.getDeviceId()) {
                // A camera in use is closed before it leaves the list.
                if (engine.inUse()) {
                    engine.closeCamera();
                }
                it.remove();
            }
        }
    }

    public synchronized void clearCamera() {
        cameraList.clear();
        current = 0;
    }

    /**
     * fromHead true returns the camera at the head of the list and puts the cursor there; false
     * moves the cursor to the next camera, wrapping round. Null when no camera is registered.
     */
    public synchronized ICameraEngine nextCameraEngine(boolean fromHead) {
        if (cameraList.isEmpty()) {
            return null;
        }
        // Example: with 3 cameras and the cursor at 2, false wraps the cursor to 0.
        current = fromHead ? 0 : (current + 1) % cameraList.size();
        return cameraList.get(current);
    }

    public synchronized ICameraEngine getScreenCapture() {
        return screenCapture;
    }

    public synchronized void setScreenCapture(ICameraEngine screenCapture) {
        this.screenCapture = screenCapture;
    }
}
