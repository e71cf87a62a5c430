/*
 * Runs the same video-call script once for each media type 1, 2 and 3, set on the ImCore stub
 * before each call. Each round places a call with Navigator and answers it, then joins a remote
 * peer in the session's room. It turns on the local camera, has the peer send a frame, and checks
 * that the grid grows from one tile to two. Each round ends with the peer leaving and a local
 * hang-up, which must return to MainActivity, the screen the next round's call is placed from.
 */
package com.cysavan.presentation.ui.fragment

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.presentation.ui.activity.CallingForCommonActivity
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.activity.LoginActivity
import com.cysavan.presentation.ui.activity.LoginActivityTest
import com.cysavan.presentation.ui.activity.MainActivity
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.stubs.imcore.ImCall
import com.cysavan.stubs.imcore.ImCore
import com.cysavan.stubs.rtc.RemotePeer
import com.cysavan.stubs.rtc.RtcServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A one-to-one video call to a colleague, on each media engine the company may use (Agora, HisRtc,
 * LeiaRtc): the colleague's engine sees the user join the channel, and the user's camera, switched on, shows in the
 * video grid; so does the colleague's, once he switches it on and his frames come.
 */
@RunWith(RobolectricTestRunner::class)
class CallingVideoForCommonFragmentTest {

    @Test
    fun videoCallOnEachMediaEngine() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        for (mediaType in listOf(1, 2, 3)) {
            ImCore.get().setMediaType(mediaType)
            Navigator.navigationMakingCall(main, arrayListOf("1002"))
            val call = Start.follow(app, main, 3)
            // The type check alone would pass for a screen already closing, so isFinishing is
            // checked too.
            assertTrue(call.javaClass.name, call is CallingForCommonActivity && !call.isFinishing)
            assertTrue(ImCall.get().answer("1002"))
            Start.follow(app, call, 3)
            val bob = RemotePeer.join(LeiaBoxUtils.getCallManager().curCallSession.roomId, 1002)
            Start.follow(app, call, 3)
            // The peer's engine must have seen the local side join as 1001 before the camera step.
            assertTrue("media type $mediaType: ${bob.events}", "user joined 1001" in bob.events)

            call.requireViewById<View>(R.id.btn_opencamera).performClick()
            Start.follow(app, call, 3)
            // Turning the camera on must not end the call on any media type.
            assertTrue("media type $mediaType", !call.isFinishing)
            val grid = call.requireViewById<RecyclerView>(R.id.recycler_video)
            // At this point the single tile is the local camera.
            assertEquals(1, grid.adapter!!.itemCount)

            // The remote side's camera is marked on through ImCall before its frame is sent.
            assertTrue(ImCall.get().switchCamera("1002", true))
            // 320*240*3/2 gives 115,200 zero bytes, the size of a 4:2:0 YUV frame at 320 by 240.
            RtcServer.get().sendVideoFrame(bob, ByteArray(320 * 240 * 3 / 2), 320, 240, 0)
            Start.follow(app, call, 3)
            assertEquals("media type $mediaType", 2, grid.adapter!!.itemCount)
            assertTrue("media type $mediaType", "Bob Li" in Start.texts(grid))

            // The peer leaves and the local side hangs up, closing this round before the next
            // media type.
            bob.leave()
            call.requireViewById<View>(R.id.btn_hangup).performClick()
            assertTrue(Start.follow(app, call, 3) is MainActivity)
        }
    }
}
