/*
 * Signs in, has the contacts stub send a partner's invitation, and opens the new-collaborations
 * page. It checks the row's time, accepts on the card, goes back to the address book and looks for
 * the partner's company among the recently added.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.stubs.imcore.ImContacts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A partner's invitation shows on the new-collaborations page with the time it came; the user accepts it on the card,
 * which offers Accept and Refuse, and the partner's company then stands among the recently added.
 */
@RunWith(RobolectricTestRunner::class)
class NewCollaborationActivityTest {

    @Test
    fun partnersInvitationAcceptedJoinsTheRecentlyAdded() {
        val app = RuntimeEnvironment.getApplication()
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        main.requireViewById<View>(R.id.rbtn_main_addressbook_tab).performClick()
        val front = Start.follow(app, main, 3)
        // The time is formatted to the minute just before the invitation is sent, matching what
        // the row shows.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val sent = format.format(Date())
        // The partner 2002 invites the user 1001.
        ImContacts.inviteFrom("2002", "1001")
        Start.follow(app, front, 2)
        // Position 0 of the collaboration list opens the new-collaborations page.
        front.requireViewById<RecyclerView>(R.id.rv_collaboration).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val page = Start.follow(app, front, 3)
        assertTrue(page.javaClass.name, page is NewCollaborationActivity)
        val row = ContactDetailActivityTest.row(page.requireViewById(R.id.rv_contact), "Erin Xu")
        // Either the minute before the invitation or the minute now is accepted, in case the
        // minute turns over in between. For example, sent at 10:59 and shown at 11:00 matches the
        // second.
        assertTrue(Start.texts(row).toString(), sent in Start.texts(row) || format.format(Date()) in Start.texts(row))

        row.performClick()
        val card = Start.follow(app, page, 3)
        assertTrue(card.javaClass.name, card is AddContactInfoActivity)
        assertTrue(card.requireViewById<View>(R.id.btn_agree).isShown && card.requireViewById<View>(R.id.btn_refuse).isShown)
        card.requireViewById<View>(R.id.btn_agree).performClick()
        Start.follow(app, card, 2)
        // After Accept, the card must show the agreed state text.
        assertTrue(app.getString(R.string.state_agree_others) in Start.texts(card.window.decorView))

        // Two presses of back, on the card and then on the page, lead back to the address book
        // screen.
        card.onBackPressed()
        Start.follow(app, card, 2).onBackPressed()
        Start.follow(app, page, 2)
        // This button switches the collaboration list to the recently added companies.
        front.requireViewById<View>(R.id.btn_add_recent).performClick()
        val recent = Start.texts(Start.follow(app, front, 1).requireViewById(R.id.rv_collaboration))
        assertTrue(recent.toString(), "Harbor Engineering" in recent)
    }
}
