/*
 * Handles a camera button click by reading the smart device and USB camera settings concurrently
 * on the IO dispatcher. It then switches to the UI thread and either shows the device dialog or
 * reverses the camera.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import com.cysavan.mediaengine.engines.HiPlugin
import com.cysavan.mediaengine.livepush.LivePushManager
import com.cysavan.publiclib.storage.SettingShared
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class LivePushClickListener(private val activity: LivePushActivity) : View.OnClickListener {


    override fun onClick(v: View?) {
        activity.launch(Dispatchers.IO) {
            val smartAWAIT = async {
                SettingShared.isEnableSmartDevice(activity.applicationContext)
            }
            val usbAWait = async {
                SettingShared.isEnableUSBCamera(activity.applicationContext)
            }
            val isSmart = smartAWAIT.await()
            val isUsb = usbAWait.await()

            activity.runOnUiThread {
                val hiPlugin = HiPlugin.getInstance()
                // The dialog opens only when HiPlugin lists more than two cameras and at least one
                // setting is on. For example, three cameras with USB enabled shows it, while two
                // cameras reverse instead.
                if (hiPlugin.cameraList.size > 2 && (isSmart || isUsb)) {
                    activity.showDeviceDialog()
                } else {
                    LivePushManager.getInstance().reverseCamera(1)
                }
            }
        }
    }
}
