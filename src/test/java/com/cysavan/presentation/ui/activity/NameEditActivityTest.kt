package com.cysavan.presentation.ui.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.presentation.ui.widget.dialog.QrcodeDialog
import com.cysavan.publiclib.utils.LeiaBoxUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URL

/**
 * The Me tab shows the user's QR code; on the profile the user changes the name and the avatar (a picture picked from
 * the gallery, its middle clipped), and the profile and the Me tab show the new ones. Native graphics, as Start runs: the
 * legacy mode's ImageDecoder can't decode the avatar that Glide loads (see the README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NameEditActivityTest {

    @Test
    fun qrCodeShowsAndNewNameAndAvatarStand() {
        val app = RuntimeEnvironment.getApplication()
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        main.requireViewById<View>(R.id.rbtn_main_more_tab).performClick()
        Start.follow(app, main, 2)
        main.requireViewById<View>(R.id.btn_qrcode).performClick()
        Start.follow(app, main, 6)
        // The QR code shows as a dialog fragment; single() fails if it is missing or shown twice.
        val dialog = (main as AppCompatActivity).supportFragmentManager.fragments.filterIsInstance<QrcodeDialog>().single()
        val qr = dialog.requireView().requireViewById<ImageView>(R.id.qrcode).drawable
        // A BitmapDrawable shows that the code was drawn into the view.
        assertTrue(qr?.javaClass?.name, qr is BitmapDrawable)
        // The dialog is dismissed before the profile is opened.
        dialog.dismiss()

        main.requireViewById<View>(R.id.tv_edit).performClick()
        val profile = Start.follow(app, main, 2) as UserInfoEditActivity
        profile.requireViewById<View>(R.id.tv_userName).performClick()
        val edit = Start.follow(app, profile, 2) as NameEditActivity
        // a word selected and deleted goes whole
        edit.requireViewById<EditText>(R.id.editText_username).apply { setText("Alice Zhang Wei"); text.delete(11, 15) }
        // Deleting 11 to 15 from "Alice Zhang Wei" removes " Wei", which leaves "Alice Zhang" for
        // the profile to show.
        edit.requireViewById<View>(R.id.tvToolbarEnd).performClick()
        assertTrue(Start.follow(app, edit, 2) is UserInfoEditActivity)
        assertEquals("Alice Zhang", profile.requireViewById<TextView>(R.id.tv_userName).text.toString())

        profile.requireViewById<View>(R.id.ll_head).performClick()
        // The popup's second option picks the avatar from the gallery.
        shadowOf(app).latestPopupWindow.contentView.requireViewById<View>(R.id.pop_tv_second).performClick()
        val album = Start.follow(app, profile, 2)
        // the system's picker, another app, hands back a picture from the gallery, red in the middle and blue around
        val picture = File(app.cacheDir, "gallery.png")
        picture.outputStream().use {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply {
                eraseColor(Color.BLUE)
                Canvas(this).drawRect(100f, 50f, 300f, 250f, Paint().apply { color = Color.RED })
            }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The result goes to the album screen as if the picker had returned the file's URI; the
        // intent has to match the one the screen started.
        shadowOf(album).receiveResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE),
            Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val clip = Start.follow(app, album, 2)
        clip.requireViewById<View>(R.id.tv_clip_confirm).performClick()
        assertEquals(profile, Start.follow(app, clip, 3))
        assertTrue(showsRed(app, profile.requireViewById(R.id.niceImageView)))
        // the server's copy is the square cut from the middle
        val avatar = URL(LeiaBoxUtils.getAccountManager().userInfo.avatarUrl).openStream().use { BitmapFactory.decodeStream(it) }
        // Wider than one pixel and square, as a cut for an avatar must be.
        assertTrue("${avatar.width}x${avatar.height}", avatar.width > 1 && avatar.width == avatar.height)
        // The red centre of the server's copy shows it was cut from inside the red area of the
        // picture.
        assertTrue(isRed(avatar.getPixel(avatar.width / 2, avatar.height / 2)))

        profile.requireViewById<View>(R.id.ivToolbarNavigation).performClick()
        Start.follow(app, profile, 2)
        assertEquals("Alice Zhang", main.requireViewById<TextView>(R.id.tv_name).text.toString())
        assertTrue(showsRed(app, main.requireViewById(R.id.niceImageView)))
    }

    /** Whether the view comes to show red at its middle, given up to ten seconds for Glide to load the picture. */
    private fun showsRed(app: Application, view: ImageView): Boolean = (1..10).any {
        // Between tries, one follow gives Glide time; a view not yet holding a bitmap counts as
        // not red.
        val bitmap = (view.drawable as? BitmapDrawable)?.bitmap
        (bitmap != null && isRed(bitmap.getPixel(bitmap.width / 2, bitmap.height / 2))).also { if (!it) Start.follow(app, view.context as Activity, 1) }
    }

    /**
     * The margins let red through after compression and scaling shift the exact values.
     */
    private fun isRed(pixel: Int) = Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50
}
