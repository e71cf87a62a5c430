/*
 * Service that KeepLive starts; each start shows the notification when asked and reports to the
 * listener.
 */
package com.cysavan.keeplive.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cysavan.keeplive.KeepLive;
import com.cysavan.keeplive.config.ForegroundNotification;
import com.cysavan.keeplive.receiver.NotificationClickReceiver;
import com.cysavan.keeplive.utils.NotificationUtils;

/**
 * The keep-alive service that KeepLive starts.
 */
public final class LocalService extends Service {
    /**
     * A fixed id, so each start replaces the same notification rather than adding one.
     */
    private static final int NOTIFICATION_ID = 13690;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read from KeepLive's static fields; when they are null the service runs with neither
        // notification nor callback.
        ForegroundNotification notification = KeepLive.foregroundNotification;
        if (notification != null && notification.isShow()) {
            // Explicit intent to the receiver, whose action check must match CLICK_NOTIFICATION.
            Intent clickIntent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
            clickIntent.setAction(NotificationClickReceiver.CLICK_NOTIFICATION);
            startForeground(NOTIFICATION_ID, NotificationUtils.createNotification(this,
                    notification.getTitle(), notification.getDescription(), notification.getIconRes(), clickIntent));
        }
        if (KeepLive.keepLiveService != null) {
            KeepLive.keepLiveService.onWorking();
        }
        // Restarted by the system after it was killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes the notification before telling the listener that the service stopped.
        stopForeground(true);
        if (KeepLive.keepLiveService != null) {
            KeepLive.keepLiveService.onStop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
