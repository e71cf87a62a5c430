/*
 * Starts a recording once an inspect record is emitted. It tags the record with the current topic,
 * publishes it in Constants.CURRENT_RECORD, marks it started, locks screen rotation and begins
 * video capture. It then shows the left capture tip and schedules HideCameraTipsRunnable to hide
 * it five seconds later.
 */
package com.drasarex.inspection_module.ui.activity

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Observer
import com.drasarex.inspection_module.bean.InspectRecord
import com.drasarex.inspection_module.core.Constants
import com.drasarex.inspection_module.databinding.ActivityInspectionBinding
import com.drasarex.inspection_module.utils.RecordUtil
import com.drasarex.inspection_module.utils.SensorUtil

class RecordStartObserver(val activity: InspectionMainActivity) : Observer<InspectRecord?> {
    override fun onChanged(t: InspectRecord?) {
        activity.inspectRecord = t
        // A null t skips the topic assignment, but startRecord, takeVideo and newRecord still run.
        activity.inspectRecord?.topicId = Constants.CURRENT_TOPIC.id
        Constants.CURRENT_RECORD = activity.inspectRecord
        activity.inspectRecord = RecordUtil.startRecord(activity.inspectRecord)
        SensorUtil.closeScreenOrientation(activity)
        activity.takeVideo()
        RecordUtil.newRecord(activity.inspectRecord)
        activity.getViewBinding<ActivityInspectionBinding>().cameraCaptureTipsLeft.setVisibility(View.VISIBLE)
        // Looper.myLooper() is force-unwrapped, so this needs a thread with a looper. LiveData
        // delivers onChanged on the main thread.
        val hideCameraTipsHandler = Handler(Looper.myLooper()!!)
        hideCameraTipsHandler.postDelayed(HideCameraTipsRunnable(this), 5000)
    }


}
