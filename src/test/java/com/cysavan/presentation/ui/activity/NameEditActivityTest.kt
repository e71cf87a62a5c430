package com.cysavan.presentation.ui.activity

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.presentation.ui.widget.dialog.QrcodeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The Me tab shows the user's QR code; on the profile the user changes the name, and the profile and the Me tab show
 * the new one.
 */
@RunWith(RobolectricTestRunner::class)
class NameEditActivityTest {

    @Test
    fun qrCodeShowsAndNewNameStands() {
        val app = RuntimeEnvironment.getApplication()
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        main.requireViewById<View>(R.id.rbtn_main_more_tab).performClick()
        Start.follow(app, main, 2)
        main.requireViewById<View>(R.id.btn_qrcode).performClick()
        Start.follow(app, main, 6)
        val dialog = (main as AppCompatActivity).supportFragmentManager.fragments.filterIsInstance<QrcodeDialog>().single()
        val qr = dialog.requireView().requireViewById<ImageView>(R.id.qrcode).drawable
        assertTrue(qr?.javaClass?.name, qr is BitmapDrawable)
        dialog.dismiss()

        main.requireViewById<View>(R.id.tv_edit).performClick()
        val profile = Start.follow(app, main, 2) as UserInfoEditActivity
        profile.requireViewById<View>(R.id.tv_userName).performClick()
        val edit = Start.follow(app, profile, 2) as NameEditActivity
        edit.requireViewById<EditText>(R.id.editText_username).setText("Alice Zhang")
        edit.requireViewById<View>(R.id.tvToolbarEnd).performClick()
        assertTrue(Start.follow(app, edit, 2) is UserInfoEditActivity)
        assertEquals("Alice Zhang", profile.requireViewById<TextView>(R.id.tv_userName).text.toString())

        profile.requireViewById<View>(R.id.ivToolbarNavigation).performClick()
        Start.follow(app, profile, 2)
        assertEquals("Alice Zhang", main.requireViewById<TextView>(R.id.tv_name).text.toString())
    }
}
