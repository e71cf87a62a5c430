/*
 * Stand-in for the device's package installer: the system screen that asks the user to install a package handed to it
 * (ACTION_VIEW of an APK). install() puts it on the device, with the device's type of .apk files; the screen is opened
 * on the package's address.
 */
package com.cysavan.stubs.device;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.MimeTypeMap;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * An empty screen: unlike Android's installer, it neither asks nor installs anything.
 */
public class PackageInstallerActivity extends Activity {
    private static final String APK = "application/vnd.android.package-archive";

    public static void install(Context context) {
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", APK);
        ComponentName name = new ComponentName("com.android.packageinstaller", PackageInstallerActivity.class.getName());
        ShadowPackageManager packages = Shadows.shadowOf(context.getPackageManager());
        packages.addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataScheme("file");
        try {
            filter.addDataType(APK);
            packages.addIntentFilterForActivity(name, filter);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
    }
}
