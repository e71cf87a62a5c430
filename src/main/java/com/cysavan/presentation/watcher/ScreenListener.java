/*
 * Reports screen on, screen off and unlock events to one listener through a broadcast receiver
 * registered on the given context. begin sets the listener, registers the receiver and at once
 * reports the current screen state. unregisterListener removes the receiver; the listener field
 * stays set, but no more broadcasts reach it.
 */
package com.cysavan.presentation.watcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Watches the screen turning on and off and the user unlocking the device.
 */
public class ScreenListener {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    /**
     * A receiver must be unregistered on the same context it was registered on, so this one field
     * serves both begin and unregisterListener.
     */
    private final Context mContext;
    /**
     * One receiver instance for the object's whole life, so unregisterListener removes exactly
     * what begin registered.
     */
    private final ScreenBroadcastReceiver mScreenReceiver = new ScreenBroadcastReceiver();
    private ScreenStateListener mScreenStateListener;

    public ScreenListener(Context context) {
        mContext = context;
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts that arrive before a listener is set, or that carry no action, are
            // dropped.
            if (mScreenStateListener == null || action == null) return;
            switch (action) {
                case Intent.ACTION_SCREEN_ON:
                    mScreenStateListener.onScreenOn();
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    mScreenStateListener.onScreenOff();
                    break;
                case Intent.ACTION_USER_PRESENT:
                    mScreenStateListener.onUserPresent();
                    break;
            }
        }
    }

    /** Starts listening and reports the current screen state once */
    public void begin(ScreenStateListener listener) {
        mScreenStateListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off broadcasts reach only receivers registered at run time, not receivers
        // declared in the manifest.
        mContext.registerReceiver(mScreenReceiver, filter);
        PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // When there is no PowerManager, the screen is taken as on. isInteractive is true while
        // the device is awake, so the listener hears onScreenOn or onScreenOff once before any
        // broadcast arrives.
        if (manager == null || manager.isInteractive()) {
            listener.onScreenOn();
        } else {
            listener.onScreenOff();
        }
    }

    public void unregisterListener() {
        try {
            // Unregistering before begin, or a second time, throws IllegalArgumentException, which
            // is caught here so this can be called at any time.
            mContext.unregisterReceiver(mScreenReceiver);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
    }
}
