/*
 * A single shared observer that saves each non-null emitted record through
 * RecordUtil.updateRecord, after setting isEndTimeUpdate. Null emissions are ignored.
 */
package com.drasarex.inspection_module.ui.activity

import androidx.lifecycle.Observer
import com.drasarex.inspection_module.bean.InspectRecord
import com.drasarex.inspection_module.utils.RecordUtil

object RecordUpdateObserver : Observer<InspectRecord?> {
    override fun onChanged(t: InspectRecord?) {
        if (t != null) {
            t.isEndTimeUpdate = true
            RecordUtil.updateRecord(t)
        }
    }

}
