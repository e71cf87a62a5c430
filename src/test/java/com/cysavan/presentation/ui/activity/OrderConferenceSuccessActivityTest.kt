package com.cysavan.presentation.ui.activity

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
import org.robolectric.shadows.ShadowToast

/**
 * On the booking success screen "copy invite" puts the invitation on the clipboard with the conference's short link
 * on the server's address.
 */
@RunWith(RobolectricTestRunner::class)
class OrderConferenceSuccessActivityTest {

    @Test
    fun invitationIsCopiedWithShortLink() {
        val app = RuntimeEnvironment.getApplication()
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        val (_, booking) = ConferenceModifyActivityTest.openBooking(app, main)
        booking.requireViewById<EditText>(R.id.et_conference_theme).setText("Pump station review")
        booking.requireViewById<View>(R.id.tvToolbarEnd).performClick()
        val success = Start.follow(app, booking, 3)

        success.requireViewById<View>(R.id.tv_copy_invite).performClick()
        Start.follow(app, success, 2)
        assertEquals("Meeting invitation copied", (ShadowToast.getLatestToast().view as TextView).text.toString())
        val copied = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied, "Pump station review" in copied && Regex("http://127\\.0\\.0\\.1/o/\\w+").containsMatchIn(copied))
    }
}
