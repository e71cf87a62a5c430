/*
 * Builds the notification a foreground service needs, creating its channel first on Android 8 and
 * above.
 */
package com.cysavan.keeplive.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationUtils {
    private static final String CHANNEL_ID = "keep_live";

    private NotificationUtils() {
    }

    /**
     * An ongoing notification for a foreground service; a tap sends intent as a broadcast.
     */
    public static Notification createNotification(Context context, String title, String text, int iconRes, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Created once: the channel takes the first caller's title as its name, and later
            // titles don't rename it.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                // Low importance: shown in the shade without sound.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
            }
        }
        // UPDATE_CURRENT keeps one PendingIntent per target and updates its extras. Android 12 and
        // above demand a mutability flag, so IMMUTABLE is added wherever it exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 with the same intent target returns the same PendingIntent each time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        // Ongoing, so the user can't swipe it away while the service runs.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(iconRes)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }
}
