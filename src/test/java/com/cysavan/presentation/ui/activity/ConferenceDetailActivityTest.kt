/*
 * Books a conference through openBooking with only a subject set, goes back from the success
 * screen to the list and opens its first row. The modify screen must start with the booked
 * subject, and saving must return to the same detail with a "Changed" toast. Cancelling asks for
 * confirmation in a dialog and ends on ConferenceListActivity.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * A conference the user booked, opened from the list: changed on the modify screen (the detail shows the new
 * subject), then cancelled from the detail, after which the list no longer holds it.
 */
@RunWith(RobolectricTestRunner::class)
class ConferenceDetailActivityTest {

    @Test
    fun bookedConferenceIsModifiedThenCancelled() {
        val app = RuntimeEnvironment.getApplication()
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        val (list, booking) = ConferenceModifyActivityTest.openBooking(app, main)
        booking.requireViewById<EditText>(R.id.et_conference_theme).setText("Pump station review")
        // Only the subject is set before saving.
        booking.requireViewById<View>(R.id.tvToolbarEnd).performClick()
        val success = Start.follow(app, booking, 3)
        success.requireViewById<View>(R.id.ivToolbarNavigation).performClick()
        // The first row is taken as the conference just booked, and tapping it opens its detail.
        Start.follow(app, success, 2).requireViewById<RecyclerView>(R.id.conference_recycler).getChildAt(0).performClick()

        val detail = Start.follow(app, list, 3)
        detail.requireViewById<View>(R.id.tv_conference_modify).performClick()
        val modify = Start.follow(app, detail, 3)
        assertEquals("Pump station review", modify.requireViewById<EditText>(R.id.et_conference_theme).text.toString())
        modify.requireViewById<EditText>(R.id.et_conference_theme).setText("Pump station overhaul")
        modify.requireViewById<View>(R.id.tvToolbarEnd).performClick()
        // The same detail instance must come back; it is then read for the new subject.
        assertTrue(Start.follow(app, modify, 3) === detail)
        assertEquals("Changed", (ShadowToast.getLatestToast().view as TextView).text.toString())
        assertEquals("Pump station overhaul", detail.requireViewById<TextView>(R.id.tv_conference_theme).text.toString())

        detail.requireViewById<View>(R.id.tv_conference_cancel).performClick()
        // btn_ok in the latest dialog confirms the cancel.
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.btn_ok).performClick()
        val back = Start.follow(app, detail, 3)
        assertTrue(back is ConferenceListActivity)
        // The list must no longer show the subject.
        assertFalse("Pump station overhaul" in Start.texts(back.requireViewById(R.id.conference_recycler)))
    }
}
