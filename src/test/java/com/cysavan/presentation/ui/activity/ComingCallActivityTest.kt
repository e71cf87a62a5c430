/*
 * Has the ImCall stub ring the user from 1002 and keeps the returned session, then taps hang-up on
 * the incoming-call screen. The stub is asked for that session's close reason, and AppManager must
 * count no incoming-call screen afterwards.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.publiclib.base.AppManager
import com.cysavan.stubs.imcore.ImCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A colleague's call that the user refuses on the incoming-call screen ends, on the colleague's side, as declined.
 */
@RunWith(RobolectricTestRunner::class)
class ComingCallActivityTest {

    @Test
    fun refusedCallEndsAsDeclined() {
        val app = RuntimeEnvironment.getApplication()
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        // The session is kept so its close reason can be looked up afterwards.
        val session = ImCall.get().callFrom("1002", "1001")
        val ringing = Start.follow(app, main, 3)
        assertTrue(ringing.javaClass.name, ringing is ComingCallForCommonActivity)

        ringing.requireViewById<View>(R.id.voip_call_hangup).performClick()
        Start.follow(app, ringing, 3)
        // The reason must equal 22, the value this test expects for a refusal.
        assertEquals(22, ImCall.get().closeReason(session))
        assertEquals(0, AppManager.getAppManager().countActivity(ComingCallForCommonActivity::class.java))
    }
}
