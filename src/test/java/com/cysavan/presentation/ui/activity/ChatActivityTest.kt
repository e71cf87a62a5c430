/*
 * Opens the chat with 1002 through Navigator and sends a text from the input box. It then has the
 * ImChat stub deliver a text and a small PNG from 1002 to 1001. After each step Start.follow lets
 * the app update before the chat list is read. Back from the chat reaches a screen whose rv_msg
 * list is checked last.
 */
package com.cysavan.presentation.ui.activity

import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.stubs.imcore.ImChat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * A text sent to a colleague shows in the chat once the server has it, so do the colleague's answer and his picture (in
 * a picture bubble), and the colleague heads the recent chats.
 */
@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    @Test
    fun sentTextAndAnswerShowInTheChatAndTheRecentList() {
        val app = RuntimeEnvironment.getApplication()
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        Navigator.navigateToChat(main, "1002", 0, 2, false)
        val chat = Start.follow(app, main, 2)
        assertTrue(chat.javaClass.name, chat is ChatActivity)
        assertTrue(Start.texts(chat.window.decorView).toString(), "Bob Li" in Start.texts(chat.window.decorView))

        chat.requireViewById<EditText>(R.id.et_content).setText("Site survey at ten")
        chat.requireViewById<View>(R.id.btn_send).performClick()
        Start.follow(app, chat, 2)
        val list = chat.requireViewById<View>(R.id.rv_chat_list)
        assertTrue(Start.texts(list).toString(), "Site survey at ten" in Start.texts(list))
        // The first item's progress view must be GONE and the input box empty once the text is
        // sent.
        assertEquals(View.GONE, list.requireViewById<View>(R.id.chat_item_progress).visibility)
        assertEquals("", chat.requireViewById<EditText>(R.id.et_content).text.toString())
        ImChat.textFrom("1002", "1001", "On my way")
        Start.follow(app, chat, 2)
        assertTrue(Start.texts(list).toString(), "On my way" in Start.texts(list))
        val picture = File(app.cacheDir, "crane.png")
        // An 8 by 8 ARGB bitmap compressed to PNG at quality 100 gives a real image file for the
        // stub to deliver.
        picture.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        ImChat.fileFrom("1002", "1001", picture, true)
        Start.follow(app, chat, 2)
        // The picture bubble is looked up at adapter position 0, and the test relies on it sitting
        // there.
        val bubble = (list as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE, bubble.requireViewById<View>(R.id.chat_item_content_image).visibility)

        chat.onBackPressed()
        val recent = Start.follow(app, chat, 2).requireViewById<View>(R.id.rv_msg)
        // The recent list must show the colleague after back.
        assertTrue(Start.texts(recent).toString(), "Bob Li" in Start.texts(recent))
    }
}
