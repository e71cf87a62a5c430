package com.cysavan.presentation.ui.activity

import android.os.SystemClock
import android.view.MotionEvent
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.presentation.floatingview.FloatWindowManager
import com.cysavan.presentation.service.FloatVideoWindowService
import android.view.View
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSettings

/**
 * The user shares his screen from the workbench of a one-to-one call; while the call screen is covered (by the
 * system's consent to capture the screen) the floating window shows, and a tap on it brings the call back.
 */
@RunWith(RobolectricTestRunner::class)
class CallingForCommonActivityScreenSharingTest {

    @Test
    fun floatingWindowWhileSharingBringsTheCallBack() {
        val app = RuntimeEnvironment.getApplication()
        // The floating window is drawn over other apps, so the overlay permission is granted
        // before the call starts.
        ShadowSettings.setCanDrawOverlays(true)
        val call = CallingForCommonActivityWhiteboardTest.callBob(app)
        call.requireViewById<View>(R.id.btn_workbench).performClick()
        Start.follow(app, call, 1)
        call.requireViewById<View>(R.id.btn_screenShare).performClick()
        val cover = Start.follow(app, call, 2)
        // While sharing, another activity covers the call screen; its class name is the failure
        // message.
        assertTrue(cover.javaClass.name, cover !== call && CallingForActivity.isScreenSharing)
        assertTrue(FloatVideoWindowService.isStarted)
        val float = FloatWindowManager.getInstance().floatView
        assertTrue(float.isAttachedToWindow)

        // Down and up at the same point, 50 ms apart, make a tap rather than a drag.
        val time = SystemClock.uptimeMillis()
        float.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        float.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        // The tap brings back the same call activity, not a new one, still running and still
        // showing the stop-sharing control.
        assertSame(call, Start.follow(app, cover, 2))
        assertFalse(call.isFinishing)
        assertTrue(call.requireViewById<View>(R.id.txt_stop_screensharing).isShown)
    }
}
