package com.cysavan.presentation.ui.activity

import android.view.View
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.stubs.imcore.ImConference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A colleague books a conference with the user: once signed in, the Messages tab counts one unread notice; the
 * notices screen lists the invitation and marks it read, so the core holds no unread notice any more.
 */
@RunWith(RobolectricTestRunner::class)
class ConferenceNoticeActivityTest {

    @Test
    fun invitationIsListedAndMarkedRead() {
        val app = RuntimeEnvironment.getApplication()
        val login = Start.run(app) as LoginActivity
        val now = System.currentTimeMillis() / 1000
        // Booked before sign-in and starting an hour from now, so the invitation is waiting as an
        // unread notice when the user signs in.
        ImConference.get().book("1002", "Valve inspection", now + 3600, now + 7200, "1001")
        val main = LoginActivityTest.signIn(app, login)
        // Exactly one unread notice, which the badge shows as the text "1".
        assertEquals(listOf("1"), Start.texts(main.requireViewById(R.id.tv_conference_notice_count)))

        main.requireViewById<View>(R.id.ll_conference_notice).performClick()
        val notices = Start.follow(app, main, 2)
        assertTrue(notices is ConferenceNoticeActivity)
        assertTrue("Bob Li updated a meeting" in Start.texts(notices.requireViewById(R.id.notice_rv)))
        // No unread notice left in the local store shows that opening the notices marked the
        // invitation read.
        assertEquals(0, LeiaBoxUtils.getConferenceManager().queryLocalUnreadConferenceNotificationSync("0", -1, true).ntyListCount)
    }
}
