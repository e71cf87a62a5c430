/*
 * Initializes MMKV and the toast utility with its style, then returns the toast. It depends on the
 * crash initializer, so crash capture is active first.
 */
package com.cysavan.presentation.core

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.startup.Initializer
import com.miriren.common.utils.XLog
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.toast.style.ToastAliPayStyle
import com.tencent.mmkv.MMKV

class ToastUtilsInitializer : Initializer<Toast> {
    private val TAG = "ToastUtilsInitializer"

    override fun dependencies(): MutableList<Class<out Initializer<*>>> = mutableListOf(CrashInitializer::class.java)

    override fun create(context: Context): Toast {
        XLog.i(TAG, "create")
        MMKV.initialize(context)
        // The cast requires the startup context to be the Application; any other Context throws
        // here.
        ToastUtils.init(context as Application, ToastAliPayStyle())
        return ToastUtils.getToast()
    }
}
