/*
 * Calls Bob through the whiteboard test's helper, opens Send file from the workbench, and picks a
 * file written to external storage. It then checks the stub channel's received files for user 1002
 * and the call's message list.
 */
package com.cysavan.presentation.ui.activity

import android.os.Environment
import android.view.View
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.presentation.filebrowser.ui.FilePickerActivity
import com.cysavan.stubs.imcore.ImChannel
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * A file picked from the workbench's Send file in a one-to-one call reaches the colleague's received files, and the
 * call's message list tells the user it was sent.
 */
@RunWith(RobolectricTestRunner::class)
class CallingForCommonActivityFileTest {

    @Test
    fun fileSentInTheCallArrivesAtTheColleague() {
        val app = RuntimeEnvironment.getApplication()
        // The file is written before the call starts, so the picker can list it. Its parent
        // directories are created first in case they do not exist yet.
        File(Environment.getExternalStorageDirectory(), "site-plan.txt").apply { parentFile!!.mkdirs() }
            .writeText("Pump room, level 2")
        val call = CallingForCommonActivityWhiteboardTest.callBob(app)
        call.requireViewById<View>(R.id.btn_workbench).performClick()
        Start.follow(app, call, 1)
        call.requireViewById<View>(R.id.btn_sendFile).performClick()
        val picker = Start.follow(app, call, 2)
        assertTrue(picker.javaClass.name, picker is FilePickerActivity)
        CallingForCommonActivityWhiteboardTest.itemOf(picker.window.decorView, "site-plan.txt")!!.performClick()
        // Tapping the item finishes the picker, and follow must return the same call instance to
        // the front.
        assertTrue(Start.follow(app, picker, 3) === call)

        // The failure message prints the list of files received for 1002.
        assertTrue(ImChannel.get().receivedFiles("1002").toString(), "site-plan.txt" in ImChannel.get().receivedFiles("1002"))
        val messages = Start.texts(call.requireViewById(R.id.list_message))
        assertTrue(messages.toString(), messages.any { "sent the file site-plan.txt" in it })
    }
}
