/*
 * Hides the left camera-capture tip five seconds after RecordStartObserver showed it, reaching the
 * activity through that observer.
 */
package com.drasarex.inspection_module.ui.activity

import android.view.View
import com.drasarex.inspection_module.databinding.ActivityInspectionBinding

class HideCameraTipsRunnable(private val observer: RecordStartObserver) : Runnable {
    override fun run() {
        observer.activity.getViewBinding<ActivityInspectionBinding>().cameraCaptureTipsLeft.visibility =
            View.GONE
    }

}
