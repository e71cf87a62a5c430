/*
 * Signs in, opens the contacts tab and reads its company list through Start.texts. It then opens
 * one company, goes back and searches. The same activity, front, hosts the list before and after
 * back, and the assertEquals on Start.follow's result checks this.
 */
package com.cysavan.presentation.ui.fragment

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.presentation.ui.activity.LoginActivity
import com.cysavan.presentation.ui.activity.LoginActivityTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The contacts tab lists the companies the user works with, as the server sends them; the user's company opens on
 * its members, and back from there returns to all companies, where the search finds a partner.
 */
@RunWith(RobolectricTestRunner::class)
class AddressBookFragmentTest {

    @Test
    fun contactsTabListsTheCompanyAndBackReturnsToAll() {
        val app = RuntimeEnvironment.getApplication()
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        main.requireViewById<View>(R.id.rbtn_main_addressbook_tab).performClick()
        val front = Start.follow(app, main, 3)
        val list = front.requireViewById<RecyclerView>(R.id.rv_collaboration)
        val texts = Start.texts(list)
        assertTrue(texts.toString(), "Miriren Field Services" in texts)

        // Position 1, not 0, is tapped; the member check that follows expects the user's company
        // at that position in the server's order. The !! fails the test if that row has no view
        // holder.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val members = Start.texts(Start.follow(app, front, 3).window.decorView)
        assertTrue(members.toString(), "Bob Li" in members && "Carol Wang" in members)

        // Back on the host must return to all companies without leaving the activity, so the same
        // activity is still in front.
        front.onBackPressed()
        assertEquals(front, Start.follow(app, front, 2))
        front.requireViewById<View>(R.id.et_search).performClick()
        val search = Start.follow(app, front, 2)
        // A lower-case part of the partner's name is enough to find it.
        search.requireViewById<EditText>(R.id.search_et).setText("harbor")
        Start.follow(app, search, 2)
        assertTrue(Start.texts(search.window.decorView).toString(), "Harbor Engineering" in Start.texts(search.window.decorView))
    }
}
