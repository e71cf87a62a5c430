package com.cysavan.keeplive;

import android.app.Application;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.cysavan.keeplive.config.ForegroundNotification;
import com.cysavan.keeplive.config.KeepLiveService;
import com.cysavan.keeplive.service.LocalService;

/**
 * Keeps the app's process alive in the background through a foreground service.
 */
public final class KeepLive {

    public enum RunMode {
        /**
         * Only the foreground service, no extra wake-ups.
         */
        ENERGY
    }

    /**
     * LocalService and NotificationClickReceiver read these fields; each startWork call replaces
     * them.
     */
    private static Application application;
    public static ForegroundNotification foregroundNotification;
    public static KeepLiveService keepLiveService;

    private KeepLive() {
    }

    /**
     * Starts (or starts again) the keep-alive service, which shows the notification when it is
     * meant to be shown and reports to keepLiveService.
     *
     * @return false when the system refused to start the service
     */
    public static boolean startWork(Application application, RunMode runMode,
                                    ForegroundNotification foregroundNotification, KeepLiveService keepLiveService) {
        KeepLive.application = application;
        KeepLive.foregroundNotification = foregroundNotification;
        KeepLive.keepLiveService = keepLiveService;
        // Starting a service that already runs only calls its onStartCommand again, which posts
        // the notification anew.
        Intent intent = new Intent(application, LocalService.class);
        try {
            // A service that is not shown in the foreground may only be started as a plain one.
            if (foregroundNotification != null && foregroundNotification.isShow()) {
                // LocalService calls startForeground under the same isShow check, which a service
                // started this way has to do soon after it starts.
                ContextCompat.startForegroundService(application, intent);
            } else {
                application.startService(intent);
            }
        } catch (RuntimeException e) {
            // The system may refuse the start, for instance while the app is in the background;
            // that is reported as false instead of thrown.
            return false;
        }
        return true;
    }

    public static Application getApplication() {
        return application;
    }
}
