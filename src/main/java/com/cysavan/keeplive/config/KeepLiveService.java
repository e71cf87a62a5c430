package com.cysavan.keeplive.config;

/**
 * Told when the keep-alive service starts working and when it stops.
 */
public interface KeepLiveService {
    /**
     * Called each time the service is started, also after the system restarted it.
     */
    void onWorking();

    /**
     * Called from LocalService.onDestroy after the notification has been removed.
     */
    void onStop();
}
