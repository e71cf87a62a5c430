// Stand-in for Umeng push's UmengMessageHandler (com.umeng.message), which no registry serves:
// builds the notification of a pushed message.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public Notification getNotification(Context context, UMessage msg) {
        return new NotificationCompat.Builder(context, "push")
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setAutoCancel(true)
                .build();
    }
}
