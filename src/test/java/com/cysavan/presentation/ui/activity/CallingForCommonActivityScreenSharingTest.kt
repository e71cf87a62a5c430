package com.cysavan.presentation.ui.activity

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.presentation.filebrowser.ui.FileReceiveActivity
import com.cysavan.presentation.floatingview.FloatWindowManager
import com.cysavan.presentation.service.FloatVideoWindowService
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSettings

/**
 * The user shares his screen in a one-to-one call; leaving the call screen shows the floating window, and a tap on
 * it brings the call back.
 */
@RunWith(RobolectricTestRunner::class)
class CallingForCommonActivityScreenSharingTest {

    @Test
    fun floatingWindowWhileSharingBringsTheCallBack() {
        val app = RuntimeEnvironment.getApplication()
        ShadowSettings.setCanDrawOverlays(true)
        val call = CallingForCommonActivityWhiteboardTest.callBob(app)
        call.requireViewById<View>(R.id.btn_workbench).performClick()
        Start.follow(app, call, 1)
        call.requireViewById<View>(R.id.btn_screenShare).performClick()
        Start.follow(app, call, 2)
        assertTrue(CallingForActivity.isScreenSharing)
        assertTrue(call.requireViewById<View>(R.id.txt_stop_screensharing).isShown)

        call.requireViewById<View>(R.id.btn_workbench).performClick()
        Start.follow(app, call, 1)
        call.requireViewById<View>(R.id.btn_receiveFile).performClick()
        val files = Start.follow(app, call, 2)
        assertTrue(files.javaClass.name, files is FileReceiveActivity)
        assertTrue(FloatVideoWindowService.isStarted)
        val float = FloatWindowManager.getInstance().floatView
        assertTrue(float.isAttachedToWindow)

        val time = SystemClock.uptimeMillis()
        float.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        float.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        val back = Start.follow(app, files, 2)
        assertTrue(back.javaClass.name, back is CallingForCommonActivity && !back.isFinishing)
        assertFalse(FloatVideoWindowService.isStarted)
    }
}
