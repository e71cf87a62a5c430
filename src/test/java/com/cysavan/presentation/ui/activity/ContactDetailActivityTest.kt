/*
 * Signs in, opens the address book and its company organization, then follows a colleague from the
 * member list to the card and on to a chat, checking at each step what the screens show. The
 * companion's row helper finds a shown list row by its text, and other tests use it too.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A member of the company, opened from its organization (where only the signed-in user shows online), shows the
 * member's card, and its message button opens the chat with them.
 */
@RunWith(RobolectricTestRunner::class)
class ContactDetailActivityTest {

    @Test
    fun memberCardShowsTheColleagueAndOpensTheChat() {
        val app = RuntimeEnvironment.getApplication()
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        main.requireViewById<View>(R.id.rbtn_main_addressbook_tab).performClick()
        val front = Start.follow(app, main, 3)
        // Position 1 of the collaboration list opens the company's organization here; position 0
        // leads to the new-collaborations page instead. findViewHolderForAdapterPosition gives
        // null for a row that is not laid out, so the !! fails fast.
        front.requireViewById<RecyclerView>(R.id.rv_collaboration).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Start.follow(app, front, 3)
        val members = front.requireViewById<RecyclerView>(R.id.rv_department)
        // The offline label must be missing from the signed-in user's row and present on the
        // colleague's, which shows that only the user counts as online.
        val offline = app.getString(R.string.voip_incall_offline)
        assertTrue(offline !in Start.texts(row(members, "Alice Chen")) && offline in Start.texts(row(members, "Bob Li")))

        row(members, "Bob Li").performClick()
        val card = Start.follow(app, front, 3)
        assertTrue(card.javaClass.name, card is ContactDetailActivity)
        val texts = Start.texts(card.window.decorView)
        // The card must carry the colleague's name, the phone number of the second seed account
        // and the company's name.
        assertTrue(texts.toString(), "Bob Li" in texts && "13800000002" in texts && "Miriren Field Services" in texts)

        card.requireViewById<View>(R.id.btn_send_msg).performClick()
        val chat = Start.follow(app, card, 3)
        assertTrue(chat.javaClass.name, chat is ChatActivity)
        assertTrue("Bob Li" in Start.texts(chat.window.decorView))
    }

    companion object {
        /** The shown row of the list that holds the text. */
        fun row(list: RecyclerView, text: String): View =
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in Start.texts(it) }
                ?: throw AssertionError("no row with $text in " + Start.texts(list))
    }
}
