package com.cysavan.presentation.ui.activity

import android.Manifest
import android.view.View
import android.widget.TextView
import com.cysavan.mediaengine.livepush.LivePushManager
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.stubs.imcore.ImLive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The workbench opens the live push screen, which gets a push address from the server and goes live on the RTMP
 * server when the user starts pushing; leaving the screen stops the push, tells the server and closes the camera
 * and the screen.
 */
@RunWith(RobolectricTestRunner::class)
class LivePushActivityTest {

    @Test
    fun workbenchStartsAndStopsALivePush() {
        val app = RuntimeEnvironment.getApplication()
        // Only the camera is granted here.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        main.requireViewById<View>(R.id.rbtn_main_workbench_tab).performClick()
        Start.follow(app, main, 2).requireViewById<View>(R.id.livePusher).performClick()
        val push = Start.follow(app, main, 3)
        assertTrue(push.toString(), push is LivePushActivity)
        val url = LivePushManager.getInstance().rtmpUrlData!!.RtmpURL
        // The push address comes from the server and points at the local RTMP server, under live/.
        assertTrue(url, url.startsWith("rtmp://127.0.0.1/live/"))

        push.requireViewById<View>(R.id.tv_push).performClick()
        Start.follow(app, push, 6)
        // The report to the server has to succeed as well as the push running.
        assertTrue(LivePushManager.getInstance().isInPush && LivePushManager.getInstance().report())
        assertEquals("Stop live", push.requireViewById<TextView>(R.id.tv_push).text.toString())
        // The stream ID is what the server's live state is looked up by.
        val stream = LivePushManager.getInstance().rtmpUrlData!!.StreamID
        assertTrue(ImLive.get().isLive(stream))

        // Leaving through the exit button must return to the main screen and stop the push.
        push.requireViewById<View>(R.id.img_exit).performClick()
        assertTrue(Start.follow(app, push, 3) is MainActivity)
        assertTrue(push.isDestroyed && !LivePushManager.getInstance().isInPush)
        // The server is told of the stop, so the stream no longer counts as live.
        assertFalse(ImLive.get().isLive(stream))
    }
}
