/*
 * Runs as a WorkManager job that wakes and unlocks the device, but only while the screen is off.
 */
package com.cysavan.presentation.service

import android.content.Context
import android.os.PowerManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.miriren.common.utils.XLog
import com.cysavan.publiclib.utils.AMUtils

class WakeUpWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object{
        private const val TAG = "WakeUpWorker"
    }

    /**
     * If the screen is already on, the work returns retry, so WorkManager runs it again after
     * backoff. Otherwise AMUtils wakes the device and the work succeeds.
     */
    override fun doWork(): Result {
        XLog.i(TAG, "doWork")
        val systemService = applicationContext.getSystemService(Context.POWER_SERVICE)
        val powerManager = systemService as PowerManager
        if (powerManager.isInteractive) {
            XLog.i(TAG, "doWork 屏幕是亮的！！！")
            return Result.retry()
        }

        AMUtils.wakeUpAndUnlock()
        XLog.i(TAG, "doWork 点亮屏幕！！！")

        return Result.success()
    }

}
