package com.cysavan.presentation.ui.fragment

import android.Manifest
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.presentation.ui.activity.CallingForActivity
import com.cysavan.presentation.ui.activity.CallingForCommonActivity
import com.cysavan.presentation.ui.activity.ContactDetailActivity
import com.cysavan.presentation.ui.activity.LoginActivity
import com.cysavan.presentation.ui.activity.LoginActivityTest
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.stubs.imcore.ImCall
import com.cysavan.stubs.imcore.ImCore
import com.cysavan.stubs.rtc.RemotePeer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A one-to-one video call from a colleague's card, on each media engine the company may use (Agora, HisRtc,
 * LeiaRtc): the colleague's engine sees the user join the channel, and the user's camera shows in the video grid.
 */
@RunWith(RobolectricTestRunner::class)
class CallingVideoForCommonFragmentTest {

    @Test
    fun videoCallOnEachMediaEngine() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        main.requireViewById<View>(R.id.rbtn_main_addressbook_tab).performClick()
        val contacts = Start.follow(app, main, 3)
        contacts.requireViewById<RecyclerView>(R.id.rv_collaboration).findViewHolderForAdapterPosition(1)!!
            .itemView.performClick()
        val members = Start.follow(app, contacts, 3).requireViewById<RecyclerView>(R.id.rv_department)
        members.children.first { "Bob Li" in Start.texts(it) }.performClick()
        val card = Start.follow(app, contacts, 3)
        assertTrue(card.javaClass.name, card is ContactDetailActivity)

        for (mediaType in listOf(1, 2, 3)) {
            ImCore.get().setMediaType(mediaType)
            card.requireViewById<View>(R.id.btn_call).performClick()
            val call = Start.follow(app, card, 3)
            assertTrue(call.javaClass.name, call is CallingForCommonActivity && !call.isFinishing)
            assertTrue(ImCall.get().answer("1002"))
            Start.follow(app, call, 3)
            val bob = RemotePeer.join(LeiaBoxUtils.getCallManager().curCallSession.roomId, 1002)
            Start.follow(app, call, 3)
            assertTrue("media type $mediaType: ${bob.events}", "user joined 1001" in bob.events)

            call.requireViewById<View>(R.id.btn_opencamera).performClick()
            Start.follow(app, call, 3)
            assertTrue("media type $mediaType", CallingForActivity.isCameraOpen && !call.isFinishing)
            assertEquals(1, call.requireViewById<RecyclerView>(R.id.recycler_video).adapter!!.itemCount)

            bob.leave()
            call.requireViewById<View>(R.id.btn_hangup).performClick()
            assertTrue(Start.follow(app, call, 3) is ContactDetailActivity)
        }
    }
}
