package com.cysavan.publiclib.utils;

import android.content.Context;
import android.content.Intent;

public class AppUtils {

    /**
     * Brings the app with this package to the front, starting it when it is not running.
     */
    public static void launchApp(String packageName) {
        Context context = LeiaBoxUtils.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Nothing happens when the package is missing or has no launch activity.
        if (intent == null) return;
        // NEW_TASK lets a non-activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }
}
