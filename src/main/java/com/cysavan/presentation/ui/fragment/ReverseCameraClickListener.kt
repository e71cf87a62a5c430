/*
 * Click handler for the reverse-camera button of a conference video fragment. It first reschedules
 * hiding of the floating controls, then reads two device settings in parallel inside a
 * main-dispatcher coroutine. Depending on those settings and the camera count, it either opens a
 * device chooser or flips between front and back camera.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import com.cysavan.miriren.R
import com.cysavan.mediaengine.engines.HiPlugin
import com.cysavan.presentation.ui.activity.CallingForActivity
import com.cysavan.presentation.ui.widget.HiAlphaImageTextButton
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.LeiaBoxUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 翻转摄像头的点击监听器
 */
class ReverseCameraClickListener(private val fragment: CallingVideoForConferenceFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.scheduleHideFloatCtrlView()
        CoroutineScope(Dispatchers.Main).launch {
            // Both settings reads start at once, so awaiting them one after the other only waits
            // as long as the slower read.
            val smartDevice = async { SettingShared.isEnableSmartDevice(LeiaBoxUtils.getContext()) }
            val usbDevice = async { SettingShared.isEnableUSBCamera(LeiaBoxUtils.getContext()) }
            val enableSmartDevice = smartDevice.await()
            val enableUSBDevice = usbDevice.await()
            // The fragment may have been detached while awaiting, and requireActivity or
            // requireView would throw then.
            if (!fragment.isAdded || fragment.view == null) return@launch
            (fragment.requireActivity() as CallingForActivity).runOnUiThread {
                val camera = HiPlugin.getInstance()
                // With more than two cameras and either smart or USB device enabled, a chooser is
                // shown instead of a flip.
                if (camera.cameraList.size > 2 && (enableSmartDevice || enableUSBDevice)) {
                    fragment.showDeviceDialog()
                } else {
                    fragment.viewModel.reverseCamera((fragment.requireActivity() as CallingForActivity).mQualityLevel)
                    (fragment.requireActivity() as CallingForActivity).isFrontCamera = !(fragment.requireActivity() as CallingForActivity).isFrontCamera
                    if ((fragment.requireActivity() as CallingForActivity).isFrontCamera){
                        fragment.requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera).setImageResource(R.drawable.icon_camera_front)
                    } else {
                        fragment.requireView().findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera).setImageResource(R.drawable.icon_camera_revert)
                    }
                }
            }

        }
    }
}
