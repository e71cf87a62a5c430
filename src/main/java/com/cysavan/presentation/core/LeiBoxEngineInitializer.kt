/*
 * Initializes the LeiaBoxEngine singleton at startup and returns that same instance. It passes the
 * external files path, a "brand model" device string, the system version and the manifest version
 * name. With no dependencies, it is the first link in the crash, toast and Umeng chain.
 */
package com.cysavan.presentation.core

import android.content.Context
import androidx.startup.Initializer
import com.miriren.common.enginer.LeiaBoxEngine
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.ManifestUtils

class LeiBoxEngineInitializer : Initializer<LeiaBoxEngine> {
    override fun create(context: Context): LeiaBoxEngine {
        LeiaBoxEngine.getInstance().run {
            initialize(
                context.getExternalFilesDir(null)!!.absolutePath, false, StringBuffer()
                    .append(DeviceUtil.getDeviceBrand())
                    .append(" ")
                    .append(DeviceUtil.getSystemModel())
                    .toString(), DeviceUtil.getSystemVersion(),
                ManifestUtils.getVersionName(context)
            )
        }
        return LeiaBoxEngine.getInstance()
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
