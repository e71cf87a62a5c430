package com.cysavan.publiclib.bgstart;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Holds what background starts need: the app context and the notification that carries a
 * screen up when the system does not let the app start it from the background.
 */
public class BgManager {

    private static final BgManager INSTANCE = new BgManager();

    private Context mContext;
    private NotificationCompat.Builder mNotificationBuilder;

    private BgManager() {
    }

    public static BgManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, NotificationCompat.Builder notificationBuilder) {
        // Keeps the application context, so this singleton does not hold an activity alive.
        mContext = context.getApplicationContext();
        // The builder is shared, and each full-screen notification changes it.
        mNotificationBuilder = notificationBuilder;
    }

    public Context getContext() {
        return mContext;
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return mNotificationBuilder;
    }
}
