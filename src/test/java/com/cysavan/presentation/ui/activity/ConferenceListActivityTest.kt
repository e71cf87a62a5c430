package com.cysavan.presentation.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.stubs.imcore.ImCall
import com.cysavan.stubs.imcore.ImConference
import com.cysavan.stubs.rtc.RemotePeer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * A conference a colleague booked with the user, in progress: joined from the list into the conference call, where
 * the colleague, called by the server, answers and meets the user in the channel; its invitation copied from the
 * list as a short link.
 */
@RunWith(RobolectricTestRunner::class)
class ConferenceListActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Signs in, has Bob book a conference with the user that began a minute ago, and opens the conference list. */
    private fun listWithColleaguesConference(): Activity {
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        val now = System.currentTimeMillis() / 1000
        ImConference.get().book("1002", "Valve inspection", now - 60, now + 3600, "1001")
        main.requireViewById<View>(R.id.rbtn_main_workbench_tab).performClick()
        Start.follow(app, main, 1)
        main.requireViewById<View>(R.id.conferenceManger).performClick()
        return Start.follow(app, main, 2)
    }

    private fun item(list: Activity): View =
        list.requireViewById<RecyclerView>(R.id.conference_recycler).getChildAt(0).also {
            assertTrue("Valve inspection" in Start.texts(it))
        }

    @Test
    fun joinedConferenceCallsTheColleague() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val list = listWithColleaguesConference()
        item(list).requireViewById<View>(R.id.ivConferenceListRightBottomBtn).performClick()
        val call = Start.follow(app, list, 3)
        assertTrue(call.javaClass.name, call is CallingForConferenceActivity && !call.isFinishing)

        assertTrue(ImCall.get().answer("1002"))
        Start.follow(app, call, 3)
        assertTrue("Bob Li" in Start.texts(call.requireViewById(R.id.rv_avatar_active)))
        val bob = RemotePeer.join(LeiaBoxUtils.getCallManager().curCallSession.roomId, 1002)
        Start.follow(app, call, 3)
        assertTrue(bob.events.toString(), "user joined 1001" in bob.events)
    }

    @Test
    fun invitationIsCopiedAsShortLink() {
        val list = listWithColleaguesConference()
        item(list).requireViewById<View>(R.id.ivConferenceListLeftBottomImg).performClick()
        Start.follow(app, list, 2)
        assertEquals("Meeting invitation copied", (ShadowToast.getLatestToast().view as TextView).text.toString())
        val copied = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied, copied.contains("Valve inspection") && Regex("http://127\\.0\\.0\\.1/o/\\w+").containsMatchIn(copied))
    }
}
