/*
 * Finds the group row in the main screen's recent list with ContactDetailActivityTest.row, then
 * moves from the chat to its detail, the name editor and the member list. Membership is read from
 * the adapters' data rather than from visible text, so the order of names is checked too. Two
 * helpers share the picker steps: pick opens a company's page, ticks one person and confirms, and
 * names reads the member list's adapter. In the member screen's popup, the second entry leads to
 * removal and the first to adding.
 */
package com.cysavan.presentation.ui.activity

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.presentation.ui.adapter.ChatMembersAdapter
import com.cysavan.presentation.ui.adapter.GroupMemberWithoutSlideRemoveAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The group the server holds shows among the recent chats; from its chat detail the owner renames it, removes a
 * member and invites her back from the add-members picker, and adds a partner company's member with Add members.
 */
@RunWith(RobolectricTestRunner::class)
class ChatDetailActivityTest {

    @Test
    fun ownerRenamesTheGroupRemovesAMemberAndInvitesHerBack() {
        val app = RuntimeEnvironment.getApplication()
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        // The group row is found by its title, the members' names joined with "、".
        ContactDetailActivityTest.row(main.requireViewById(R.id.rv_msg), "Alice Chen、Bob Li、Carol Wang").performClick()
        val chat = Start.follow(app, main, 2)
        chat.requireViewById<View>(R.id.tvToolbarEnd).performClick()
        val detail = Start.follow(app, chat, 2)
        assertTrue(detail.javaClass.name, detail is ChatDetailActivity)

        detail.requireViewById<View>(R.id.tv_group_name).performClick()
        val edit = Start.follow(app, detail, 2)
        // a paste past the 16-character limit keeps the first 16
        val name = edit.requireViewById<EditText>(R.id.editText_username).apply { setText("Survey"); setSelection(6) }
        // Inserting 17 characters after the 6 already typed would make 23. The field keeps 16, so
        // only "Crew of th", 10 of the inserted characters, survives.
        name.text.insert(6, "Crew of the north")
        assertEquals("SurveyCrew of th", name.text.toString())
        // The name is set to a value within the limit before saving.
        name.setText("SurveyCrew")
        edit.requireViewById<View>(R.id.tvToolbarEnd).performClick()
        // Saving returns to the same detail screen, which then shows the new name.
        assertEquals(detail, Start.follow(app, edit, 2))
        assertTrue(Start.texts(detail.window.decorView).toString(), "SurveyCrew" in Start.texts(detail.window.decorView))

        detail.requireViewById<View>(R.id.ll_member).performClick()
        val members = Start.follow(app, detail, 2)
        members.requireViewById<View>(R.id.ivToolbarEnd).performClick()
        // The second popup entry opens a picker. Confirming it with a member ticked removes that
        // member.
        shadowOf(app).latestPopupWindow.contentView.requireViewById<View>(R.id.pop_tv_second).performClick()
        val picker = Start.follow(app, members, 2)
        ContactDetailActivityTest.row(picker.requireViewById(R.id.create_group_rvContacts), "Carol Wang").performClick()
        picker.requireViewById<View>(R.id.create_group_confirm_tv).performClick()
        Start.follow(app, picker, 2)
        assertEquals(app.getString(R.string.kickout_success), (ShadowToast.getLatestToast().view as TextView).text.toString())
        // Only the two remaining names are left, in this order.
        assertEquals(listOf("Alice Chen", "Bob Li"), names(members))

        members.requireViewById<View>(R.id.ivToolbarEnd).performClick()
        shadowOf(app).latestPopupWindow.contentView.requireViewById<View>(R.id.pop_tv_first).performClick()
        // pick must bring back the member list itself, with the removed member now added again at
        // the end.
        assertEquals(members, pick(app, Start.follow(app, members, 2), "Miriren Field Services", "Carol Wang"))
        assertEquals(listOf("Alice Chen", "Bob Li", "Carol Wang"), names(members))

        members.onBackPressed()
        Start.follow(app, members, 2)
        // The detail's own adapter also lists three names, so the change reached the detail screen
        // and not only the member list.
        val rest = (detail.requireViewById<RecyclerView>(R.id.rv_members).adapter as ChatMembersAdapter).data.map { it.name }
        assertEquals(listOf("Alice Chen", "Bob Li", "Carol Wang"), rest)

        detail.requireViewById<View>(R.id.btn_add_members).performClick()
        // Add members on the detail adds a person from another company. The toast and the count
        // label, formatted with 4, both confirm it.
        assertEquals(detail, pick(app, Start.follow(app, detail, 2), "Harbor Engineering", "Dave Zhou"))
        assertEquals(app.getString(R.string.invite_success), (ShadowToast.getLatestToast().view as TextView).text.toString())
        val all = (detail.requireViewById<RecyclerView>(R.id.rv_members).adapter as ChatMembersAdapter).data.map { it.name }
        assertEquals(listOf("Alice Chen", "Bob Li", "Carol Wang", "Dave Zhou"), all)
        assertEquals(app.getString(R.string.label_member_count, 4), detail.requireViewById<TextView>(R.id.tv_count).text.toString())
    }

    /** In the add-members picker, picks the person on the company's page and confirms; returns the screen in front. */
    private fun pick(app: Application, picker: Activity, company: String, person: String): Activity {
        // The company row opens its organization page, where the person's row is ticked before
        // confirming.
        ContactDetailActivityTest.row(picker.requireViewById(R.id.rv_collaboration), company).performClick()
        Start.follow(app, picker, 2)
        ContactDetailActivityTest.row(picker.requireViewById(R.id.create_group_rvOrganization), person).performClick()
        picker.requireViewById<View>(R.id.create_group_confirm_tv).performClick()
        return Start.follow(app, picker, 2)
    }

    /**
     * Names come from the adapter's data in order, so assertions compare the exact order, not just
     * membership.
     */
    private fun names(members: Activity) =
        (members.requireViewById<RecyclerView>(R.id.rv_contact).adapter as GroupMemberWithoutSlideRemoveAdapter).data.map { it.name }
}
