/*
 * Signs in, opens the AR record list from the workbench tab, creates a record, names it on
 * closing, and checks the list and detail screens. Each Start.follow call runs the looper and
 * timers for the given seconds, launching or finishing screens as the app asks, and returns the
 * screen then in front.
 */
package com.cysavan.presentation.ui.activity

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * AR records in the workbench: a new record films the scene with the back camera while SLAM tracks it; closing it
 * asks for a name, and the named record is listed and opens in its detail with the scene's pictures.
 */
@RunWith(RobolectricTestRunner::class)
class ARActivityTest {

    @Test
    fun workbenchRecordsAndListsANamedScene() {
        val app = RuntimeEnvironment.getApplication()
        // The camera permission is granted before the app starts, since the AR screen films with
        // the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        main.requireViewById<View>(R.id.rbtn_main_workbench_tab).performClick()
        Start.follow(app, main, 2).requireViewById<View>(R.id.ar_record).performClick()
        val records = Start.follow(app, main, 2)
        assertTrue(records.toString(), records is ARListActivity)

        records.requireViewById<View>(R.id.img_create).performClick()
        // For ten seconds the looper and timers run, so the AR screen's camera and SLAM work goes
        // on before the record is closed.
        val ar = Start.follow(app, records, 10)
        assertTrue(ar.toString(), ar is ARActivity)
        ar.requireViewById<View>(R.id.btn_slam_close).performClick()
        // Closing the AR screen shows a rename dialog, read as the latest one. The name typed here
        // is what the list item and the detail title are checked against.
        val rename = ShadowDialog.getLatestDialog()
        rename.requireViewById<EditText>(R.id.ed_name).setText("PumpRoom")
        rename.requireViewById<View>(R.id.btn_confirm).performClick()
        // Confirming finishes the AR screen, and follow destroys it and restarts the screen below.
        // The same records instance must therefore come back to the front.
        assertTrue(Start.follow(app, ar, 3) === records)

        val list = records.requireViewById<RecyclerView>(R.id.rv_ar_list)
        val item = list.getChildAt(0)
        assertEquals("PumpRoom", item.requireViewById<TextView>(R.id.tv_ar_name).text.toString())
        // The tap is sent as DOWN and then UP 50 ms later at the first item's centre, in the
        // list's own coordinates, so it goes through the RecyclerView's touch dispatch.
        val time = SystemClock.uptimeMillis()
        val x = item.left + item.width / 2f
        val y = item.top + item.height / 2f
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        val detail = Start.follow(app, records, 2)
        assertTrue(detail.toString(), detail is ARDetailActivity)
        assertEquals("PumpRoom", detail.requireViewById<TextView>(R.id.tvToolbarTitle).text.toString())
        // The detail screen must list at least one picture of the scene.
        assertTrue(detail.requireViewById<RecyclerView>(R.id.rv_img).adapter!!.itemCount > 0)
    }
}
