/*
 * Keeps the camera, mic and speaker buttons in step with the activity's on/off flags.
 * initButtonStateView first reloads the camera and mic flags from stored settings. It then posts
 * ButtonStateRunnable to the UI thread, which reads all three flags and picks each button's
 * drawable. The speaker flag is not reloaded here, so it keeps whatever value the activity already
 * holds.
 */
package com.cysavan.presentation.ui.activity

import android.view.View

import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.HiAlphaImageButton

private class ButtonStateRunnable(private val activity: CallingActivity) :
    Runnable {

    override fun run() {
        // The reverse-camera button is shown only while the camera is on.
        if (activity.isCameraOpen) {
            activity.findViewById<HiAlphaImageButton>(R.id.btn_opencamera)
                .setBackgroundResource(R.drawable.icon_camera_on)
            activity.findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility =
                View.VISIBLE
            // Stores the reverse-camera button's visibility as a tag under visible_flag, so the
            // tag always matches the visibility just set.
            activity.findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera)
                .setTag(R.id.visible_flag, true)
        } else {
            activity.findViewById<HiAlphaImageButton>(R.id.btn_opencamera)
                .setBackgroundResource(R.drawable.icon_camera_off)
            activity.findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera).visibility =
                View.GONE
            activity.findViewById<HiAlphaImageButton>(R.id.btn_reverse_camera)
                .setTag(R.id.visible_flag, false)
        }
        if (activity.isMicOpen) {
            activity.findViewById<HiAlphaImageButton>(R.id.btn_mic)
                .setBackgroundResource(R.drawable.btn_microphone)
        } else {
            activity.findViewById<HiAlphaImageButton>(R.id.btn_mic)
                .setBackgroundResource(R.drawable.btn_microphone_off)
        }

        if (activity.isSpeakerOpen) {
            activity.findViewById<HiAlphaImageButton>(R.id.btn_speaker)
                .setBackgroundResource(R.drawable.btn_speaker)
        } else {
            activity.findViewById<HiAlphaImageButton>(R.id.btn_speaker)
                .setBackgroundResource(R.drawable.btn_speaker_off)
        }
    }
}

/**
 * Reads the stored camera and mic settings into the activity's flags, then posts the button sync
 * to the UI thread.
 */
internal fun initButtonStateView(activity: CallingActivity) {
    activity.isCameraOpen = activity.isCameraEnabled()
    activity.isMicOpen = activity.isMicEnabled()
    // Posting after both assignments means run reads the fresh flags.
    activity.runOnUiThread(ButtonStateRunnable(activity))
}
