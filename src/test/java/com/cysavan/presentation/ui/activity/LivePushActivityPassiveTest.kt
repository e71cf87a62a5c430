package com.cysavan.presentation.ui.activity

import android.Manifest
import android.view.View
import com.cysavan.mediaengine.livepush.LivePushManager
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.stubs.imcore.ImLive
import com.cysavan.stubs.rtc.RtmpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

/**
 * A colleague asks to watch the user's live stream: the server tells the app, which opens the live push screen and
 * pushes by itself to the address the colleague plays; once the user stops, the colleague finds no stream there.
 */
@RunWith(RobolectricTestRunner::class)
class LivePushActivityPassiveTest {

    @Test
    fun colleaguesRequestStartsAPushUntilTheUserStopsIt() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Drawing over other apps is allowed for the push screen that the app opens by itself.
        ShadowSettings.setCanDrawOverlays(true)
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)

        // Colleague 1002 asks to watch user 1001; the returned address is where the colleague
        // plays the stream.
        val playUrl = ImLive.get().watch("1002", "1001")!!
        val push = Start.follow(app, main, 6)
        assertTrue(push.toString(), push is LivePushActivity)
        assertTrue(LivePushManager.getInstance().isInPush)
        // The app pushes to exactly the address the colleague plays.
        assertEquals(playUrl, LivePushManager.getInstance().rtmpUrlData!!.RtmpURL)
        assertTrue(RtmpServer.play(playUrl)!!.frames > 0)

        push.requireViewById<View>(R.id.tv_push).performClick()
        Start.follow(app, push, 1)
        // Stopping asks for confirmation, and the dialog's confirm button ends the push and closes
        // the screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok_second)!!.performClick()
        Start.follow(app, push, 2)
        assertTrue(push.isDestroyed)
        // A null from play means no stream is left at that address.
        assertNull(RtmpServer.play(playUrl))
    }
}
