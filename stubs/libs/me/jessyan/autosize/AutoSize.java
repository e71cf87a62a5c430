// Stand-in for AndroidAutoSize's AutoSize (me.jessyan.autosize), which no registry serves: applies
// the design width to an activity's and the application's resources.
package me.jessyan.autosize;

import android.app.Activity;

import me.jessyan.autosize.internal.CancelAdapt;

public class AutoSize {

    public static void autoConvertDensityOfGlobal(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (activity instanceof CancelAdapt || config.getExternalAdaptManager().isCancelAdapt(activity.getClass())) {
            return;
        }
        if (config.getOnAdaptListener() != null) config.getOnAdaptListener().onAdaptBefore(activity, activity);
        AutoSizeCompat.autoConvertDensity(activity.getResources(), config.getDesignWidthInDp(), true);
        AutoSizeCompat.autoConvertDensity(activity.getApplication().getResources(), config.getDesignWidthInDp(), true);
        if (config.getOnAdaptListener() != null) config.getOnAdaptListener().onAdaptAfter(activity, activity);
    }
}
