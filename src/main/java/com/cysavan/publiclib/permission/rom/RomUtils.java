/*
 * Each check accepts the device when either the lower-cased Build.MANUFACTURER contains the
 * vendor's name or a vendor-specific system property has a non-empty value.
 */
package com.cysavan.publiclib.permission.rom;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the vendor system the app runs on, from the build's manufacturer and the vendor's system
 * properties.
 */
public class RomUtils {

    public static boolean checkIsHuaweiRom() {
        return Build.MANUFACTURER.toLowerCase().contains("huawei")
                || !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    public static boolean checkIsMiuiRom() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))
                || Build.MANUFACTURER.toLowerCase().contains("xiaomi");
    }

    public static boolean checkIsOppoRom() {
        return Build.MANUFACTURER.toLowerCase().contains("oppo")
                || !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"));
    }

    /**
     * android.os.SystemProperties is hidden from the public SDK, so its get(String) is reached
     * through reflection; any failure returns null, which TextUtils.isEmpty treats as not set.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
