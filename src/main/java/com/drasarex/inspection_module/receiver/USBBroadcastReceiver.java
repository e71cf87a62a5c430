/*
 * Reports USB device attach and detach broadcasts to one listener as a State value. Call
 * setUsbListener, then registerUsbReceiver with a Context. onReceive maps each action to ATTACHED
 * or DETACHED and forwards the UsbDevice, and unregisterUsbReceiver with the same Context stops
 * delivery.
 */
package com.drasarex.inspection_module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.miriren.common.utils.XLog;

/**
 * 监听USB设备的插入与拔出
 */

public class USBBroadcastReceiver extends BroadcastReceiver {
    private final String TAG = getClass().getSimpleName();
    /**
     * Single listener slot: a later setUsbListener replaces the earlier listener, and null
     * silences callbacks without unregistering.
     */
    private USBBroadcastReceiver.OnUsbListener usbListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        XLog.i(TAG, "onReceive: action %s name: %s", action, device.getDeviceName());
        // Each matching action returns after notifying; any other action is only logged.
        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            if (usbListener != null) {
                usbListener.onStateChanged(device, State.DETACHED);
            }
            return;
        }
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            if (usbListener != null) {
                usbListener.onStateChanged(device, State.ATTACHED);
            }
            return;
        }
    }


    @FunctionalInterface
    public interface OnUsbListener {
        void onStateChanged(UsbDevice device, State state);

    }

    public enum State {
        ATTACHED, DETACHED
    }

    public void setUsbListener(OnUsbListener usbListener) {
        this.usbListener = usbListener;
    }

    /**
     * 注册receiver
     *
     * @param context 上下文
     */
    public void registerUsbReceiver(Context context) {
        // The filter covers just the two actions onReceive handles, so no other broadcast reaches
        // this receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(this, filter);
    }

    /**
     * 解除注册。
     *
     * @param context 上下文
     */
    public void unregisterUsbReceiver(Context context) {
        context.unregisterReceiver(this);
    }}
