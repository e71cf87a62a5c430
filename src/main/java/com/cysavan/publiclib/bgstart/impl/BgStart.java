package com.cysavan.publiclib.bgstart.impl;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.cysavan.publiclib.base.AppManager;
import com.cysavan.publiclib.bgstart.BgManager;
import com.cysavan.publiclib.bgstart.api.PermissionListener;
import com.cysavan.publiclib.permission.rom.RomUtils;
import com.miriren.common.utils.XLog;

/**
 * Starts screens while the app may be in the background. When no activity of the app is started,
 * the screen also goes out as a full-screen notification, which the system shows even where it
 * blocks background starts; cancelNotification takes it away.
 */
public class BgStart {
    private static final String TAG = "BgStart";
    private static final int NOTIFICATION_ID = 10010;
    private static final BgStart INSTANCE = new BgStart();

    private BgStart() {
    }

    public static BgStart getInstance() {
        return INSTANCE;
    }

    public void startActivity(Context context, Intent intent, String name) {
        XLog.i(TAG, "startActivity: " + name);
        // Starting from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // A refused start is only logged. The notification below can still carry the screen.
            XLog.e(TAG, "startActivity: " + e.getMessage());
        }
        // Zero or fewer started activities means the app is in the background.
        if (AppManager.getAppManager().finalCount <= 0) {
            notifyFullScreen(context, intent, name);
        }
    }

    private void notifyFullScreen(Context context, Intent intent, String name) {
        NotificationCompat.Builder builder = BgManager.getInstance().getNotificationBuilder();
        if (builder == null) return;
        // With the same request code, FLAG_UPDATE_CURRENT gives a matching earlier pending intent
        // the new extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true)
                .setAutoCancel(true);
        // The builder is shared, so a null name leaves the previous text in place.
        if (name != null) builder.setContentText(name);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id, so each notification replaces the last one and cancelNotification removes
        // it.
        if (manager != null) manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        Context context = BgManager.getInstance().getContext();
        // Before init there is no context and nothing to cancel.
        if (context == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(NOTIFICATION_ID);
    }

    /**
     * On the systems named in roms ("xiaomi") the permission to start screens from the background
     * is a vendor setting: its screen is opened and the listener hears cancel, since the answer
     * can't be read back. Elsewhere no such permission exists and the listener hears onGranted.
     */
    public void requestStartPermission(Activity activity, PermissionListener listener, String... roms) {
        boolean miui = false;
        for (String rom : roms) {
            // Only "xiaomi" is recognised, and only on a MIUI system.
            if ("xiaomi".equalsIgnoreCase(rom) && RomUtils.checkIsMiuiRom()) miui = true;
        }
        if (!miui) {
            listener.onGranted();
            return;
        }
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        try {
            activity.startActivity(intent);
            // The screen opening says nothing of the user's choice, so the listener hears cancel.
            listener.cancel();
        } catch (ActivityNotFoundException e) {
            // This device has no such screen, so the request counts as denied.
            listener.onDenied();
        }
    }
}
