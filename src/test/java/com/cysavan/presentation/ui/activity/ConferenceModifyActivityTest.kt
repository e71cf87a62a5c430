package com.cysavan.presentation.ui.activity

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

/**
 * From the workbench the user books a conference with a subject; the success screen shows it as the server keeps it,
 * and back on the conference list it is listed.
 */
@RunWith(RobolectricTestRunner::class)
class ConferenceModifyActivityTest {

    @Test
    fun bookedConferenceIsListed() {
        val app = RuntimeEnvironment.getApplication()
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        // Only the booking screen is needed here; the list is reached again later by going back
        // from the success screen.
        val (_, booking) = openBooking(app, main)
        booking.requireViewById<EditText>(R.id.et_conference_theme).setText("Pump station review")
        // The toolbar's end button submits the booking.
        booking.requireViewById<View>(R.id.tvToolbarEnd).performClick()
        val success = Start.follow(app, booking, 3)
        assertEquals("Pump station review", success.requireViewById<TextView>(R.id.tv_theme).text.toString())

        success.requireViewById<View>(R.id.ivToolbarNavigation).performClick()
        // Back from the success screen lands on the list, which has to show the new booking
        // without being reopened.
        val back = Start.follow(app, success, 2)
        val texts = Start.texts(back.requireViewById(R.id.conference_recycler))
        assertTrue(texts.toString(), "Pump station review" in texts)
    }

    companion object {
        /** Opens the conference list from the workbench, then its booking screen; returns both. */
        fun openBooking(app: android.app.Application, main: android.app.Activity): Pair<android.app.Activity, android.app.Activity> {
            // The workbench tab must be selected before its conference entry can be clicked.
            main.requireViewById<View>(R.id.rbtn_main_workbench_tab).performClick()
            Start.follow(app, main, 1)
            main.requireViewById<View>(R.id.conferenceManger).performClick()
            val list = Start.follow(app, main, 2)
            list.requireViewById<View>(R.id.conference_add_img).performClick()
            // Both screens are returned, so a caller can check the list after it has booked.
            return list to Start.follow(app, list, 2)
        }
    }
}
