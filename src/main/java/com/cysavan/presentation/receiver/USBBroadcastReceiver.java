/*
 * Registers for the platform's USB attach and detach broadcasts. Each broadcast that carries a
 * device is forwarded to a single listener, tagged with a two-value state. The listener interface
 * has two default methods, so a caller can override only the no-argument one. The receiver always
 * calls the device form, and that form reaches the plain one unless it is overridden.
 */
package com.cysavan.presentation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Tells its listener when a USB device is attached or detached.
 */
public class USBBroadcastReceiver extends BroadcastReceiver {

    public enum State {
        ATTACHED, DETACHED
    }

    /**
     * Listeners override either form; the device form falls back to the plain one.
     */
    public interface OnUsbListener {
        default void onStateChanged() {
        }

        default void onStateChanged(UsbDevice device, State state) {
            onStateChanged();
        }
    }

    private OnUsbListener mUsbListener;

    public void setUsbListener(OnUsbListener listener) {
        mUsbListener = listener;
    }

    public void registerUsbReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(this, filter);
    }

    public void unregisterUsbReceiver(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // An intent without a device extra, or a broadcast that arrives before a listener is set,
        // is dropped before the action is even checked.
        if (mUsbListener == null || device == null) return;
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            mUsbListener.onStateChanged(device, State.ATTACHED);
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
            mUsbListener.onStateChanged(device, State.DETACHED);
        }
    }
}
