/*
 * Listens for the platform connectivity broadcast and turns each one into a single call on one
 * listener, carrying an availability flag and a small type code. A caller sets the listener,
 * registers against a context, and later unregisters with the same context. A broadcast that
 * arrives with no listener set is dropped.
 */
package com.cysavan.presentation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports connectivity changes: available or not, with the type 1 = mobile, 2 = Wi-Fi, 0 = other.
 */
public class NetworkBroadReceiver extends BroadcastReceiver {

    public interface ConnectListener {
        void networkAvailableChanged(boolean isAvailable, int type);
    }

    private ConnectListener mConnectListener;

    public void setConnectListener(ConnectListener listener) {
        mConnectListener = listener;
    }

    public void registerNetworkReceiver(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterNetworkReceiver(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked as well, so a broadcast with any other action delivered here is
        // ignored.
        if (mConnectListener == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Having no active network, or no connectivity service at all, is reported as unavailable
        // with type 0.
        if (info == null) {
            mConnectListener.networkAvailableChanged(false, 0);
            return;
        }
        int type;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                type = 1;
                break;
            case ConnectivityManager.TYPE_WIFI:
                type = 2;
                break;
            default:
                type = 0;
        }
        // Availability comes from the network's connected state, not only from its presence. For
        // example, a mobile network that is still connecting is reported as (false, 1).
        mConnectListener.networkAvailableChanged(info.isConnected(), type);
    }
}
