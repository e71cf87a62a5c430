/*
 * Initializes MMKV and then ToastUtils with a ToastAliPayStyle at app startup, returning the Toast
 * that ToastUtils holds. Its dependency list makes App Startup run LeiBoxEngineInitializer first.
 */
package com.drasarex.inspection_module.core

import android.app.Application
import android.content.Context
import android.widget.Toast

import androidx.startup.Initializer

import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.toast.style.ToastAliPayStyle
import com.tencent.mmkv.MMKV

/**
 * 初始化toast
 */
class ToastUtilsInitializer : Initializer<Toast> {
    private val TAG = ToastUtilsInitializer::class.java.simpleName
    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        // 依赖引擎初始化先完成
        return mutableListOf(LeiBoxEngineInitializer::class.java)
    }

    override fun create(context: Context): Toast {
        MMKV.initialize(context)
        // The cast relies on App Startup passing the application context; any other Context type
        // throws ClassCastException.
        ToastUtils.init(context as Application, ToastAliPayStyle())
        return ToastUtils.getToast()
    }
}
