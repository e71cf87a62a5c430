/*
 * Drives one end-to-end pass through the inspection module. It signs in, opens inspection from the
 * workbench, picks the first topic, records and confirms, then checks both the list row and the
 * record InspectionServer stored. Next it shares the row, confirms the share dialog and reads the
 * clipboard. Finally it saves and rebuilds the list activity to check that restored dialogs close.
 * Each step acts on the screen or dialog that the previous Start.follow brought to the front, so
 * the order of steps cannot change.
 */
package com.drasarex.inspection_module.ui.activity

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.cysavan.miriren.Start
import com.cysavan.presentation.ui.activity.LoginActivity
import com.cysavan.presentation.ui.activity.LoginActivityTest
import com.cysavan.stubs.inspection.InspectionServer
import com.drasarex.inspection_module.R
import com.drasarex.inspection_module.ui.widget.InspectionFilterDialog
import com.drasarex.inspection_module.ui.widget.ShareDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Inspection from the workbench: a recording made with a topic is saved on the inspection server as the user's,
 * listed under its topic and day, and its video uploaded to the server's bucket when the user chooses to upload it
 * now; with sharing switched on, the record's share link is copied once the user confirms.
 */
@RunWith(RobolectricTestRunner::class)
class InspectionMainActivityTest {

    @Test
    fun recordingWithATopicIsListedForItsDayAndUploaded() {
        // The value this returns is used again at the end as the address that share links must
        // start with.
        InspectionServer.start()
        val app = RuntimeEnvironment.getApplication()
        // Every permission the recording and list screens touch is granted before any screen
        // opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        main.requireViewById<View>(com.cysavan.miriren.R.id.rbtn_main_workbench_tab).performClick()
        Start.follow(app, main, 2).requireViewById<View>(com.cysavan.miriren.R.id.inspection).performClick()
        val inspection = Start.follow(app, main, 3)
        assertTrue(inspection.toString(), inspection is InspectionMainActivity)

        inspection.requireViewById<View>(R.id.main_topic).performClick()
        Start.follow(app, inspection, 2)
        val topics = ShadowDialog.getLatestDialog()
        // Takes the first topic in the list. The expected title and topicId 1 both depend on which
        // topic the server lists first.
        topics.findViewById<RecyclerView>(R.id.topic_tag_recycle_view)!!.getChildAt(0).performClick()
        topics.findViewById<View>(R.id.topic_tag_confirm)!!.performClick()
        assertEquals("Substation patrol", inspection.requireViewById<TextView>(R.id.main_topic).text.toString())

        // The first click starts recording and the second stops it. The dialog that follows has
        // the same confirm id as the share dialog.
        inspection.requireViewById<View>(R.id.main_record).performClick()
        Start.follow(app, inspection, 4)
        inspection.requireViewById<View>(R.id.main_record).performClick()
        Start.follow(app, inspection, 3)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.item_inspect_dialog_confirm)!!.performClick()
        val list = Start.follow(app, inspection, 6)
        assertTrue(list.toString(), list is InspectionListActivity)

        val row = list.requireViewById<RecyclerView>(R.id.inspect_list_recycler_view).getChildAt(0)
        // Locale.US keeps the yyyy-MM-dd digits ASCII whatever the device locale is, so the prefix
        // match against the row date holds.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        assertTrue(row.findViewById<TextView>(R.id.item_inspect_list_date)!!.text.toString().startsWith(today))
        // Record 1 is the only record this run creates. The topic, upload status and creator all
        // come from the server's copy rather than from the screen.
        val record = InspectionServer.record(1)!!
        assertEquals(1, record.get("topicId").asInt)
        assertEquals(4, record.get("uploadStatus").asInt)
        // The object key is the part of videoUrl after "/inspection/". A non-null object proves
        // the video bytes reached the bucket.
        assertNotNull(InspectionServer.`object`(record.get("videoUrl").asString.substringAfter("/inspection/")))
        assertEquals("Alice Chen", record.get("createBy").asString)

        // Sharing is switched on before the share button is used. The row is looked up again after
        // the follow rather than reused, because the adapter can rebind a new view.
        row.findViewById<View>(R.id.item_inspect_list_close_share)!!.performClick()
        Start.follow(app, list, 2)
        list.requireViewById<RecyclerView>(R.id.inspect_list_recycler_view).getChildAt(0)
            .findViewById<View>(R.id.item_inspect_list_share)!!.performClick()
        Start.follow(app, list, 1)
        val share = ShadowDialog.getLatestDialog()
        // Cancel and Confirm are the texts the dialog must show. They come either from the
        // caller's setters or from the layout.
        assertEquals(listOf("Cancel", "Confirm"), listOf(R.id.item_inspect_dialog_cancel, R.id.item_inspect_dialog_confirm)
            .map { share.findViewById<TextView>(it)!!.text.toString() })
        share.findViewById<View>(R.id.item_inspect_dialog_confirm)!!.performClick()
        Start.follow(app, list, 2)
        val copied = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The clipboard holds the copied link, which must start with the server address followed
        // by "share/".
        assertTrue(copied, copied.startsWith(InspectionServer.start() + "share/"))

        // the system ends the app's process behind the list with the share dialog open, then with the filter dialog
        // open: the list it restores closes each, as neither gets its record or listener back
        list.requireViewById<RecyclerView>(R.id.inspect_list_recycler_view).getChildAt(0)
            .findViewById<View>(R.id.item_inspect_list_share)!!.performClick()
        Start.follow(app, list, 1)
        // The share dialog is open at this point, so the saved state includes it.
        assertTrue((list as FragmentActivity).supportFragmentManager.fragments.any { it is ShareDialog })
        val restored = restore(app, list)
        // The rebuilt ShareDialog has no record, so it dismisses itself in onStart and no
        // ShareDialog is left.
        assertTrue(restored.supportFragmentManager.fragments.none { it is ShareDialog })
        restored.requireViewById<View>(R.id.inspect_list_filter).performClick()
        Start.follow(app, list, 1)
        assertTrue(restored.supportFragmentManager.fragments.any { it is InspectionFilterDialog })
        // A second restore, this time from the already restored screen, shows that the filter
        // dialog also closes itself.
        assertTrue(restore(app, restored).supportFragmentManager.fragments.none { it is InspectionFilterDialog })
    }

    /** The screen as the system restores it from its saved state after ending the app's process. */
    private fun restore(app: Application, screen: FragmentActivity): FragmentActivity {
        // The state is saved through the instrumentation, as the system would save it, into a
        // fresh Bundle.
        val state = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, it) }
        // A new instance of the same class with the same intent is built and driven through setup
        // with the saved state. This stands in for process death, since no old instance is reused.
        return Robolectric.buildActivity(screen.javaClass, screen.intent).setup(state).get().also { Start.follow(app, it, 2) }
    }
}
