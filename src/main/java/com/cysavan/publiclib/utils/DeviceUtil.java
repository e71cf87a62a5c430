package com.cysavan.publiclib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;

import com.cysavan.publiclib.extension.UsbDeviceExtensionsKt;
import com.miriren.common.utils.XLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * A large or bigger screen counts as a pad.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTabletDevice(Context context) {
        return isPad(context);
    }

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(float sp) {
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Shows or hides the status bar of the activity's window.
     */
    public static void switchStatusBar(Activity activity, boolean show) {
        if (show) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * A USB device with a video-class interface is a UVC camera.
     */
    public static boolean isUVC(UsbDevice device) {
        if (device == null) return false;
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) return true;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return true;
            }
        }
        return false;
    }

    public static String usbDeviceName(UsbDevice device) {
        return UsbDeviceExtensionsKt.deviceNameEx(device);
    }

    /**
     * A link is valid when one of this app's activities handles it.
     */
    public static boolean schemeValid(Context context, String url) {
        if (url == null || url.isEmpty()) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(context.getPackageName());
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Puts android.max_aspect into the meta-data copy the package manager returns. The system
     * reads that value only from the manifest; at targetSdkVersion 24 and up activities are
     * resizeable by default and get no maximum aspect ratio, so tall screens are filled anyway.
     */
    public static void setMaxAspect(Context context, String maxAspect) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                info.metaData.putString("android.max_aspect", maxAspect);
            }
        } catch (PackageManager.NameNotFoundException e) {
            XLog.e(TAG, "setMaxAspect: " + e.getMessage());
        }
    }

    /**
     * Turns off the dialog Android 9 and 10 show for apps that reach hidden APIs.
     */
    public static void closeAndroid10Dialog() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThread.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object thread = currentActivityThread.invoke(null);
            Field warningShown = activityThread.getDeclaredField("mHiddenApiWarningShown");
            warningShown.setAccessible(true);
            warningShown.setBoolean(thread, true);
        } catch (Throwable e) {
            XLog.e(TAG, "closeAndroid10Dialog: " + e.getMessage());
        }
    }
}
