/*
 * Switches the call's camera when run: with many cameras it opens the fragment's device dialog,
 * otherwise it reverses the camera and updates the toggle button's icon. The front/back flag is
 * kept on CallingForActivity, so the fragment must be attached when this runs.
 */
package com.cysavan.presentation.ui.fragment

import com.cysavan.miriren.R
import com.cysavan.mediaengine.engines.HiPlugin
import com.cysavan.presentation.ui.activity.CallingForActivity
import com.cysavan.presentation.ui.widget.HiAlphaImageTextButton

internal class RevertCameraRunnable(
    private val fragment: CallingVideoForCommonFragment,
    private val isGlassesCameraAvailable: Boolean,
    private val isPhoneCameraAvailable: Boolean
) : Runnable {

    override fun run() {

        // With more than two cameras the user picks a device instead of a simple front/back toggle
        if (HiPlugin.getInstance().cameraList.size > 2
            && (isGlassesCameraAvailable || isPhoneCameraAvailable)
        ) {
            // With three cameras but neither availability flag true, this branch is skipped and
            // the plain toggle runs.
            fragment.showDeviceDialog()
            return
        }

        // Reverses at the activity's mQualityLevel, then inverts isFrontCamera; the icon below is
        // chosen from the inverted value.
        fragment.viewModel.reverseCamera((fragment.requireActivity() as CallingForActivity).mQualityLevel)
        (fragment.requireActivity() as CallingForActivity).isFrontCamera = !(fragment.requireActivity() as CallingForActivity).isFrontCamera
        if ((fragment.requireActivity() as CallingForActivity).isFrontCamera) {
            fragment.view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                    .setImageResource(R.drawable.icon_camera_front)
        } else {
            fragment.view!!.findViewById<HiAlphaImageTextButton>(R.id.btn_reverse_camera)
                    .setImageResource(R.drawable.icon_camera_revert)
        }
    }

}
