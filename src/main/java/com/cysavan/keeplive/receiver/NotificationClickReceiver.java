package com.cysavan.keeplive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cysavan.keeplive.KeepLive;

/**
 * Receives taps on the keep-alive notifications and hands them to the click listener of the
 * notification given to KeepLive.
 */
public final class NotificationClickReceiver extends BroadcastReceiver {
    /**
     * Must match the action LocalService sets on the click intent; other broadcasts are ignored.
     */
    public static final String CLICK_NOTIFICATION = "com.cysavan.keeplive.receiver.ACTION_CLICK_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Also returns when startWork has not set a notification in this process.
        if (!CLICK_NOTIFICATION.equals(intent.getAction()) || KeepLive.foregroundNotification == null) {
            return;
        }
        View.OnClickListener listener = KeepLive.foregroundNotification.getForegroundNotificationClickListener();
        // Listeners have to handle a null view, which is all they get here.
        if (listener != null) {
            // A notification has no view of its own.
            listener.onClick(null);
        }
    }
}
