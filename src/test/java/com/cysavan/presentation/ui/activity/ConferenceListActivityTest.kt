/*
 * Books a conference from 1002 with the user through the ImConference stub, then walks the
 * workbench tab to the conference list and joins from its first row. Once the stub answers as
 * 1002, the colleague must show among the active avatars. A RemotePeer joining the current
 * session's room must then see 1001 join.
 */
package com.cysavan.presentation.ui.activity

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.stubs.imcore.ImCall
import com.cysavan.stubs.imcore.ImConference
import com.cysavan.stubs.rtc.RemotePeer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A conference a colleague booked with the user, in progress: joined from the list into the conference call, where
 * the colleague, called by the server, answers and meets the user in the channel.
 */
@RunWith(RobolectricTestRunner::class)
class ConferenceListActivityTest {

    @Test
    fun joinedConferenceCallsTheColleague() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        // Times are in seconds: milliseconds divided by 1000. Start at now - 60 and end at now +
        // 3600 put the conference one minute in and an hour from its end, so it is running when
        // the list loads.
        val now = System.currentTimeMillis() / 1000
        ImConference.get().book("1002", "Valve inspection", now - 60, now + 3600, "1001")
        main.requireViewById<View>(R.id.rbtn_main_workbench_tab).performClick()
        Start.follow(app, main, 1)
        main.requireViewById<View>(R.id.conferenceManger).performClick()
        val list = Start.follow(app, main, 2)
        // Only the first row is read, so the booked conference must come first in the list.
        val item = list.requireViewById<RecyclerView>(R.id.conference_recycler).getChildAt(0)
        assertTrue("Valve inspection" in Start.texts(item))
        item.requireViewById<View>(R.id.ivConferenceListRightBottomBtn).performClick()
        val call = Start.follow(app, list, 3)
        assertTrue(call.javaClass.name, call is CallingForConferenceActivity && !call.isFinishing)

        assertTrue(ImCall.get().answer("1002"))
        Start.follow(app, call, 3)
        assertTrue("Bob Li" in Start.texts(call.requireViewById(R.id.rv_avatar_active)))
        // The room id comes from the app's current call session, so the peer joins the same
        // channel as the app.
        val bob = RemotePeer.join(LeiaBoxUtils.getCallManager().curCallSession.roomId, 1002)
        Start.follow(app, call, 3)
        assertTrue(bob.events.toString(), "user joined 1001" in bob.events)
    }
}
