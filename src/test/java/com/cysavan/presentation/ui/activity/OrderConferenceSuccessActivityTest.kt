/*
 * Signs in, books a conference through the booking screen, copies the invitation on the success
 * screen and checks the clipboard. It then returns to the Messages tab, pastes the invitation into
 * a group chat, sends it, and taps the sent message, which must open the conference call screen.
 */
package com.cysavan.presentation.ui.activity

import android.Manifest
import android.content.ClipboardManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * On the booking success screen "copy invite" puts the invitation on the clipboard with the conference's short link
 * on the server's address; pasted into a chat and tapped, the link joins the conference.
 */
@RunWith(RobolectricTestRunner::class)
class OrderConferenceSuccessActivityTest {

    @Test
    fun copiedInvitationTappedInAChatJoinsTheConference() {
        val app = RuntimeEnvironment.getApplication()
        // Camera and microphone are granted, since the tapped link joins a call.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        // The conference list is kept so that back can be pressed on it later.
        val (list, booking) = ConferenceModifyActivityTest.openBooking(app, main)
        booking.requireViewById<EditText>(R.id.et_conference_theme).setText("Pump station review")
        booking.requireViewById<View>(R.id.tvToolbarEnd).performClick()
        val success = Start.follow(app, booking, 3)
        val time = success.requireViewById<TextView>(R.id.tv_conference_time).text.toString()
        // The time must end in a start and end time such as " 09:30-10:30".
        assertTrue(time, Regex(""".* \d\d:\d\d-\d\d:\d\d""").matches(time))

        success.requireViewById<View>(R.id.tv_copy_invite).performClick()
        Start.follow(app, success, 2)
        assertEquals("Meeting invitation copied", (ShadowToast.getLatestToast().view as TextView).text.toString())
        val copied = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The copied text must hold the subject and a link on the local server under /o/ followed
        // by word characters.
        assertTrue(copied, "Pump station review" in copied && Regex("http://127\\.0\\.0\\.1/o/\\w+").containsMatchIn(copied))

        // Leaving the success screen and then the conference list returns to the main screen.
        success.requireViewById<View>(R.id.ivToolbarNavigation).performClick()
        Start.follow(app, success, 2)
        list.onBackPressed()
        Start.follow(app, list, 2)
        main.requireViewById<View>(R.id.rbtn_main_msg_tab).performClick()
        Start.follow(app, main, 1)
        // The group chat's row shows its three members' names joined by "、".
        ContactDetailActivityTest.row(main.requireViewById(R.id.rv_msg), "Alice Chen、Bob Li、Carol Wang").performClick()
        val chat = Start.follow(app, main, 2)
        chat.requireViewById<EditText>(R.id.et_content).setText(copied)
        chat.requireViewById<View>(R.id.btn_send).performClick()
        Start.follow(app, chat, 2)
        // The sent message's row is found by the copied text, and its content area gets the tap.
        ContactDetailActivityTest.row(chat.requireViewById(R.id.rv_chat_list), copied)
            .requireViewById<View>(R.id.chat_item_layout_content).performClick()
        val call = Start.follow(app, chat, 3)
        // The call screen must be in front and not finishing, so joining did not end at once.
        assertTrue(call.javaClass.name, call is CallingForConferenceActivity && !call.isFinishing)
    }
}
