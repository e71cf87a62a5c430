/*
 * Builds an ordered list of intents that open system or device-maker settings screens where the
 * user can exempt the app from battery optimization, auto-start limits or background cleanup. Each
 * intent is wrapped with an integer code in a WhiteListIntentWrapper, and no two entries share a
 * code. Only two entries are conditional: the standard battery-optimization request and one
 * launcher intent. Every other entry is added whether or not its target exists on the device, so
 * any check that an intent resolves is left to whoever consumes the list.
 */
package com.cysavan.keeplive.whitelist.impl;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.cysavan.keeplive.KeepLive;
import com.cysavan.keeplive.whitelist.IWhiteListProvider;
import com.cysavan.keeplive.whitelist.WhiteList;
import com.cysavan.keeplive.whitelist.WhiteListIntentWrapper;

import java.util.ArrayList;
import java.util.List;

public class DefaultWhiteListProvider implements IWhiteListProvider {

    /**
     * Builds a new list on each call; entries appear in the order they are added, which is not the
     * numeric order of their codes.
     */
    @SuppressLint("BatteryLife")
    @Override
    public List<WhiteListIntentWrapper> getWhiteList(Application app) {
        List<WhiteListIntentWrapper> list = new ArrayList<>();

        // The exemption check and request run only on API level 24 (N) or later; on older devices
        // the list starts with the device-maker entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
            // Skipped when the app is already exempt, so no request is offered for a permission
            // already granted.
            if (!pm.isIgnoringBatteryOptimizations(app.getPackageName())) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The request action takes the target package as a package: URI in the intent
                // data.
                intent.setData(Uri.parse("package:" + app.getPackageName()));
                list.add(new WhiteListIntentWrapper(intent, 98));
            }
        }

        // 华为启动管理
        Intent huawei = new Intent();
        huawei.setAction("huawei.intent.action.HSM_BOOTAPP_MANAGER");
        list.add(new WhiteListIntentWrapper(huawei, 99));

        // A fresh Intent is created rather than changing the old one, because the first wrapper
        // still holds that object and editing it would alter the entry already added.
        huawei = new Intent();
        huawei.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        list.add(new WhiteListIntentWrapper(huawei, 100));

        // 小米自启动
        Intent xiaomi = new Intent();
        xiaomi.setAction("miui.intent.action.OP_AUTO_START");
        xiaomi.addCategory(Intent.CATEGORY_DEFAULT);
        list.add(new WhiteListIntentWrapper(xiaomi, 101));

        Intent xiaomi2 = new Intent();
        xiaomi2.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
        xiaomi2.putExtra("package_name", app.getPackageName());
        // The label is looked up through KeepLive.getApplication(), not through the app parameter.
        xiaomi2.putExtra("package_label", WhiteList.getApplicationName(KeepLive.getApplication()));
        list.add(new WhiteListIntentWrapper(xiaomi2, 102));

        //三星

        Intent samsung05 = app.getPackageManager().getLaunchIntentForPackage("com.samsung.android.sm");
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity, so this entry appears only on devices where it resolves.
        if (samsung05 != null) {
            list.add(new WhiteListIntentWrapper(samsung05, 103));
        }

        //三星 大陆版本

        Intent samsung08 = new Intent();
        // Code 107 sits between 103 and 104 in list order; codes identify entries, not their
        // positions.
        samsung08.setComponent(new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.battery.BatteryActivity"));
        list.add(new WhiteListIntentWrapper(samsung08, 107));

        //魅族

        Intent meizu01 = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        meizu01.addCategory(Intent.CATEGORY_DEFAULT);
        meizu01.putExtra("packageName", app.getPackageName());
        list.add(new WhiteListIntentWrapper(meizu01, 104));

        Intent meizu02 = new Intent();
        meizu02.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity"));
        list.add(new WhiteListIntentWrapper(meizu02, 105));

        //ColorOS

        Intent color = new Intent();
        color.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
        list.add(new WhiteListIntentWrapper(color, 106));

        //ColorOS

        Intent color2 = new Intent();
        // Same activity path as the previous entry under a different package name; each is its own
        // entry with its own code.
        color2.setComponent(new ComponentName("com.color.safecenter", "com.color.safecenter.permission.startup.StartupAppListActivity"));
        list.add(new WhiteListIntentWrapper(color2, 108));

        //vivo

        Intent vivo = new Intent();
        vivo.setComponent(new ComponentName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity"));
        list.add(new WhiteListIntentWrapper(vivo, 109));

        //金立

        Intent gionee = new Intent();
        gionee.setComponent(new ComponentName("com.gionee.softmanager", "com.gionee.softmanager.MainActivity"));
        list.add(new WhiteListIntentWrapper(gionee, 110));

        //乐视

        Intent letvIntent = new Intent();
        letvIntent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
        list.add(new WhiteListIntentWrapper(letvIntent, 111));

        // Again a new Intent, so the entry with code 111 keeps its own component.
        letvIntent = new Intent();
        letvIntent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity"));
        list.add(new WhiteListIntentWrapper(letvIntent, 112));

        //酷派

        Intent coolpadIntent = new Intent();
        coolpadIntent.setComponent(new ComponentName("com.yulong.android.security", "com.yulong.android.seccenter.tabbarmain"));
        list.add(new WhiteListIntentWrapper(coolpadIntent, 113));

        //联想

        Intent lenovoIntent = new Intent();
        lenovoIntent.setComponent(new ComponentName("com.lenovo.security", "com.lenovo.security.purebackground.PureBackgroundActivity"));
        list.add(new WhiteListIntentWrapper(lenovoIntent, 114));

        Intent lenovoIntent2 = new Intent();
        lenovoIntent2.setComponent(new ComponentName("com.lenovo.powersetting", "com.lenovo.powersetting.ui.Settings$HighPowerApplicationsActivity"));
        list.add(new WhiteListIntentWrapper(lenovoIntent2, 115));

        //中兴

        Intent zteIntent = new Intent();
        zteIntent.setComponent(new ComponentName("com.zte.heartyservice", "com.zte.heartyservice.autorun.AppAutoRunManager"));
        list.add(new WhiteListIntentWrapper(zteIntent, 116));

        //中兴

        Intent zteIntent2 = new Intent();
        zteIntent2.setComponent(new ComponentName("com.zte.heartyservice", "com.zte.heartyservice.setting.ClearAppSettingsActivity"));
        list.add(new WhiteListIntentWrapper(zteIntent2, 117));
        // Eighteen entries are always added, so the list holds 18 to 20 items: 18 with neither
        // conditional entry, 20 when both are present.
        return list;
    }
}
