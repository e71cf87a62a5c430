/*
 * Grants camera and audio, signs in, and has the ImCall stub ring the user from 1002. Answering on
 * ComingCallForCommonActivity must lead to CallingForCommonActivity. A RemotePeer then joins the
 * current session's room as 1002 and records whether user 1001 joined. Finally the stub's quit
 * from 1002 must leave no call screen counted by AppManager.
 */
package com.cysavan.presentation.ui.activity

import android.Manifest
import android.view.View
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.stubs.imcore.ImCall
import com.cysavan.stubs.rtc.RemotePeer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A colleague calls the user: the call rings on the incoming-call screen; answered, it opens the call screen in the
 * colleague's channel, and ends when he hangs up.
 */
@RunWith(RobolectricTestRunner::class)
class ComingCallForCommonActivityTest {

    @Test
    fun answeredCallJoinsTheColleaguesChannel() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        ImCall.get().callFrom("1002", "1001")
        val ringing = Start.follow(app, main, 3)
        assertTrue(ringing.javaClass.name, ringing is ComingCallForCommonActivity)
        assertTrue("Bob Li" in Start.texts(ringing.window.decorView))

        // Answering must bring up the call screen, and it must not be finishing.
        ringing.requireViewById<View>(R.id.voip_call_answer).performClick()
        val call = Start.follow(app, ringing, 3)
        assertTrue(call.javaClass.name, call is CallingForCommonActivity && !call.isFinishing)
        // The room id is read from the app's current call session, so the peer joins the same
        // channel the app is in.
        val bob = RemotePeer.join(LeiaBoxUtils.getCallManager().curCallSession.roomId, 1002)
        Start.follow(app, call, 3)
        assertTrue(bob.events.toString(), "user joined 1001" in bob.events)
        assertTrue("Members(2/2)" in Start.texts(call.window.decorView))

        // quit must succeed before the call screen count is checked.
        assertTrue(ImCall.get().quit("1002"))
        Start.follow(app, call, 3)
        assertEquals(0, AppManager.getAppManager().countActivity(CallingForCommonActivity::class.java))
    }
}
