/*
 * Helpers for the background white-list; here it only reads the app's label from the package
 * manager.
 */
package com.cysavan.keeplive.whitelist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class WhiteList {

    private WhiteList() {
    }

    /**
     * The app's label as the launcher shows it.
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // The label is a CharSequence; toString() drops any styling.
        return packageManager.getApplicationLabel(applicationInfo).toString();
    }
}
