/*
 * Sets up a live call with one colleague, then adds another from inside the call through the
 * members page, the invite button and the contact picker. The call is placed with Navigator,
 * answered through the ImCall stub, and joined on the RTC stub in the room id read from the call
 * manager. The added member must show among all avatars but not among the active ones until he
 * answers and joins the same room.
 */
package com.cysavan.presentation.ui.fragment

import android.Manifest
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.activity.CallingForCommonActivity
import com.cysavan.presentation.ui.activity.LoginActivity
import com.cysavan.presentation.ui.activity.LoginActivityTest
import com.cysavan.presentation.ui.activity.MultiSelectContactActivity
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.stubs.imcore.ImCall
import com.cysavan.stubs.rtc.RemotePeer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A member added during a call (members page -> invite -> picker) rings among the waiting members and, once he
 * answers, joins the call and its channel.
 */
@RunWith(RobolectricTestRunner::class)
class CallingDetailForCommonFragmentTest {

    /**
     * Clicks the first attached row whose texts contain the given text. first throws
     * NoSuchElementException when no row matches, so a missing entry fails the test.
     */
    private fun tap(list: RecyclerView, text: String) =
        list.children.first { text in Start.texts(it) }.performClick()

    @Test
    fun invitedMemberRingsAndJoins() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        // Callee ids are passed as strings; the one callee here is 1002, the same id answered and
        // joined below.
        Navigator.navigationMakingCall(main, arrayListOf("1002"))
        val call = Start.follow(app, main, 3)
        assertTrue(ImCall.get().answer("1002"))
        Start.follow(app, call, 3)
        // The room id comes from the app's current call session, so the remote peer joins the
        // channel the app is in.
        val room = LeiaBoxUtils.getCallManager().curCallSession.roomId
        RemotePeer.join(room, 1002)

        call.requireViewById<View>(R.id.btn_members).performClick()
        Start.follow(app, call, 1)
        call.requireViewById<View>(R.id.btn_invite).performClick()
        val picker = Start.follow(app, call, 3)
        assertTrue(picker.javaClass.name, picker is MultiSelectContactActivity)
        // The picker opens on companies; tapping one lists its members in
        // create_group_rvOrganization.
        tap(picker.requireViewById(R.id.rv_collaboration), "Miriren Field Services")
        Start.follow(app, picker, 3)
        tap(picker.requireViewById(R.id.create_group_rvOrganization), "Carol Wang")
        picker.requireViewById<View>(R.id.create_group_confirm_tv).performClick()
        // Confirming the picker must bring the call screen back to the front.
        assertTrue(Start.follow(app, picker, 3) is CallingForCommonActivity)
        assertTrue("Carol Wang" in Start.texts(call.requireViewById(R.id.rv_avatar)))
        // The invited member is listed but not yet active, because he has not answered.
        assertFalse("Carol Wang" in Start.texts(call.requireViewById(R.id.rv_avatar_active)))

        assertTrue(ImCall.get().answer("1003"))
        // The added member answers and joins as 1003, in the same room as the first callee.
        val carol = RemotePeer.join(room, 1003)
        Start.follow(app, call, 3)
        assertTrue("Carol Wang" in Start.texts(call.requireViewById(R.id.rv_avatar_active)))
        // The new peer's event log must record the local side joining as 1001.
        assertTrue(carol.events.toString(), "user joined 1001" in carol.events)
    }
}
