/*
 * Handles clicks on the calling video view. It restarts the hide timer for the floating controls,
 * then reads the smart-device and USB-camera settings in a main-dispatcher coroutine and hands
 * both flags to a DeviceStateRunnable run on the hosting CallingForActivity.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.presentation.ui.activity.CallingForActivity
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CallingVideoClickListener(private val fragment: CallingVideoForCommonFragment) :
    View.OnClickListener {

    override fun onClick(view: View) {
        fragment.scheduleHideFloatCtrlView()

        // Both async children inherit Dispatchers.Main, so the two settings reads still run on the
        // main thread; each await only collects its result.
        CoroutineScope(Dispatchers.Main).launch {
            // 利用协程库的并发功能
            val smartDeviceAsync =
                async { SettingShared.isEnableSmartDevice(LeiaBoxUtils.getContext()) }
            val usbCameraAsync =
                async { SettingShared.isEnableUSBCamera(LeiaBoxUtils.getContext()) }

            val isSmartDevice =
                smartDeviceAsync.await()
            val isUSBCamera =
                usbCameraAsync.await()

            (fragment.requireActivity() as CallingForActivity)
                .runOnUiThread(
                    CallingVideoForCommonFragment.DeviceStateRunnable(
                        isSmartDevice,
                        isUSBCamera
                    )
                )
        }
    }
}
