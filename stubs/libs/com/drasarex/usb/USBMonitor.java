// Stand-in for the UVC camera driver's USB device monitor (com.drasarex.usb), which no registry serves.
// It lists the devices the system's UsbManager reports, and grants a device the way UsbManager decides.
package com.drasarex.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class USBMonitor {

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    public static class UsbControlBlock {
        private final UsbDevice device;

        UsbControlBlock(UsbDevice device) {
            this.device = device;
        }

        public UsbDevice getDevice() {
            return device;
        }
    }

    private final UsbManager usbManager;
    private final OnDeviceConnectListener listener;
    private final List<UsbControlBlock> connected = new ArrayList<>();
    private boolean registered;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.listener = listener;
    }

    public synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        if (usbManager == null) {
            return;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            listener.onAttach(device);
        }
    }

    public synchronized void unregister() {
        if (!registered) {
            return;
        }
        registered = false;
        for (UsbControlBlock block : connected) {
            listener.onDisconnect(block.getDevice(), block);
        }
        connected.clear();
    }

    public synchronized boolean requestPermission(UsbDevice device) {
        if (!registered || device == null || usbManager == null) {
            return false;
        }
        if (usbManager.hasPermission(device)) {
            UsbControlBlock block = new UsbControlBlock(device);
            connected.add(block);
            listener.onConnect(device, block, true);
            return true;
        }
        listener.onCancel(device);
        return false;
    }
}
