/*
 * Holds the title, text, icon and click listener of the keep-alive notification, and whether it is
 * shown at all; KeepLive and LocalService read it.
 */
package com.cysavan.keeplive.config;

import android.view.View;

/**
 * What the keep-alive service shows while it runs in the foreground.
 */
public class ForegroundNotification {
    private final String title;
    private final String description;
    private final int iconRes;
    /**
     * NotificationClickReceiver calls it with a null view.
     */
    private final View.OnClickListener foregroundNotificationClickListener;
    /**
     * False by default: KeepLive then starts a plain service, and LocalService never goes to the
     * foreground.
     */
    private boolean isShow;

    public ForegroundNotification(String title, String description, int iconRes,
                                  View.OnClickListener foregroundNotificationClickListener) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
        this.foregroundNotificationClickListener = foregroundNotificationClickListener;
    }

    /**
     * Returns this for chaining after the constructor.
     */
    public ForegroundNotification setIsShow(boolean isShow) {
        this.isShow = isShow;
        return this;
    }

    public boolean isShow() {
        return isShow;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public View.OnClickListener getForegroundNotificationClickListener() {
        return foregroundNotificationClickListener;
    }
}
