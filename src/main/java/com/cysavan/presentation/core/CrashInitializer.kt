/*
 * Captures Java crashes, native crashes and ANRs with xCrash during androidx.startup, writing
 * reports to the logs directory from the setting manager. It lists the engine initializer as a
 * dependency, so androidx.startup runs that one first.
 */
package com.cysavan.presentation.core

import android.content.Context
import androidx.startup.Initializer
import com.miriren.common.utils.XLog
import com.cysavan.publiclib.utils.LeiaBoxUtils
import java.io.File
import xcrash.XCrash

class CrashInitializer : Initializer<Int> {

    private val TAG =  "CrashInitializer"
    override fun create(context: Context): Int {
        XLog.i(TAG, "create")
        val settingManager = LeiaBoxUtils.getSettingManager()
        val logsDir = settingManager.logsDir
        val file = File(logsDir)
        // The directory is created before it is handed to xCrash as its log directory.
        if (!file.exists()) {
            file.mkdirs()
        }
        // Returns xCrash's init result code. Each report type keeps at most ten files and is
        // rethrown after logging.
        return XCrash.init(context,
            XCrash.InitParameters()
                .setAppVersion(
                    "5.5.4-release")
                .setJavaRethrow(true)
                .setJavaLogCountMax(10)
                .setJavaDumpAllThreadsWhiteList(arrayOf("^main\$", "^Binder:.*", ".*Finalizer.*"))
                .setJavaDumpAllThreadsCountMax(10)
                .setNativeRethrow(true)
                .setNativeLogCountMax(10)
                .setNativeDumpAllThreadsCountMax(10)
                .setAnrRethrow(true)
                .setAnrLogCountMax(10)
                .setLogDir(logsDir)
                .setLogFileMaintainDelayMs(1000)
        )
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> =
        mutableListOf(LeiBoxEngineInitializer::class.java)
}
