/*
 * Creates the SoundPlayUtil singleton from the startup context so it exists once the app starts;
 * nothing has to run before it.
 */
package com.cysavan.presentation.core

import android.content.Context
import androidx.startup.Initializer
import com.miriren.common.utils.XLog
import com.cysavan.publiclib.utils.SoundPlayUtil

class SoundUtilsInitializer : Initializer<SoundPlayUtil> {

    private val TAG = "SoundUtilsInitializer"

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    override fun create(context: Context): SoundPlayUtil {
        XLog.i(TAG, "create")
        return SoundPlayUtil.getInstance(context)
    }

}
