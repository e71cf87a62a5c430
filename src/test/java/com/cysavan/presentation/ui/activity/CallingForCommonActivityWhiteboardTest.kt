/*
 * Plays colleague 1002's side through the ImChannel stub with switchMode and point, then reads
 * what the app sent him with received. By what the test asserts, mode 3 opened with true is a
 * mark, the same call with false ends it, and mode 2 messages belong to the whiteboard. Messages
 * are matched by prefix, so only their leading fields are pinned. The companion holds callBob,
 * which sets up an answered call, and itemOf, a recursive search of the view tree by exact text
 * that the conference test also uses.
 */
package com.cysavan.presentation.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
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

/**
 * In a one-to-one call, the colleague's mark on the user's video shows on the user's screen; then the user opens
 * the whiteboard from the workbench and the stroke he draws reaches the colleague; the user ends the board, which
 * closes it on the server, and a mark on his full-screen video then starts.
 */
@RunWith(RobolectricTestRunner::class)
class CallingForCommonActivityWhiteboardTest {

    @Test
    fun colleaguesMarkShowsAndTheUsersStrokeReachesHim() {
        val app = RuntimeEnvironment.getApplication()
        val call = callBob(app)
        // 1002 opens a mark (mode 3, true, owner 1001); the pointer appears once his point
        // arrives.
        ImChannel.get().switchMode("1002", 3, true, "1001")
        Start.follow(app, call, 2)
        ImChannel.get().point("1002", 0.5f, 0.5f)
        Start.follow(app, call, 2)
        assertTrue(call.requireViewById<View>(R.id.rl_pointer).isShown)
        assertTrue("Bob Li started marking" in Start.texts(call.requireViewById(R.id.list_message)))
        ImChannel.get().switchMode("1002", 3, false, "1001")
        Start.follow(app, call, 2)
        // Checking for GONE is stricter than checking isShown: the overlay itself must be hidden,
        // not merely one of its parents.
        assertEquals(View.GONE, call.requireViewById<View>(R.id.rl_pointer).visibility)

        call.requireViewById<View>(R.id.btn_workbench).performClick()
        Start.follow(app, call, 1)
        call.requireViewById<View>(R.id.btn_whiteboard).performClick()
        Start.follow(app, call, 2)
        val board = call.requireViewById<View>(R.id.ly_graffiti)
        assertTrue(board.isShown)
        // The progress bar must already be GONE before any stroke is drawn.
        assertEquals(View.GONE, call.requireViewById<View>(R.id.progress_bar).visibility)
        // All four events share one downTime, so they form a single gesture. Each point is a
        // fraction of the board's size: on a 1000 by 600 board, 0.2 gives (200, 120) and 0.8 gives
        // (800, 480), a diagonal stroke.
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0.2f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_MOVE to 0.8f,
            MotionEvent.ACTION_UP to 0.8f).forEach { (action, at) ->
            board.dispatchTouchEvent(MotionEvent.obtain(time, time, action, board.width * at, board.height * at, 0))
        }
        Start.follow(app, call, 2)
        val bob = ImChannel.get().received("1002")
        // 1002 must have received the board opening (200, mode 2, open, owner 1001) and a stroke
        // (300) that carries posX. startsWith and contains leave the rest of each message free.
        assertTrue(bob.toString(), bob.any { it.startsWith("200 mode: 2 isOpen: true ownerId: \"1001\"") })
        assertTrue(bob.toString(), bob.any { it.startsWith("300 controlUserId: \"1001\"") && "posX" in it })

        call.requireViewById<View>(R.id.btn_free_graffiti).performClick()
        Start.follow(app, call, 2)
        // The same board reference taken earlier is now hidden.
        assertFalse(board.isShown)
        val closed = ImChannel.get().received("1002").last()
        // The last message keeps mode 2 and owner 1001 but has no "isOpen: true", which is how the
        // close is told apart from the opening message.
        assertTrue(closed, closed.startsWith("200 mode: 2 ownerId: \"1001\""))
        // The camera button is pressed before marking. After that, the mark must show the pointer
        // and send mode 3 opened.
        call.requireViewById<View>(R.id.btn_opencamera).performClick()
        Start.follow(app, call, 3)
        call.requireViewById<View>(R.id.btn_workbench).performClick()
        Start.follow(app, call, 1)
        call.requireViewById<View>(R.id.btn_mark).performClick()
        Start.follow(app, call, 2)
        assertTrue(call.requireViewById<View>(R.id.rl_pointer).isShown)
        val marking = ImChannel.get().received("1002").last()
        assertTrue(marking, marking.startsWith("200 mode: 3 isOpen: true ownerId: \"1001\""))
    }

    companion object {
        /** Signs in, calls Bob as CallingForCommonActivityTest does and has him answer; the call screen. */
        fun callBob(app: Application): Activity {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
            Navigator.navigationMakingCall(main, arrayListOf("1002"))
            val call = Start.follow(app, main, 3)
            // Only the type is checked here, not isFinishing as the one-to-one test does.
            assertTrue(call.javaClass.name, call is CallingForCommonActivity)
            assertTrue(ImCall.get().answer("1002"))
            Start.follow(app, call, 3)
            return call
        }

        /** The list item that shows the text. */
        fun itemOf(view: View, text: String): View? = when {
            // Only a TextView whose whole text equals the target matches; a partial match doesn't
            // count.
            view is TextView && view.text.toString() == text -> view
            // Children are searched depth first in order, and the first match wins. Inside a
            // RecyclerView the match is widened to its containing item view, so the caller gets
            // the row to click. Plain groups pass the result up as it is, and null comes back when
            // nothing matches.
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { itemOf(view.getChildAt(it), text) }
                ?.let { found -> if (view is RecyclerView) view.findContainingItemView(found) else found }
            else -> null
        }
    }
}
