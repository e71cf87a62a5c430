/*
 * Creates the shared LeiaBoxEngine singleton during AndroidX App Startup. create() initializes it
 * with the app's external files directory, a brand-and-model string, the OS version and the app
 * version name, then returns that same instance.
 */
package com.drasarex.inspection_module.core

import android.content.Context

import androidx.startup.Initializer

import com.miriren.common.enginer.LeiaBoxEngine
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.ManifestUtils

import java.util.Collections

class LeiBoxEngineInitializer : Initializer<LeiaBoxEngine> {
    /**
     * App启动时需要完成的初始化模块。
     * 如果有依赖的其他模块，则返回 提前包含依赖的模块。
     * 如果没有依赖的模块，则返回 emptyList().
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        // No prerequisites, so this initializer can run first; ToastUtilsInitializer depends on
        // it.
        return Collections.emptyList()
    }

    override fun create(context: Context): LeiaBoxEngine {
        val stringBuffer = StringBuffer()
        // getExternalFilesDir(null) can return null when shared storage is unavailable, and the !!
        // then throws, aborting startup.
        val filePath = context.getExternalFilesDir(null)!!.absolutePath
        // The device string is the brand and the model joined by one space, e.g. brand "A" and
        // model "B1" give "A B1".
        LeiaBoxEngine.getInstance()
            .initialize(
                filePath,
                false,
                stringBuffer.append(DeviceUtil.getDeviceBrand()).append(" ").append(DeviceUtil.getSystemModel())
                    .toString(),
                DeviceUtil.getSystemVersion(),
                ManifestUtils.getVersionName(context)
            )
        return LeiaBoxEngine.getInstance()
    }
}
