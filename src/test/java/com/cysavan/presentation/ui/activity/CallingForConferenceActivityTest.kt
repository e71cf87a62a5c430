/*
 * Books a conference through ConferenceModifyActivityTest.openBooking, joins it and answers as
 * 1002 and 1003 through the ImCall stub. Dialogs are read with ShadowDialog.getLatestDialog,
 * popups with latestPopupWindow and toasts with ShadowToast, so each one must be the newest of its
 * kind when it is read. Outgoing files are written to external storage. Incoming ones are injected
 * with ImChannel.sendFile, and downloads are read back from
 * AttachmentUpDownloadService.attachmentDownloadPath. Rows are found by text with itemOf from the
 * whiteboard test.
 */
package com.cysavan.presentation.ui.activity

import android.Manifest
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.presentation.service.AttachmentUpDownloadService
import com.cysavan.stubs.imcore.ImCall
import com.cysavan.stubs.imcore.ImChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar

/**
 * The user books a conference from now with two colleagues, joins it from the list and, as its host (the compere),
 * opens the whiteboard, sends a file that the call's received files then list with one a colleague sent (a tap
 * downloads his file, the next opens it), puts one colleague out of the call and then ends the conference for everyone.
 */
@RunWith(RobolectricTestRunner::class)
class CallingForConferenceActivityTest {

    @Test
    fun hostUsesTheBoardAndAFileKicksOutAMemberAndStopsTheConference() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        // openBooking returns both the list and the booking screen. The list is kept because the
        // call is later followed from it.
        val (list, booking) = ConferenceModifyActivityTest.openBooking(app, main)
        booking.requireViewById<EditText>(R.id.et_conference_theme).setText("Line 3 shutdown")
        // One Calendar snapshot feeds both pickers, so the date and the time describe the same
        // moment.
        val now = Calendar.getInstance()
        booking.requireViewById<View>(R.id.tv_conference_begin_time).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // After the date is confirmed, the time dialog must be the latest dialog, or the cast
        // below fails.
        Start.follow(app, booking, 1)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        Start.follow(app, booking, 1)
        booking.requireViewById<View>(R.id.img_add_collaborator).performClick()
        val picker = Start.follow(app, booking, 2)
        // The first rows of the collaboration list and then the organization list are picked. The
        // later answers from 1002 and 1003 are asserted to succeed.
        picker.requireViewById<RecyclerView>(R.id.rv_collaboration).getChildAt(0).performClick()
        Start.follow(app, picker, 2)
        picker.requireViewById<RecyclerView>(R.id.create_group_rvOrganization).getChildAt(0).performClick()
        Start.follow(app, picker, 1)
        picker.requireViewById<View>(R.id.tvToolbarEnd).performClick()
        picker.requireViewById<View>(R.id.create_group_confirm_tv).performClick()
        Start.follow(app, picker, 2)
        booking.requireViewById<View>(R.id.tvToolbarEnd).performClick()
        val success = Start.follow(app, booking, 3)
        success.requireViewById<View>(R.id.ivToolbarNavigation).performClick()
        // The first row of the conference list is taken as the booking just made, and its
        // bottom-right button joins it.
        Start.follow(app, success, 2).requireViewById<RecyclerView>(R.id.conference_recycler).getChildAt(0)
            .requireViewById<View>(R.id.ivConferenceListRightBottomBtn).performClick()
        val call = Start.follow(app, list, 3)
        assertTrue(call.javaClass.name, call is CallingForConferenceActivity && !call.isFinishing)
        // The answers are joined with &&, so if 1002's answer fails, 1003's is never attempted.
        assertTrue(ImCall.get().answer("1002") && ImCall.get().answer("1003"))
        Start.follow(app, call, 3)

        call.requireViewById<View>(R.id.btn_workbench).performClick()
        Start.follow(app, call, 1)
        call.requireViewById<View>(R.id.btn_whiteboard).performClick()
        Start.follow(app, call, 2)
        assertTrue(call.requireViewById<View>(R.id.ly_graffiti).isShown)
        assertEquals(View.GONE, call.requireViewById<View>(R.id.progress_bar).visibility)
        // The free-graffiti button closes the board the host just opened.
        call.requireViewById<View>(R.id.btn_free_graffiti).performClick()
        Start.follow(app, call, 2)
        assertFalse(call.requireViewById<View>(R.id.ly_graffiti).isShown)

        // mkdirs on the parent makes sure the storage directory exists before writeText. The file
        // name is what the picker then shows.
        File(Environment.getExternalStorageDirectory(), "site-plan.txt").apply { parentFile!!.mkdirs() }
            .writeText("Pump room, level 2")
        call.requireViewById<View>(R.id.btn_workbench).performClick()
        Start.follow(app, call, 1)
        call.requireViewById<View>(R.id.btn_sendFile).performClick()
        val filePicker = Start.follow(app, call, 2)
        // Picking the file must lead back to the same call instance.
        CallingForCommonActivityWhiteboardTest.itemOf(filePicker.window.decorView, "site-plan.txt")!!.performClick()
        assertTrue(Start.follow(app, filePicker, 3) === call)
        // Both incoming files are named valve.txt but sit in different folders and hold different
        // text, so each download can be traced by its contents.
        ImChannel.get().sendFile("1002", File(app.cacheDir, "valve.txt").apply { writeText("Valve 7 leaks") }.path)
        ImChannel.get().sendFile("1003", File(app.cacheDir, "carol/valve.txt")
            .apply { parentFile!!.mkdirs(); writeText("Valve 9 holds") }.path)
        Start.follow(app, call, 2)
        call.requireViewById<View>(R.id.btn_workbench).performClick()
        Start.follow(app, call, 1)
        call.requireViewById<View>(R.id.btn_receiveFile).performClick()
        val files = Start.follow(app, call, 3)
        assertTrue(files.javaClass.name, files is AttachmentReceiveInCallActivity)
        val listed = Start.texts(files.window.decorView)
        // The received-files list must show both the file the host sent and the received one.
        assertTrue(listed.toString(), "site-plan.txt" in listed && "valve.txt" in listed)
        // itemOf returns the first valve.txt row. Tapping it downloads 1002's file, identified by
        // the text "Valve 7 leaks".
        CallingForCommonActivityWhiteboardTest.itemOf(files.window.decorView, "valve.txt")!!.performClick()
        Start.follow(app, files, 3)
        assertEquals("Valve 7 leaks", File(AttachmentUpDownloadService.attachmentDownloadPath, "valve.txt").readText())
        // Carol's file of the same name is downloaded beside Bob's, not over it
        val attachments = files.requireViewById<RecyclerView>(R.id.recycler_attachment)
        (0 until attachments.childCount).map { attachments.getChildAt(it) }.last { "valve.txt" in Start.texts(it) }.performClick()
        // The name clash is settled by putting " (1)" before the extension, so valve.txt becomes
        // "valve (1).txt", while the first download keeps its text.
        Start.follow(app, files, 3)
        assertEquals("Valve 9 holds", File(AttachmentUpDownloadService.attachmentDownloadPath, "valve (1).txt").readText())
        assertEquals("Valve 7 leaks", File(AttachmentUpDownloadService.attachmentDownloadPath, "valve.txt").readText())
        // Tapping the downloaded row again tries to open it. Robolectric has no viewer app
        // installed, so the screen stays and a toast says so.
        CallingForCommonActivityWhiteboardTest.itemOf(files.window.decorView, "valve.txt")!!.performClick()
        assertTrue(Start.follow(app, files, 2) === files)
        assertEquals(app.getString(R.string.not_available_app_to_view_file),
            (ShadowToast.getLatestToast().view as TextView).text.toString())
        files.requireViewById<View>(R.id.ivToolbarNavigation).performClick()
        assertTrue(Start.follow(app, files, 2) === call)

        // The chosen member's row in the active avatars opens a popup, and its kick-out entry
        // removes that member.
        val members = call.requireViewById<RecyclerView>(R.id.rv_avatar_active)
        (0 until members.childCount).map { members.getChildAt(it) }.first { "Carol Wang" in Start.texts(it) }.performClick()
        shadowOf(app).latestPopupWindow.contentView.requireViewById<View>(R.id.tv_pop_calling_kickout).performClick()
        Start.follow(app, call, 2)
        assertEquals("Carol Wang was removed", (ShadowToast.getLatestToast().view as TextView).text.toString())
        // The removed member must be gone from both rv_avatar_active and rv_avatar.
        assertFalse("Carol Wang" in Start.texts(call.requireViewById<ViewGroup>(R.id.rv_avatar_active)))
        assertFalse("Carol Wang" in Start.texts(call.requireViewById<ViewGroup>(R.id.rv_avatar)))

        call.requireViewById<View>(R.id.btn_hangup).performClick()
        // Hang-up asks for confirmation, and btn_ok in the latest dialog confirms it.
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.btn_ok).performClick()
        // Afterwards the front screen is no longer the conference call, and the call activity is
        // finishing.
        assertTrue(Start.follow(app, call, 3) !is CallingForConferenceActivity)
        assertTrue(call.isFinishing)
    }
}
