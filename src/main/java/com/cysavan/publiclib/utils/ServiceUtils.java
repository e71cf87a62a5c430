package com.cysavan.publiclib.utils;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtils {

    /**
     * Whether a service of this app with the given class name is running.
     */
    public static boolean isServiceRunning(String className) {
        ActivityManager am = (ActivityManager) LeiaBoxUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        // className must be the fully qualified name, and a null className throws. Since API 26
        // only the caller's own services are listed.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) return true;
        }
        return false;
    }
}
