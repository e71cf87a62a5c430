/*
 * Signs in, opens feedback from the Me tab, fills in the description and the contact, and submits.
 * It then checks the toast, the cleared description and what the feedback stub received.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.stubs.imcore.ImFeedback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * Feedback from the Me tab reaches the server with the way to contact the user; the screen says so and clears the
 * form.
 */
@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    @Test
    fun feedbackReachesTheServer() {
        val app = RuntimeEnvironment.getApplication()
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        main.requireViewById<View>(R.id.rbtn_main_more_tab).performClick()
        Start.follow(app, main, 1)
        main.requireViewById<View>(R.id.tv_feedback).performClick()
        // The cast throws at once if a screen other than the feedback screen comes to the front.
        val feedback = Start.follow(app, main, 2) as FeedbackActivity
        feedback.requireViewById<EditText>(R.id.et_feedback_dec).setText("The call drops in the pump house")
        feedback.requireViewById<EditText>(R.id.et_feedback_contact).setText("alice@example.com")
        feedback.requireViewById<View>(R.id.btn_feedback_commit).performClick()
        Start.follow(app, feedback, 2)

        // The latest toast's view is taken as a TextView, and its text must be the commit-success
        // string.
        assertEquals(app.getString(R.string.commit_success), (ShadowToast.getLatestToast().view as TextView).text.toString())
        assertEquals("", feedback.requireViewById<EditText>(R.id.et_feedback_dec).text.toString())
        // single() fails unless exactly one feedback arrived. Its fields come as sender 1001, the
        // description and the contact, in that order.
        assertEquals(listOf("1001", "The call drops in the pump house", "alice@example.com"),
            ImFeedback.received().single().toList())
    }
}
